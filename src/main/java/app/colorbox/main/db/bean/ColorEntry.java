package app.colorbox.main.db.bean;

/**
 * One colour of a collocation; rgb and hex start as empty strings, colorInt at zero.
 */
public final class ColorEntry
{
    public int colorInt;
    public String rgb = "";
    /**
     * The editor stores six hex digits here, e.g. "FFCC00" for #FFCC00.
     */
    public String hex = "";

    public final void setRgb(String a_rgb)
    {
        rgb = a_rgb;
    }
}
