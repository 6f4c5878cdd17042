package app.colorbox.main.db.bean;

/**
 * One colour of the likes list; rgb and hex start as empty strings, id and colorInt at zero.
 */
public final class FavorItem
{
    public int id;
    /**
     * The likes tab builds each strip from colorInt alone, so a favourite with only colorInt set
     * still shows.
     */
    public int colorInt;
    public String rgb = "";
    public String hex = "";

    public final void setRgb(String a_rgb)
    {
        rgb = a_rgb;
    }

    public final void setHex(String a_hex)
    {
        hex = a_hex;
    }
}
