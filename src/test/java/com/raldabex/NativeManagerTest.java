/*
 * Tests NativeManager's calls in a launched app, with each test playing the JS side by hand. The
 * start helper calls startBundle, and when that makes a fresh React instance it reports that
 * instance ready so an answer arrives. Views are told apart by their ReactInstanceManager: a
 * cached view keeps its instance and a fresh view gets a new one. The other tests read NIM service
 * state, shared and stored items, intents and broadcasts through Robolectric's shadows.
 */
package com.raldabex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.raldabex.bridge.NativeManagerModule;
import com.raldabex.entity.BundleInfo;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** Bundle views, items, storage, IM, notification taps and host events, as JS and Android call them. */
public class NativeManagerTest extends AppTestBase {
  @Test
  public void startBundleShowsFreshViewsAndSwitchesBackToCachedOnes() {
    MainActivity activity = launch();
    // Shows start first, so each later start replaces a view that is already shown.
    nativeManager().onBundleInitialized();
    assertEquals("ok", start("main"));
    ReactInstanceManager mainJs = shown(activity).getReactInstanceManager();
    assertEquals("main", ((BundleReactRootView) shown(activity)).getBundleName());
    assertEquals("ok", start("login"));
    assertEquals("login", ((BundleReactRootView) shown(activity)).getBundleName());

    // Going back to main reuses its cached instance. Only main's JS hears bundle-switch, which
    // names the bundle being replaced.
    assertEquals("ok", start("main"));
    assertSame(mainJs, shown(activity).getReactInstanceManager());
    assertEquals(List.of(Map.of("oldBundle", "login", "newBundle", "main")), jsEvents(mainJs, "bundle-switch"));

    // Once main is dropped from the cache, starting it builds a view with another instance.
    nativeManager().removeCachedBundle("main");
    assertEquals("ok", start("main"));
    assertNotSame(mainJs, shown(activity).getReactInstanceManager());
  }

  @Test
  public void replacedViewsThatNoStartReusesReleaseTheirJs() {
    MainActivity activity = launch();
    nativeManager().onBundleInitialized();
    ReactInstanceManager startJs = shown(activity).getReactInstanceManager();
    // Both callbacks are empty and the new instance is never reported ready, so this start stays
    // pending.
    nativeManager().startBundle("login", args -> { }, args -> { });
    waitFor(() -> ReactInstanceManager.getLastCreated() != startJs);
    ReactInstanceManager replacedPreloadJs = ReactInstanceManager.getLastCreated();

    // Starting main instead ends both the pending login instance and start's instance, because no
    // later start reuses them; an ended instance has a null context.
    assertEquals("ok", start("main"));
    assertNull(replacedPreloadJs.getCurrentReactContext());
    assertNull(startJs.getCurrentReactContext());
    assertNotNull(shown(activity).getReactInstanceManager().getCurrentReactContext());
  }

  @Test
  public void startBundleFailsWithoutAnInstalledFile() {
    MainActivity activity = launch();
    // This table entry has no file on disk, so startBundle must fail with the file-load message
    // that names the code.
    BundleManager.getInstance(activity.getApplication()).getConfig().getAppRuntimeBundles().put("ghost", new BundleInfo());
    assertEquals("模块文件加载失败：ghost", start("ghost"));
  }

  @Test
  public void sharedItemsLiveInMemoryAndStorageItemsOutliveARestart() {
    launch();
    // The shared items start out holding the build's values.
    assertEquals(BuildConfig.BUILDRUN_APP_TOKEN, item("appToken"));
    assertEquals(BuildConfig.BUILDRUN_SERVER_BASE_PATH, item("serverBasePath"));
    assertEquals(BuildConfig.BUILDRUN_H5_ENDPOINT, item("H5_ENDPOINT"));
    nativeManager().setItem("tab", "home");
    assertEquals("home", item("tab"));
    nativeManager().setStorageItem("theme", "dark");

    // Dropping the BundleManager singleton acts as a process restart: the setItem value is gone,
    // while the storage item is still read back.
    killProcess();
    launch();
    assertNull(item("tab"));
    assertEquals("dark", result(callback -> nativeManager().getStorageItem("theme", callback))[0]);
  }

  @Test
  public void imSignInLogoutAndChattingAccountReachTheImService() {
    launch();
    // The arguments go in as app key, account, token; the service holds them as account, token,
    // app key.
    nativeManager().notifyLogin("app-key", "alice", "secret");
    LoginInfo info = NIMClient.getService(AuthService.class).getLoggedIn();
    assertEquals(List.of("alice", "secret", "app-key"), List.of(info.getAccount(), info.getToken(), info.getAppKey()));
    nativeManager().notifyLogout();
    assertNull(NIMClient.getService(AuthService.class).getLoggedIn());

    nativeManager().setChattingAccount("bob", "Team");
    assertEquals("bob", NIMClient.getService(MsgService.class).getChattingAccount());
    assertEquals(SessionTypeEnum.Team, NIMClient.getService(MsgService.class).getChattingType());
    // A null account and type clear the chatting session type to None.
    nativeManager().setChattingAccount(null, null);
    assertEquals(SessionTypeEnum.None, NIMClient.getService(MsgService.class).getChattingType());
  }

  @Test
  public void notificationTapIsKeptUntilMainIsCachedThenSentToItsJs() {
    MainActivity activity = launch();
    nativeManager().onBundleInitialized();
    ArrayList<IMMessage> messages = new ArrayList<>(List.of(new IMMessage("u1", "bob", SessionTypeEnum.P2P, "hi", "bob")));
    String json = "[{\"uuid\":\"u1\",\"sessionId\":\"bob\",\"sessionType\":\"P2P\",\"content\":\"hi\",\"fromAccount\":\"bob\"}]";
    // A notification tap that comes before main is shown is kept as the latestNotify item, in the
    // JSON form above.
    activity.onNewIntent(NIMClient.notificationIntent(messages));
    assertEquals(json, item("latestNotify"));

    start("main");
    // With main cached and shown, the same tap reaches main's JS as a notify-click event instead.
    activity.onNewIntent(NIMClient.notificationIntent(messages));
    List<Object> clicks = jsEvents(shown(activity).getReactInstanceManager(), "notify-click");
    assertEquals(json, clicks.get(0).toString());
  }

  @Test
  public void hostEventsReachTheShownViewsJs() {
    MainActivity activity = launch();
    // Before any view is shown, back is swallowed and does not finish the activity.
    activity.onBackPressed();
    assertFalse(activity.isFinishing());
    nativeManager().onBundleInitialized();
    ReactInstanceManager startJs = shown(activity).getReactInstanceManager();
    // Once a view is shown, back reaches that view's JS as exactly one hardwareBackPress.
    activity.onBackPressed();
    assertEquals(1, jsEvents(startJs, "hardwareBackPress").size());

    List<Integer> results = new ArrayList<>();
    startJs.getCurrentReactContext().addActivityEventListener((from, requestCode, resultCode, data) -> results.add(requestCode));
    // The activity result reaches the shown instance's listeners, carrying the request code 7.
    activity.onActivityResult(7, Activity.RESULT_OK, null);
    assertEquals(List.of(7), results);

    nativeManager().moveTaskToBack();
    assertTrue(shadowOf(activity).isTaskMovedToBack());
  }

  @Test
  public void sayHiAnswersFromJava() {
    launch();
    // The first argument is null, and the answer is a fixed greeting.
    assertArrayEquals(new Object[] {"Callback : Greetings from Java"}, result(callback -> nativeManager().sayHi(null, callback)));
  }

  @Test
  public void updateBadgeNumberSetsTheLaunchersBadge() {
    MainActivity activity = launch();
    // Registers one fake launcher for both the home intent and the badge broadcast, so
    // updateBadgeNumber finds a receiver for each.
    ResolveInfo launcher = new ResolveInfo();
    launcher.activityInfo = new ActivityInfo();
    launcher.activityInfo.packageName = "org.example.launcher";
    launcher.activityInfo.name = "org.example.launcher.Home";
    shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), launcher);
    shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent("android.intent.action.BADGE_COUNT_UPDATE"), launcher);

    nativeManager().updateBadgeNumber(5);
    List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
    // The last broadcast must carry the count 5 and the class name of the launched activity.
    Intent badge = sent.get(sent.size() - 1);
    assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
    assertEquals(5, badge.getIntExtra("badge_count", 0));
    assertEquals(MainActivity.class.getName(), badge.getStringExtra("badge_count_class_name"));
  }

  /** Starts a bundle as JS does; a fresh view's own JS then reports that it is ready. */
  private static String start(String code) {
    // Remembers the latest instance so that a newly made one can be told apart from a reused view.
    ReactInstanceManager before = ReactInstanceManager.getLastCreated();
    AtomicReference<String> answer = new AtomicReference<>();
    nativeManager().startBundle(code, args -> answer.set("ok"), args -> answer.set((String) args[0]));
    // Stops waiting when startBundle answered at once, for a cached view or a failure, or when a
    // fresh instance appeared.
    waitFor(() -> answer.get() != null || ReactInstanceManager.getLastCreated() != before);
    if (answer.get() == null) {
      // A fresh view answers only after its JS reports ready, so the helper reports ready on its
      // behalf.
      nativeManager().onBundleInitialized();
      waitFor(() -> answer.get() != null);
    }
    return answer.get();
  }

  private static ReactRootView shown(MainActivity activity) {
    return (ReactRootView) shadowOf(activity).getContentView();
  }

  private static String item(String key) {
    // The callback's first argument is the value, or null for a key that was never set.
    return (String) result(callback -> nativeManager().getItem(key, callback))[0];
  }
}
