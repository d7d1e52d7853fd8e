package com.cydatix.yingqiudashi;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.cydatix.yingqiudashi";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "2335040";
  public static final int VERSION_CODE = 703000;
  public static final String VERSION_NAME = "7.3.0";
}
