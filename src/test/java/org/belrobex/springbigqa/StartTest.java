/*
 * Boots MainApplication under Robolectric and checks that its host holds only the two app
 * packages. It prints the JS bundle that was chosen, then starts the activity named by the
 * package's launch intent and expects it not to be finishing.
 */
package org.belrobex.springbigqa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.facebook.react.ReactInstanceManager;

import example.bundles.BundleServer;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

/** The start; with -Dbundles=FOLDER (the README's start command) FOLDER is served first, with the JDK's TLS. */
@RunWith(StartTest.Runner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class StartTest {

  /**
   * The server starts in the runner's constructor, before Robolectric creates the application, so
   * onCreate's bundle fetch can reach it; without the property nothing is served and the assets
   * bundle is used.
   */
  public static class Runner extends RobolectricTestRunner {
    public Runner(Class<?> testClass) throws Exception {
      super(testClass);
      if (System.getProperty("bundles") != null) {
        BundleServer.start(new File(System.getProperty("bundles")));
      }
    }
  }

  @Test
  public void startsTheAppFromTheManifestAndOpensTheLauncherActivity() {
    MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
    ReactInstanceManager manager = app.getReactNativeHost().getReactInstanceManager();
    List<String> packages =
        manager.getPackages().stream().map(p -> p.getClass().getSimpleName()).collect(Collectors.toList());
    System.out.println("JS bundle: " + manager.getJSBundleFile() + "\npackages: " + packages);
    // The autolinked list is empty here, so the two packages added by the host are the whole list.
    assertEquals(List.of("ReactOnePackage", "NSUserDefaultsPackage"), packages);

    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    assertFalse(Robolectric.buildActivity(MainActivity.class, launch).setup().get().isFinishing());
  }
}
