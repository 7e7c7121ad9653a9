package com.evvizo.newtiku;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.evvizo.newtiku";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "newtiku";
  public static final int VERSION_CODE = 12;
  public static final String VERSION_NAME = "1.0.12";
  public static final boolean ENABLE_STRICT_MODE = false;
}
