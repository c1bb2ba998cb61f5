package com.pelmerix.app;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.pelmerix.app";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0.0";
  /** Whether the app uses the React Native New Architecture. */
  public static final boolean IS_NEW_ARCHITECTURE_ENABLED = true;
  /** Whether RN is using Hermes for its VM. */
  public static final boolean IS_HERMES_ENABLED = true;
  /** Whether Edge-to-Edge is enabled by default. */
  public static final boolean IS_EDGE_TO_EDGE_ENABLED = true;
  /** React Native release level. */
  public static final String REACT_NATIVE_RELEASE_LEVEL = "stable";
}
