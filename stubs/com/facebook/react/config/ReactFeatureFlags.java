// Stand-in for React Native's ReactFeatureFlags, which can't run here.
package com.facebook.react.config;

public class ReactFeatureFlags {
  public static boolean useTurboModules = false;
}
