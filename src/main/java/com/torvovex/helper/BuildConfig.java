package com.torvovex.helper;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.app.taoquanbang";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "tqb001";
  public static final int VERSION_CODE = 54;
  public static final String VERSION_NAME = "3.7.9";
  public static final String CHANNEL = "tqb001";
  public static final boolean IS_TEST = false;
  public static final boolean IS_DEMO = false;
}
