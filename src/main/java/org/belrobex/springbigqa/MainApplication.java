/*
 * Serves the app's JavaScript bundle to the React Native host, preferring a copy downloaded at
 * runtime over the one packaged in assets. The host's getJSBundleFile calls getJSBundleFilePath,
 * which picks a bundle host from the "env" preference or the build version and then calls
 * fetchBundle. fetchBundle blocks on one background thread: it reads manifest.json, compares its
 * Android packageHash with the hash stored in preferences, and downloads and extracts android.zip
 * into the files directory when they differ. A null result makes the host fall back to the
 * packaged bundle, and the stored hash changes only after a successful extraction.
 */
package org.belrobex.springbigqa;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.config.ReactFeatureFlags;
import com.facebook.soloader.SoLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONObject;
import org.belrobex.springbigqa.newarchitecture.MainApplicationReactNativeHost;

public class MainApplication extends Application implements ReactApplication {

  /**
   * Default host, used unless the new-architecture flag is set; developer support follows the
   * build's DEBUG flag.
   */
  private final ReactNativeHost mReactNativeHost =
      new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
          return BuildConfig.DEBUG;
        }

        @Override
        protected List<ReactPackage> getPackages() {
          // Autolinked packages plus the two packages added here by hand; the returned list has to
          // accept these adds.
          @SuppressWarnings("UnnecessaryLocalVariable")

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
          // A null path means there is no usable downloaded bundle, so the host loads the bundle
          // packaged in the app's assets.
          String jsBundleFilePath = getJSBundleFilePath();
          return jsBundleFilePath != null ? jsBundleFilePath : "assets://index.android.bundle";
        }
      };

  private final ReactNativeHost mNewArchitectureNativeHost =
      new MainApplicationReactNativeHost(this);

  @Override
  public ReactNativeHost getReactNativeHost() {
    // The flag is a compile-time constant, so a given build always returns the same host, although
    // both hosts are constructed.
    if (BuildConfig.IS_NEW_ARCHITECTURE_ENABLED) {
      return mNewArchitectureNativeHost;
    } else {
      return mReactNativeHost;
    }
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Set before the host is asked for its instance manager below, so the manager is built with
    // turbo modules off.
    ReactFeatureFlags.useTurboModules = false;
    SoLoader.init(this, /* native exopackage */ false);
    initializeFlipper(this, getReactNativeHost().getReactInstanceManager());
  }

  /**
   * Returns the absolute path of the bundle to load, or null to use the packaged one. The
   * environment comes from the "env" preference, which NSUserDefaultsModule can write from
   * JavaScript; without it, the release environment for this version is used.
   */
  public String getJSBundleFilePath() {
    String dataStorage = getApplicationContext().getFilesDir().getPath();
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

    // Dots become hyphens so the version fits in a host name: "6.0.0" gives "6-0-0", and the
    // default env becomes "release-v6-0-0".
    String versionEnv = BuildConfig.VERSION_NAME.replace(".", "-");
    String customEnv = preferences.getString("env", null);

    String env = customEnv != null ? customEnv.replace(".", "-") : "release-v" + versionEnv;
    String baseURL = "https://release-v" + versionEnv + ".ui.bundles.example";

    // Slashes also become hyphens, so a preference of "qa/1.2" turns into "qa-1-2" and selects the
    // host prefix "qa-1-2".
    env = env.replace("/", "-");
    // A value with any other character, such as "my_env", falls back to the default release env,
    // so the value stays a single host label.
    if (!env.matches("[A-Za-z0-9-]+")) {
      env = "release-v" + versionEnv;
    }
    // "development" skips the download and uses the packaged bundle; "production" uses the host
    // with no env prefix.
    if ("development".equals(env)) {
      return null;
    }else if("production".equals(env)){
      baseURL = "https://ui.bundles.example";
    }else if (env != null) {
      baseURL = "https://" + env + ".ui.bundles.example";
    }

    try {
      // fetchBundle handles its own failures, so this catch is a last guard that also maps errors
      // to the packaged bundle.
      return fetchBundle(dataStorage, baseURL, preferences);
    } catch (Exception e) {
      Log.e("JSBundle", "Error fetching JS bundle: " + e.getMessage());
      return null;
    }
  }

  private String fetchBundle(String dataStorage, String baseURL, SharedPreferences preferences) {
    // The network work runs on its own thread, but the caller blocks on the result below, so
    // startup can wait through the connect and read timeouts.
    ExecutorService executor = Executors.newSingleThreadExecutor();
    Future<String> future =
        executor.submit(
            () -> {
              // Make a GET request to BASE_URL + "/manifest.json"
              String packageHash = null;
              String buildNumber = null;
              try {
                HttpURLConnection connection = (HttpURLConnection) new URL(baseURL + "/manifest.json").openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setRequestMethod("GET");
                connection.connect();
                // A non-200 reply or a failure here leaves packageHash null, which is handled like
                // being offline below.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                  InputStream responseStream = connection.getInputStream();
                  String responseString =
                      new Scanner(responseStream).useDelimiter("\\A").next();
                  JSONObject jsonResponse = new JSONObject(responseString);
                  // Parse manifest.json to extract packageHash and buildNumber
                  if (jsonResponse.has("android")) {
                    JSONObject androidObject = jsonResponse.getJSONObject("android");
                    // Both fields come from the "android" object; a manifest without that object
                    // also leaves packageHash null.
                    packageHash = androidObject.optString("packageHash");
                    buildNumber = androidObject.optString("buildNumber");
                  }
                }
              } catch (Exception e) {
                Log.e("JSBundle", "Error fetching update data: " + e.getMessage());
              }
              // Bundle path
              String bundlePath = dataStorage + "/builds/android/index.android.bundle";
              File bundleFile = new File(bundlePath);

              if (packageHash == null) {
                // No update data (offline): keep the bundle downloaded before, if there is one
                return bundleFile.exists() ? bundleFile.getAbsolutePath() : null;
              }

              // Check if the locally stored packageHash matches the one from the server
              String storedPackageHash = preferences.getString("StoredPackageHash", null);
              // On the first run no hash is stored, so any hash from the server counts as an
              // update.
              boolean needsUpdate = !packageHash.equals(storedPackageHash);

              // Check conditions to download the bundle
              if (!needsUpdate && bundleFile.exists()) {
                // Return the bundle path if no update is needed and bundle exists
                return bundleFile.getAbsolutePath();
              } else if (needsUpdate || !bundleFile.exists()) {
                // Download the zip file from BASE_URL + "/android.zip"
                try {
                  HttpURLConnection connection = (HttpURLConnection) new URL(baseURL + "/android.zip").openConnection();
                  connection.setConnectTimeout(10000);
                  connection.setReadTimeout(10000);
                  connection.setRequestMethod("GET");
                  connection.connect();
                  if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // The archive is saved in the files directory, replacing any earlier download,
                    // and is extracted into that same directory.
                    String zipPath = dataStorage + "/android.zip";
                    File zipFile = new File(zipPath);
                    InputStream inputStream = connection.getInputStream();
                    FileOutputStream outputStream = new FileOutputStream(zipFile);
                    byte[] buffer = new byte[1024];
                    int bytesRead;
                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                      outputStream.write(buffer, 0, bytesRead);
                    }
                    outputStream.close();
                    // Extract zip to dataStorage
                    File dataStorageDir = new File(dataStorage);
                    // Check if the directory exists, and create it if it doesn't
                    if (!dataStorageDir.exists()) {
                      dataStorageDir.mkdirs();
                    }

                    boolean extracted =
                        ZipUtils.unzip(zipPath, dataStorageDir.getPath());
                    // The hash and build number are saved only after extraction succeeds, so a
                    // failed extraction is tried again on the next launch.
                    if (extracted) {
                      preferences.edit().putString("StoredPackageHash", packageHash).apply();
                      preferences.edit().putString("BuildNumber", buildNumber).apply();
                      // Return the updated bundle path
                      if (bundleFile.exists()) {
                        return bundleFile.getAbsolutePath();
                      }
                    }
                  }

                } catch (Exception e) {
                  Log.e("JSBundle", "Error downloading or extracting zip archive: " + e.getMessage());
                }
              }
              // Reached after a failed download, a non-200 reply or a failed extraction; the
              // caller then loads the packaged bundle even if an older download exists.
              return null;
            });

    try {
      // Errors inside the task are mostly caught there, so this catch covers interruption or any
      // failure the task let through.
      return future.get(); // Wait for the background task to complete
    } catch (Exception e) {
      Log.e("JSBundle", "Error in fetchBundle task: " + e.getMessage());
      return null;
    } finally {
      // Shut down in finally so the worker thread ends whether or not the task succeeded.
      executor.shutdown();
    }
  }

  private static void initializeFlipper(Context context, ReactInstanceManager reactInstanceManager) {}
}
