package unnamed;

/**
 * Holds the latest version info retrieved from the server.
 */
public final class VersionInfo
{
    //----------------------------------------------------------------------

    private static String version = null;
    private static boolean updateAvailable = false;
    private static boolean checked = false;

    //----------------------------------------------------------------------

    /**
     * Set the version to be tested for newness.
     */
    public static void setVersion(String newVersion)
    {
        if (newVersion != null)
        {
            // Save away version
            version = newVersion;

            // Compare with current version
            updateAvailable = parseVersion(newVersion) > parseVersion(Application.getVersion());
        }
    }

    //----------------------------------------------------------------------

    /**
     * Get the version to be tested for newness.
     */
    public static String getVersion()
    {
        return version;
    }

    //----------------------------------------------------------------------

    /**
     * Returns true if there's an update available.
     */
    public static boolean isUpdateAvailable()
    {
        return updateAvailable;
    }

    //----------------------------------------------------------------------

    /**
     * Returns flag indicating whether we have ever checked the
     * version with the server in this session.
     */
    public static boolean isChecked()
    {
        return checked;
    }

    public static void markChecked()
    {
        checked = true;
    }

    //----------------------------------------------------------------------

    public static int parseVersion(String vstr)
    {
        try
        {
            String[] parts = StringUtil.split(vstr, '.');
            int major = Integer.parseInt(parts[0]);
            int minor = Integer.parseInt(parts[1]);
            int patch = Integer.parseInt(parts[2]);

            return (10000 * major) + (100 * minor) + patch;
        }
        catch (Exception e)
        {
        }

        return 0;
    }

    //----------------------------------------------------------------------
}
