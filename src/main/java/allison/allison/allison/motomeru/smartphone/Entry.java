/*
 * Mutable holder for a name, label, id and level; the two setters assign their argument without
 * any checks.
 */
package allison.allison.allison.motomeru.smartphone;

public final class Entry
{
    public String name = "";
    public int id;
    public int level;
    public String label = "";

    public final void setLabel(String a_label)
    {
        label = a_label;
    }

    public final void setName(String a_name)
    {
        name = a_name;
    }
}
