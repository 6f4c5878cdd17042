package allison.allison.allison.motomeru.smartphone;

import java.util.ArrayList;

import revue.rei.motomeru;

/**
 * Holds a text, a count and a list of items; fields start as an empty string and an empty list,
 * never null.
 */
public final class ItemHolder
{
    public String text = "";
    public int count;
    public ArrayList<Item> items = new ArrayList<>();

    public final void setText(String value)
    {
        // Stores whatever motomeru.smartphone returns for the value, converted with toString.
        text = motomeru.smartphone(value).toString();
    }
}
