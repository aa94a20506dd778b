// Stand-in for React Native's ReactInstanceManager, which can't run here: holds its host's packages and bundle.
package com.facebook.react;

import java.util.List;

public class ReactInstanceManager {

  private final List<ReactPackage> mPackages;
  private final String mJSBundleFile;

  public ReactInstanceManager(List<ReactPackage> packages, String jsBundleFile) {
    mPackages = packages;
    mJSBundleFile = jsBundleFile;
  }

  public List<ReactPackage> getPackages() {
    return mPackages;
  }

  public String getJSBundleFile() {
    return mJSBundleFile;
  }
}
