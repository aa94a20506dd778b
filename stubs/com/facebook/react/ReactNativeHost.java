// Stand-in for React Native's ReactNativeHost, which can't run here: builds its instance manager once.
package com.facebook.react;

import android.app.Application;

import java.util.List;

public abstract class ReactNativeHost {

  private final Application mApplication;
  private ReactInstanceManager mReactInstanceManager;

  protected ReactNativeHost(Application application) {
    mApplication = application;
  }

  public ReactInstanceManager getReactInstanceManager() {
    if (mReactInstanceManager == null) {
      // Unlike React Native's host, this stub ignores the main module name and the
      // developer-support flag when it builds the manager.
      mReactInstanceManager = new ReactInstanceManager(getPackages(), getJSBundleFile());
    }
    return mReactInstanceManager;
  }

  protected final Application getApplication() {
    return mApplication;
  }

  public abstract boolean getUseDeveloperSupport();

  protected abstract List<ReactPackage> getPackages();

  protected abstract String getJSMainModuleName();

  protected abstract String getJSBundleFile();
}
