/*
 * Mutable holder for a title, description and id; the two setters assign their argument without
 * any checks.
 */
package allison.allison.allison.motomeru.smartphone;

public final class Item
{
    public String title = "";
    public String description = "";
    public int id;

    public final void setDescription(String a_description)
    {
        description = a_description;
    }

    public final void setTitle(String a_title)
    {
        title = a_title;
    }
}
