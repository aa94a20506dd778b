package org.belrobex.springbigqa;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.belrobex.apothecary";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "apothecary";
  public static final int VERSION_CODE = 127;
  public static final String VERSION_NAME = "6.0.0";
  public static final boolean IS_NEW_ARCHITECTURE_ENABLED = Boolean.parseBoolean("false");
}
