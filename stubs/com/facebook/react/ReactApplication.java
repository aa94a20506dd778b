// Stand-in for React Native's ReactApplication, which can't run here.
package com.facebook.react;

public interface ReactApplication {
  ReactNativeHost getReactNativeHost();
}
