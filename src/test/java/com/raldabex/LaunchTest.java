/*
 * Launches the app as a device would and checks its start-up. It checks the SDK wiring to the
 * application and MainActivity, the storage permission request and the install and record of the
 * shipped start bundle. It also checks that the view is shown only after that bundle's JS reports
 * it is ready. Two more tests run MainApplication with no external cache folder and relaunch over
 * files left by an earlier run.
 */
package com.raldabex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.huawei.hms.support.common.ActivityMgr;
import com.netease.nimlib.sdk.NIMClient;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class LaunchTest extends AppTestBase {
  @Test
  public void launchInstallsTheShippedStartBundleAndShowsItOnceItsJsIsReady() throws Exception {
    MainActivity activity = launch();
    Application app = activity.getApplication();
    assertEquals(app, ActivityMgr.INST.getApplication());
    assertEquals(MainActivity.class, NIMClient.getOptions().statusBarNotificationConfig.notificationEntrance);
    assertTrue(NIMClient.isNotificationEnabled());
    assertArrayEquals(new String[] {android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
        shadowOf(activity).getLastRequestedPermission().requestedPermissions);

    File bundle = new File(app.getFilesDir(), "bundles/start/main.jsbundle");
    assertTrue(Files.readString(bundle.toPath()).startsWith("// start 1.0.0"));
    String runtime = Files.readString(new File(app.getFilesDir(), "appRuntimeBunlds.json").toPath());
    // The record of installed versions now lists start at its shipped version.
    assertTrue(runtime, runtime.contains("\"start\":{\"current\":{\"code\":\"start\",\"currentVersion\":\"1.0.0\""));
    // No content view yet, because the view is set only once the bundle's JS calls
    // onBundleInitialized.
    assertNull(shadowOf(activity).getContentView());

    nativeManager().onBundleInitialized();
    BundleReactRootView shown = (BundleReactRootView) shadowOf(activity).getContentView();
    assertEquals("start", shown.getBundleName());
  }

  @Test
  public void startsWhileExternalStorageIsUnavailable() {
    Application device = RuntimeEnvironment.getApplication();
    // Attaching the device's base context lets this anonymous subclass run onCreate outside
    // Robolectric's own application setup.
    MainApplication app = new TestMainApplication() {
      {
        attachBaseContext(device.getBaseContext());
      }

      @Override
      public File getExternalCacheDir() {
        // Makes external storage unavailable, so the SDK storage root must fall back to the
        // internal cache folder.
        return null;
      }
    };
    app.onCreate();
    assertEquals(device.getCacheDir().getAbsolutePath(), NIMClient.getOptions().sdkStorageRootPath);
  }

  @Test
  public void restartReadsTheBundlesThatAnEarlierRunSaved() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // Writes a saved record and a bundle file older than the shipped 1.0.0; launch must keep both
    // rather than reinstall from assets.
    Files.write(new File(app.getFilesDir(), "appRuntimeBunlds.json").toPath(),
        "{\"start\":{\"current\":{\"code\":\"start\",\"currentVersion\":\"0.9.0\",\"type\":\"mobile\"}}}".getBytes(StandardCharsets.UTF_8));
    new File(app.getFilesDir(), "bundles/start").mkdirs();
    Files.write(new File(app.getFilesDir(), "bundles/start/main.jsbundle").toPath(), "// start 0.9.0".getBytes(StandardCharsets.UTF_8));

    launch();
    assertEquals("0.9.0", BundleManager.getInstance(app).getConfig().getAppRuntimeBundles().get("start").getCurrent().getCurrentVersion());
    assertEquals("// start 0.9.0", Files.readString(new File(BundleManager.getInstance(app).getBundlePath("start")).toPath()));
  }
}
