package com.welvolia.magictiles2;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.welvolia.magictiles2";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "3.5.1";
  public static final int VERSION_CODE = 2030221751;
}
