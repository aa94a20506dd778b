/*
 * Exposes string reads and writes on the app's default SharedPreferences to JavaScript, under the
 * module name "NSUserDefaultsModule". MainApplication reads the same store, so writing "env"
 * changes where the bundle is fetched from. Each successful write relaunches the app, so a fresh
 * process reads the new values at startup.
 */
package org.belrobex.springbigqa;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;
import android.preference.PreferenceManager;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class NSUserDefaultsModule extends ReactContextBaseJavaModule {

  private final SharedPreferences sharedPreferences;

  public NSUserDefaultsModule(ReactApplicationContext reactContext) {
    super(reactContext);
    sharedPreferences = PreferenceManager.getDefaultSharedPreferences(reactContext);
  }

  @Override
  public String getName() {
    return "NSUserDefaultsModule";
  }

  @ReactMethod
  public void setValue(String key, String value, Promise promise) {
    try {
      SharedPreferences.Editor editor = sharedPreferences.edit();
      editor.putString(key, value);
      // Written synchronously because the process may be killed right after, and an asynchronous
      // write could be lost.
      boolean success = editor.commit(); // Using commit() to ensure immediate write

      if (success) {
        // When a launch intent exists this ends the process, so the promise below resolves only
        // when no launch intent was found.
        reloadReactNative();
        promise.resolve(true);
      } else {
        promise.reject("set_error", "Failed to save value");
      }
    } catch (Exception e) {
      promise.reject("set_error", "Failed to save value", e);
    }
  }

  @ReactMethod
  public void getValue(String key, Promise promise) {
    try {
      // A missing key resolves the promise with null instead of rejecting it.
      String value = sharedPreferences.getString(key, null);
      if (value != null) {
        promise.resolve(value);
      } else {
        promise.resolve(null);
      }
    } catch (Exception e) {
      promise.reject("get_error", "Failed to retrieve value", e);
    }
  }

  private void reloadReactNative() {
    ReactApplicationContext context = getReactApplicationContext();
    Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    if (intent != null) {
      // Starts a fresh launch of the app, then ends this process so the new one runs application
      // startup and rereads the preferences.
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intent);
      Process.killProcess(Process.myPid());
      System.exit(0);
    }
  }
}
