package com.raldabex;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.mobile";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 6;
  public static final String VERSION_NAME = "1.1";
  public static final String BUILDRUN_APP_TOKEN = "YOUR_APP_TOKEN";
  public static final String BUILDRUN_DEBUG = "false";
  public static final String BUILDRUN_DEBUG_BUNDILES = "login,main,start";
  public static final String BUILDRUN_H5_ENDPOINT = "https://h5.example";
  public static final String BUILDRUN_HWPUSH_APP_ID = "YOUR_HWPUSH_APP_ID";
  public static final String BUILDRUN_MIPUSH_APP_ID = "YOUR_MIPUSH_APP_ID";
  public static final String BUILDRUN_MIPUSH_APP_KEY = "YOUR_MIPUSH_APP_KEY";
  public static final String BUILDRUN_SERVER_BASE_PATH = "https://api.example";
}
