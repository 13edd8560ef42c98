package app.config;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.landaria.videotomp3";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 2005;
  public static final String VERSION_NAME = "v6.0.4";
}
