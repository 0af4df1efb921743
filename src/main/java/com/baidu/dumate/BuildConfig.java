package com.baidu.dumate;

/**
 * Build constants, as the Android build generates them for the app module (this build has no such generator).
 * CLIENT_TYPE is the client_type query parameter that ApiClient adds to every request.
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.baidu.dumate";
  public static final String VERSION_NAME = "1.17.0.10";
  public static final String CLIENT_TYPE = "mobile";

  private BuildConfig() {
  }
}
