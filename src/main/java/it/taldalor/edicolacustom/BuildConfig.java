package it.taldalor.edicolacustom;

/** The build's constants for the app package (the values a debug build of this flavour carries). */
public final class BuildConfig {
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 1;
  public static final boolean OneSignalEnabled = false;
  public static final String DEVICE_ID = "";
  public static final String COOKIE_TEST = "";
  public static final String VPN_COOKIE_USERNAME = "";
  public static final String VPN_COOKIE_PASSWORD = "";
}
