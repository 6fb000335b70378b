package com.wb.goog.got.conquest;

public final class BuildConfig {
  public static final String APPLICATION_ID = "com.wb.goog.got.conquest";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
  public static final int VERSION_CODE = 1771;
  public static final String VERSION_NAME = "23.9.772082";
}
