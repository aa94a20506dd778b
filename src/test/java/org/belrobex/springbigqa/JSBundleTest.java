package org.belrobex.springbigqa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.facebook.react.ReactInstanceManager;
import com.sun.net.httpserver.HttpsServer;

import example.bundles.BundleServer;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.belrobex.springbigqa.newarchitecture.MainApplicationReactNativeHost;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JSBundleTest {

  /**
   * Host used when env is unset or not recognised, as fetch(null) and fetch("bad env!") show.
   */
  private static final String RELEASE = "release-v6-0-0.ui.bundles.example";

  private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
  private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
  private HttpsServer server;

  @Before
  public void startServer() throws Exception {
    // The server root is the cache directory, so files that serve() writes under cacheDir/<host>
    // are what the server returns for that host.
    server = BundleServer.start(app.getCacheDir());
  }

  @After
  public void stopServer() {
    server.stop(0);
  }

  /** Serves for the host manifest.json (the hash, build number 7) and android.zip holding the bundle. */
  private Path serve(String host, String hash, String bundle) throws Exception {
    Path dir = Files.createDirectories(app.getCacheDir().toPath().resolve(host));
    Files.writeString(dir.resolve("manifest.json"), "{\"android\":{\"packageHash\":\"" + hash + "\",\"buildNumber\":\"7\"}}");
    try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(dir.resolve("android.zip")))) {
      // The entry path is the layout expected after unzipping under filesDir, as the bundle path
      // in the first test shows.
      out.putNextEntry(new ZipEntry("builds/android/index.android.bundle"));
      out.write(bundle.getBytes());
    }
    return dir.resolve("android.zip");
  }

  private String fetch(String env) {
    // commit writes synchronously, so the value is stored before getJSBundleFilePath reads it; a
    // null value removes the key.
    preferences.edit().putString("env", env).commit();
    return app.getJSBundleFilePath();
  }

  private String read(String path) throws Exception {
    return Files.readString(Path.of(path));
  }

  @Test(timeout = 60000)
  public void newHashDownloadsAndUnzipsTheSameHashDownloadsNothingAndAStalledServerGivesTheStoredBundle() throws Exception {
    Path zip = serve(RELEASE, "h1", "bundle one");
    String bundle = app.getFilesDir() + "/builds/android/index.android.bundle";

    // No env, so the RELEASE host is used: its manifest hash h1 is new, so the zip is fetched and
    // unpacked, and the hash and build number 7 are stored.
    assertEquals(bundle, fetch(null));
    assertEquals("bundle one", read(bundle));
    assertEquals("h1", preferences.getString("StoredPackageHash", null));
    assertEquals("7", preferences.getString("BuildNumber", null));

    // With the zip gone, getting the same path back shows that an unchanged hash h1 leads to no
    // download.
    Files.delete(zip);
    assertEquals(bundle, fetch(null));

    server.stop(0);
    try (ServerSocket stalled = new ServerSocket(443, 1, InetAddress.getByName("127.0.0.1"))) {
      assertEquals(bundle, fetch(null));
    }
  }

  @Test
  public void envPreferencePicksTheHost() throws Exception {
    serve(RELEASE, "r", "release");
    serve("ui.bundles.example", "p", "production");
    serve("feature-a-b.ui.bundles.example", "f", "feature");

    // "production" maps to the bare ui.bundles.example, "feature/a.b" maps to
    // feature-a-b.ui.bundles.example, and an env that is not recognised falls back to RELEASE.
    assertEquals("production", read(fetch("production")));
    assertEquals("feature", read(fetch("feature/a.b")));
    assertEquals("release", read(fetch("bad env!")));
    assertNull(fetch("development"));
  }

  @Test
  public void noServerABrokenZipOrNoAndroidInTheManifestGiveTheAssetsBundle() throws Exception {
    // no server yet when onCreate ran
    assertEquals("assets://index.android.bundle", app.getReactNativeHost().getReactInstanceManager().getJSBundleFile());
    // Overwriting the zip with text makes unpacking fail, which gives null and so the assets
    // bundle through the host.
    Path zip = serve(RELEASE, "h1", "bundle one");
    Files.writeString(zip, "not a zip");
    assertNull(fetch(null));
    Files.writeString(zip.resolveSibling("manifest.json"), "{\"ios\":{}}");
    assertNull(fetch(null));
  }

  @Test
  public void newArchitectureHostHoldsTheSamePackagesAndFetchesTheBundle() throws Exception {
    serve(RELEASE, "h1", "bundle one");
    // A new host builds its instance manager on first use, so this both lists its packages and
    // fetches the bundle from the server started for this test.
    ReactInstanceManager manager = new MainApplicationReactNativeHost(app).getReactInstanceManager();
    assertEquals(List.of(ReactOnePackage.class, NSUserDefaultsPackage.class),
        manager.getPackages().stream().map(Object::getClass).collect(Collectors.toList()));
    assertEquals("bundle one", read(manager.getJSBundleFile()));
  }
}
