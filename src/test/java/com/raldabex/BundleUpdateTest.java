/*
 * Checks bundle fetching, updating and listing through NativeManager against a BundleServer that
 * serves a local data folder. The server starts before each test and stops after it. Each test
 * launches the app, points the shared config at the server, then calls NativeManager as JS would
 * and waits on its callbacks through answer and result. The assertions read the config's runtime
 * bundle table, files under the app's files folder and the bundle-progress-update events that
 * reached JS.
 */
package com.raldabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.WritableMap;
import com.raldabex.bridge.NativeManagerModule;
import com.raldabex.entity.AppInitConfig;
import com.raldabex.entity.BundleInfo;
import com.raldabex.server.BundleServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/** Fetch updates, update a bundle and list bundles, against the bundle server stand-in on loopback. */
public class BundleUpdateTest extends AppTestBase {
  private BundleServer server;
  private MainActivity activity;
  private AppInitConfig config;
  private NativeManagerModule nativeManager;

  @Before
  public void launchAgainstTheServer() throws Exception {
    // Serves files from stubs/server/data; the versions and the zip size the tests expect come
    // from that folder.
    server = new BundleServer(new File("stubs/server/data"));
    activity = launch();
    config = BundleManager.getInstance(activity.getApplication()).getConfig();
    // Points the config held by BundleManager at this run's server, so every fetch and download
    // below goes there.
    config.setServerBasePath(server.getBasePath());
    nativeManager = nativeManager();
  }

  @After
  public void stopServer() {
    // @After runs even when a test fails, so the server is stopped either way.
    server.stop();
  }

  @Test
  public void fetchExpectsTheServersNewVersionsAndDropsWhatItNoLongerLists() {
    // The server does not list this bundle, so the fetch is expected to drop it from the table.
    config.getAppRuntimeBundles().put("retired", new BundleInfo());
    assertEquals("ok", answer(nativeManager::updateFetch));
    Map<String, BundleInfo> runtime = config.getAppRuntimeBundles();
    // main gets an expected newer version, while start, already at the server's version, keeps its
    // current version and has no expect.
    assertEquals("1.1.0", runtime.get("main").getExpect().getCurrentVersion());
    assertEquals("1.0.0", runtime.get("start").getCurrent().getCurrentVersion());
    assertNull(runtime.get("start").getExpect());
    assertFalse(runtime.containsKey("retired"));
    // report shows up in the table although it was never installed.
    assertTrue(runtime.containsKey("report"));
  }

  @Test
  public void updateDownloadsANewerVersionWithProgressAndSavesIt() throws Exception {
    answer(nativeManager::updateFetch);
    assertEquals("ok", answer((started, failed) -> nativeManager.updateBundle("main", started, failed)));
    // The update unpacks the bundle to bundles/<code>/main.jsbundle under the app's files folder.
    File bundle = new File(activity.getFilesDir(), "bundles/main/main.jsbundle");
    assertTrue(Files.readString(bundle.toPath()).startsWith("// main 1.1.0"));
    List<WritableMap> progress = progressEvents();
    WritableMap last = progress.get(progress.size() - 1);
    assertEquals("main", last.get("code"));
    // The last progress event must cover the whole zip: current equals total, which equals the zip
    // file's byte length.
    assertEquals((int) new File("stubs/server/data/main-1.1.0.zip").length(), last.get("total"));
    assertEquals(last.get("total"), last.get("current"));
    // This name must match, letter for letter, the file the app writes; main's current version in
    // it is now 1.1.0.
    String saved = Files.readString(new File(activity.getFilesDir(), "appRuntimeBunlds.json").toPath());
    assertTrue(saved, saved.contains("\"main\":{\"current\":{\"code\":\"main\",\"currentVersion\":\"1.1.0\""));
  }

  @Test
  public void shippedVersionsComeFromAssetsAndOtherTypesNeedNoDownload() throws Exception {
    answer(nativeManager::updateFetch);
    // login's version matches the one that ships in assets, so its file is copied from there
    // rather than downloaded.
    assertEquals("ok", answer((started, failed) -> nativeManager.updateBundle("login", started, failed)));
    assertTrue(Files.readString(new File(activity.getFilesDir(), "bundles/login/main.jsbundle").toPath()).startsWith("// login 1.0.0"));
    // report's type needs no file, so the update only moves it to current and creates no folder.
    assertEquals("ok", answer((started, failed) -> nativeManager.updateBundle("report", started, failed)));
    assertEquals("1.0.0", config.getAppRuntimeBundles().get("report").getCurrent().getCurrentVersion());
    assertFalse(new File(activity.getFilesDir(), "bundles/report").exists());
    // Neither update downloaded anything, so no progress event was sent.
    assertTrue(progressEvents().isEmpty());
  }

  @Test
  public void getBundlesListsTheRuntimeBundlesAndTheFetchedGroups() {
    answer(nativeManager::updateFetch);
    // getBundles answers with two JSON strings: the runtime table first, then the fetched groups
    // as the server sent them.
    Object[] bundles = result(nativeManager::getBundles);
    assertTrue((String) bundles[0], ((String) bundles[0]).contains("\"report\":{\"expect\":{\"code\":\"report\""));
    assertEquals("[{\"name\":\"home\",\"bundles\":[\"main\",\"report\"]}]", bundles[1]);
  }

  @Test
  public void fetchErrorsReachTheFailedCallback() {
    config.setAppToken("another app");
    // A token the server rejects gives the message that carries the HTTP code 401.
    assertEquals("获取线上数据出现错误，错误代码 401，请考虑重启应用。", answer(nativeManager::updateFetch));
    config.setAppToken(BuildConfig.BUILDRUN_APP_TOKEN);
    server.stop();
    // With the token restored and the server stopped, the message has no code because no response
    // came back.
    assertEquals("获取线上数据出现错误，请考虑重启应用。", answer(nativeManager::updateFetch));
  }

  @Test
  public void updateErrorsReachOnlyTheFailedCallback() throws Exception {
    // An unknown code fails before any download is tried, so this works even before a fetch.
    assertEquals("模块不存在。", answer((started, failed) -> nativeManager.updateBundle("unknown", started, failed)));
    answer(nativeManager::updateFetch);
    server.stop();
    List<String> answers = new CopyOnWriteArrayList<>();
    nativeManager.updateBundle("main", args -> answers.add("ok"), args -> answers.add((String) args[0]));
    waitFor(() -> !answers.isEmpty());
    // Leaves time for a late second callback; the list must still hold only the failure message.
    Thread.sleep(200);
    assertEquals(List.of("模块下载失败，请稍后重试"), answers);
    // A failed update records no bundle path for main.
    assertNull(BundleManager.getInstance(activity.getApplication()).getBundlePath("main"));
  }

  /**
   * Reads the events of the instance loaded last and casts each to a map with code, current and
   * total.
   */
  private List<WritableMap> progressEvents() {
    return jsEvents(ReactInstanceManager.getLastCreated(), "bundle-progress-update").stream().map(WritableMap.class::cast).collect(Collectors.toList());
  }
}
