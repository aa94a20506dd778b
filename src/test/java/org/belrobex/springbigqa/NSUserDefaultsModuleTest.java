/*
 * Finds NSUserDefaultsModule through the app's own host and checks it. setValue stores a
 * preference, relaunches MainActivity, kills the process and calls exit with status 0. getValue
 * reads keys back. A recording Promise and a SecurityManager that blocks exit let the test survive
 * the process ending and inspect what happened.
 */
package org.belrobex.springbigqa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Process;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;

import java.lang.reflect.Proxy;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class NSUserDefaultsModuleTest {

  @Test
  public void setValueStoresRelaunchesKillsTheProcessAndExitsAndGetValueReadsIt() {
    MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
    // the module that JS reaches by name, from the app's own host
    NSUserDefaultsModule module = (NSUserDefaultsModule) app.getReactNativeHost().getReactInstanceManager()
        .getPackages().stream().flatMap(p -> p.createNativeModules(new ReactApplicationContext(app)).stream())
        .filter(m -> m.getName().equals("NSUserDefaultsModule")).findFirst().get();
    // a Promise as React Native hands one in: keeps the value or error it is settled with
    List<Object> settled = new ArrayList<>();
    // Any Promise method records its last argument: the value for resolve, and the throwable (or
    // message, for the two-argument reject) for reject.
    Promise promise = (Promise) Proxy.newProxyInstance(Promise.class.getClassLoader(),
        new Class<?>[] {Promise.class}, (proxy, method, args) -> settled.add(args[args.length - 1]));

    // Allows every permission but turns System.exit into a SecurityException, so the test JVM
    // keeps running.
    System.setSecurityManager(new SecurityManager() {
      @Override
      public void checkPermission(Permission permission) {}

      @Override
      public void checkExit(int status) {
        throw new SecurityException("exit " + status);
      }
    });
    try {
      module.setValue("env", "production", promise);
    } finally {
      // Cleared in finally so the blocking manager never outlives this call, even when setValue
      // throws.
      System.setSecurityManager(null);
    }
    module.getValue("env", promise);
    // A key that was never stored resolves to null, the third recorded value.
    module.getValue("never-set", promise);

    Intent relaunch = shadowOf(app).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
    assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, relaunch.getFlags());
    // Robolectric's ShadowProcess records killProcess for the pid instead of ending the JVM.
    assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    // The first settled value is the SecurityException from the blocked exit call, so setValue
    // settled its promise with that exception.
    assertEquals("exit 0", ((Exception) settled.get(0)).getMessage());
    assertEquals(Arrays.asList("production", null), settled.subList(1, 3));
  }
}
