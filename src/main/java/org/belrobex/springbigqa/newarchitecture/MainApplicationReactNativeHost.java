/*
 * React Native host for the app: it turns on developer support only in debug builds and names
 * "index" as the JS entry module. It adds the two app packages after the autolinked ones. It takes
 * the bundle path from MainApplication and falls back to the bundle packed in the APK assets.
 */
package org.belrobex.springbigqa.newarchitecture;

import android.app.Application;

import com.facebook.react.PackageList;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;

import java.util.List;

import org.belrobex.springbigqa.BuildConfig;
import org.belrobex.springbigqa.MainApplication;
import org.belrobex.springbigqa.NSUserDefaultsPackage;
import org.belrobex.springbigqa.ReactOnePackage;

public class MainApplicationReactNativeHost extends ReactNativeHost {

  public MainApplicationReactNativeHost(Application application) {
    super(application);
  }

  @Override
  public boolean getUseDeveloperSupport() {
    return BuildConfig.DEBUG;
  }

  @Override
  protected List<ReactPackage> getPackages() {
    // The two add calls below need a mutable list; PackageList gives a fresh ArrayList, and tests
    // expect ReactOnePackage before NSUserDefaultsPackage.
    List<ReactPackage> packages = new PackageList(this).getPackages();
    packages.add(new ReactOnePackage());
    packages.add(new NSUserDefaultsPackage());
    return packages;
  }

  @Override
  protected String getJSMainModuleName() {
    return "index";
  }

  @Override
  protected String getJSBundleFile() {
    String jsBundleFilePath = ((MainApplication) getApplication()).getJSBundleFilePath();
    // A null path means MainApplication has no downloaded bundle to offer, so the copy in the APK
    // assets is used.
    return jsBundleFilePath != null ? jsBundleFilePath : "assets://index.android.bundle";
  }
}
