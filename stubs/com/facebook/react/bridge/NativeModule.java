// Stand-in for React Native's NativeModule, which can't run here.
package com.facebook.react.bridge;

public interface NativeModule {
  String getName();
}
