// Stand-in for React Native's ReactMethod, which can't run here.
package com.facebook.react.bridge;

/**
 * This annotation has no runtime retention, unlike React Native's, so reflection cannot find it.
 */
public @interface ReactMethod {}
