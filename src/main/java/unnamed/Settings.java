/*
 * Keeps the user's profile and the app settings in static fields and persists them under fixed
 * keys in an OptionsStore. load reads every key, with defaults, into freshly assigned fields. The
 * save methods each write their own group of keys: profile, general settings, beacon settings,
 * latest message date, and debug-log flag. Each method opens the store, works on it, and closes it
 * in finally. load, saveLatestMessageDate, saveDebugLogOk and dump propagate failures, while the
 * other three savers only log them. A key name must match between load and the save method that
 * writes it.
 */
package unnamed;

/**
 * Persistent user profile and application settings.
 */
public final class Settings
{
  //----------------------------------------------------------------------

  public static HooProfile profile = new HooProfile();
  /**
   * Written by saveSettings; reset from storage by load.
   */
  public static boolean acceptedLegal;
  public static boolean seenHelp;

  /**
   * The scan location and duration are set by the scan screen. The duration is in minutes, the
   * unit of its duration choices.
   */
  public static String lastScanLocation;
  public static int lastScanDuration;
  public static boolean enableComms;
  public static boolean showHiddenMenu;

  /**
   * The beacon fields are persisted only by saveBeaconSettings.
   */
  public static boolean beaconMode;
  public static String beaconLocation;
  public static String beaconLatitude;
  public static String beaconLongitude;

  /**
   * Persisted on its own by saveLatestMessageDate, without touching other keys.
   */
  public static DateTime latestMessageDate;

  public static boolean debugLogOk;

  //----------------------------------------------------------------------

  private Settings()
  {
  }

  //----------------------------------------------------------------------

  public static void load() throws Exception
  {
    OptionsStore rs = null;
    try
    {
      rs = OptionsStore.open();

      // A new HooProfile replaces the old one, so any profile field not read back below reverts to
      // its constructor value.
      profile = new HooProfile();
      // On first run the handle defaults to the local Bluetooth address.
      profile.handle = rs.getString("Profile_ID", BluetoothUtil.getLocalBluetoothAddress());
      profile.displayName = rs.getString("Profile_Name", null);
      profile.birthYear = (int)rs.getLong("Profile_YOB", 1066);
      profile.gender = rs.getString("Profile_Sex", null);
      profile.setEncodedPhoto(rs.getString("Profile_Photo", null));
      // photoInSync defaults to true, so a missing flag means sendProfile will not upload the
      // photo.
      profile.photoInSync = rs.getBoolean("Profile_PhotoInSync", true);
      profile.tags = rs.getString("Profile_Tags", null);
      // The tagline is stored under the Profile_Telephone key. saveUserProfile writes the same
      // key, so the two must change together.
      profile.tagline = rs.getString("Profile_Telephone", null);
      profile.inSync = rs.getBoolean("Profile_InSync", false);

      acceptedLegal = rs.getBoolean("AcceptedLegal", false);
      seenHelp = rs.getBoolean("SeenHelp", false);

      lastScanLocation = rs.getString("LastScanLocation", null);
      // The default of 60 minutes matches the scan screen's "1 hour" option.
      lastScanDuration = (int)rs.getLong("LastScanDuration", 60 * 1);

      enableComms = rs.getBoolean("EnableComms", true);
      showHiddenMenu = rs.getBoolean("ShowHiddenMenu", false);

      beaconMode = rs.getBoolean("BeaconMode", false);
      beaconLocation = rs.getString("BeaconLocation", null);
      beaconLatitude = rs.getString("BeaconLatitude", null);
      beaconLongitude = rs.getString("BeaconLongitude", null);

      latestMessageDate = rs.getTime("LatestMessageDate", null);

      debugLogOk = rs.getBoolean("DebugLogOK", false);
    }
    catch (Exception e)
    {
      if (Logger.debugEnabled)
      {
        Logger.logException("Settings", "Load", e);
      }

      // The exception is rethrown after logging; the finally block still closes the store.
      throw e;
    }
    finally
    {
      if (rs != null)
      {
        rs.close();
        rs = null;
      }
    }
  }

  //----------------------------------------------------------------------

  public static void saveUserProfile()
  {
    OptionsStore rs = null;
    try
    {
      rs = OptionsStore.open();

      rs.putString("Profile_ID", profile.handle);
      rs.putString("Profile_Name", profile.displayName);
      rs.putLong("Profile_YOB", profile.birthYear);
      rs.putString("Profile_Sex", profile.gender);
      rs.putString("Profile_Photo", profile.getEncodedPhoto());
      rs.putBoolean("Profile_PhotoInSync", profile.photoInSync);
      rs.putString("Profile_Tags", profile.tags);
      rs.putString("Profile_Telephone", profile.tagline);
      rs.putBoolean("Profile_InSync", profile.inSync);
    }
    catch (Exception e)
    {
      if (Logger.debugEnabled)
      {
        Logger.logException("Settings", "SaveUserProfile", e);
      }
    }
    finally
    {
      if (rs != null)
      {
        rs.close();
        rs = null;
      }
    }
  }

  //----------------------------------------------------------------------

  public static void saveSettings()
  {
    OptionsStore rs = null;
    try
    {
      rs = OptionsStore.open();

      // Only these six settings are written. The beacon, message-date and debug-log values are
      // saved by their own methods.
      rs.putBoolean("AcceptedLegal", acceptedLegal);
      rs.putBoolean("SeenHelp", seenHelp);
      rs.putString("LastScanLocation", lastScanLocation);
      rs.putLong("LastScanDuration", lastScanDuration);
      rs.putBoolean("EnableComms", enableComms);
      rs.putBoolean("ShowHiddenMenu", showHiddenMenu);
    }
    catch (Exception e)
    {
      if (Logger.debugEnabled)
      {
        Logger.logException("Settings", "SaveSettings", e);
      }
    }
    finally
    {
      if (rs != null)
      {
        rs.close();
        rs = null;
      }
    }
  }

  //----------------------------------------------------------------------

  public static void saveBeaconSettings()
  {
    OptionsStore rs = null;
    try
    {
      rs = OptionsStore.open();

      rs.putBoolean("BeaconMode", beaconMode);
      rs.putString("BeaconLocation", beaconLocation);
      rs.putString("BeaconLatitude", beaconLatitude);
      rs.putString("BeaconLongitude", beaconLongitude);
    }
    catch (Exception e)
    {
      if (Logger.debugEnabled)
      {
        Logger.logException("Settings", "SaveBeaconSettings", e);
      }
    }
    finally
    {
      if (rs != null)
      {
        rs.close();
        rs = null;
      }
    }
  }

  //----------------------------------------------------------------------

  public static void saveLatestMessageDate() throws Exception
  {
    OptionsStore rs = null;
    try
    {
      rs = OptionsStore.open();
      // With no catch block, a write failure reaches the caller after the store is closed.
      rs.putTime("LatestMessageDate", latestMessageDate);
    }
    finally
    {
      if (rs != null)
      {
        rs.close();
        rs = null;
      }
    }
  }

  //----------------------------------------------------------------------

  public static void saveDebugLogOk() throws Exception
  {
    OptionsStore rs = null;
    try
    {
      rs = OptionsStore.open();
      rs.putBoolean("DebugLogOK", debugLogOk);
    }
    finally
    {
      if (rs != null)
      {
        rs.close();
        rs = null;
      }
    }
  }

  //----------------------------------------------------------------------

  public static void dump() throws Exception
  {
    OptionsStore rs = null;
    try
    {
      rs = OptionsStore.open();
      // Dumping is handed to the store itself, which is closed afterwards even if dump throws.
      rs.dump();
    }
    finally
    {
      if (rs != null)
      {
        rs.close();
        rs = null;
      }
    }
  }

  //----------------------------------------------------------------------
}
