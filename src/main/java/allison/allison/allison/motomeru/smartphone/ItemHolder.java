package allison.allison.allison.motomeru.smartphone;

import java.util.ArrayList;

import kotlin.text.StringsKt;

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
        // Stores the value with leading and trailing whitespace trimmed.
        text = StringsKt.trim(value).toString();
    }
}
