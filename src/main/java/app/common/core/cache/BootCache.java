package app.common.core.cache;

/**
 * Keeps the path of the last picture for the life of the process; it starts empty.
 */
public final class BootCache
{
    /**
     * Eager single instance, so every caller shares one path.
     */
    private static final BootCache instance = new BootCache();

    /**
     * Static, so the path outlives any one activity; the tests reset it after each.
     */
    public String filePath = "";

    public static BootCache getInstance()
    {
        return instance;
    }

    public final void saveFilePath(String path)
    {
        filePath = path;
    }
}
