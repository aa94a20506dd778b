// Stand-in for React Native's autolinking list, which can't run here: no libraries are linked.
package com.facebook.react;

import java.util.ArrayList;

public class PackageList {

  public PackageList(ReactNativeHost reactNativeHost) {}

  public ArrayList<ReactPackage> getPackages() {
    // This list is always empty, unlike React Native's generated list, which holds
    // MainReactPackage.
    return new ArrayList<>();
  }
}
