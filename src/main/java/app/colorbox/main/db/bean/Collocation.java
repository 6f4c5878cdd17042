package app.colorbox.main.db.bean;

import java.util.ArrayList;

/**
 * One collocation (colour scheme): its id, its name, and its colours; name starts empty, never null.
 */
public final class Collocation
{
    public int id;
    public String name = "";
    public ArrayList<ColorEntry> colors = new ArrayList<>();

    /**
     * Stores the name as given; the editor strips all whitespace before calling this.
     */
    public final void setName(String a_name)
    {
        name = a_name;
    }
}
