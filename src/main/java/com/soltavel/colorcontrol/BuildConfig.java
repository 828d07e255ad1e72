package com.soltavel.colorcontrol;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.soltavel.colorcontrol";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "soltavel";
  public static final int VERSION_CODE = 44;
  public static final String VERSION_NAME = "3.1.8";
}
