/*
 * Hosts several React Native bundles in one activity, showing one root view at a time and keeping
 * the views of chosen modules alive for reuse. Starting a module asks BundleManager to update it.
 * Then, on the UI thread, it either swaps in a cached view or preloads a new one, whose JS must
 * call onBundleInitialized before it is shown. currentView, cachedViews and the three preload
 * fields are shared by these paths. destroyUnusedView frees a React instance only when neither
 * currentView nor the cache holds its view. Back presses and activity results go to the shown
 * view's React instance.
 */
package com.raldabex;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class MainActivity extends ReactActivity {
  /**
   * Qualified with android. because the unqualified name would resolve to com.raldabex.Manifest in
   * this package, which has no such constants.
   */
  private static final String[] REQUIRED_PERMISSIONS  = new String[]{
          android.Manifest.permission.READ_EXTERNAL_STORAGE,
          android.Manifest.permission.WRITE_EXTERNAL_STORAGE
  };

  /**
   * Module names whose root views are kept in cachedViews after their first start, so a later
   * start swaps them back in instead of loading again.
   */
  private Set<String> needCachedViews = new TreeSet<>();
  /**
   * Keyed by the module name as passed to startBundle, not by the name realModuleName returns.
   */
  private Map<String, ReactRootView> cachedViews = new HashMap<>();
  /**
   * The view set as content; back presses and activity results are forwarded to its React
   * instance, and destroyUnusedView never destroys it.
   */
  private ReactRootView currentView;
  /**
   * Sent as the previous module name in the switch event when a cached view is shown.
   */
  private String currentBundle;

  /**
   * The three preload fields are set together in startBundle and cleared once onBundleInitialized
   * shows the view.
   */
  private String preloadViewCode = null;
  private ReactRootView preloadView = null;
  private BundleManager.StartCallback preloadViewCallback = null;

  /**
   * Returns false as soon as any permission is not granted or the platform says a rationale should
   * be shown.
   */
  public boolean checkDangerousPermissions(Activity activity, String[] permissions) {
    // Below API 23 permissions are granted at install time, so there is nothing to check.
    if (Build.VERSION.SDK_INT < 23) {
      return true;
    }
    for (String permission : permissions) {
      if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED
              || ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
        return false;
      }
    }

    return true;
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (!checkDangerousPermissions(this, REQUIRED_PERMISSIONS) && Build.VERSION.SDK_INT >= 23) {
      this.requestPermissions(REQUIRED_PERMISSIONS, 0);
    }

    // Only these two modules are cached; the start module and any other module is loaded fresh
    // each time.
    needCachedViews.add("main");
    needCachedViews.add("login");

    // The start module is updated first and started only once that reports started; with a null
    // callback, startBundle reports nothing back.
    updateBundle("start", new BundleManager.StartCallback() {
      @Override
      public void progressUpdate(Integer current, Integer total) {
      }

      @Override
      public void started() {
        startBundle("start", null);
      }

      @Override
      public void failed(String errorMessage) {
      }
    });
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    // Before the first view is shown there is no React instance to receive the result, so it is
    // dropped.
    if (currentView == null) {
      return;
    }

    if (currentView.getReactInstanceManager() == null) {
      return;
    }

    this.currentView.getReactInstanceManager().onActivityResult(this, requestCode, resultCode, intent);
  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Extra set when a status bar notification from the NIM SDK is tapped, since MainApplication
    // makes this activity the notification entrance.
    ArrayList<IMMessage> messages = (ArrayList<IMMessage>) intent.getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
    if (messages != null) {
      // The click event goes to the cached main view's React instance, or a null manager is passed
      // when main has not been cached yet.
      ReactInstanceManager reactInstanceManager = cachedViews.containsKey("main") ? cachedViews.get("main").getReactInstanceManager() : null;
      BundleManager.getInstance(getApplication()).postNotifyMessageClickEvent(reactInstanceManager, messages);
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
  }


  /**
   * Updates a module without showing it; progress and failure are forwarded only when a callback
   * was given.
   */
  public void updateBundle(String moduleName, BundleManager.StartCallback startCallback) {
    String realModuleName = BundleManager.getInstance(getApplication()).realModuleName(moduleName);
    BundleManager.getInstance(getApplication()).updateBundle(realModuleName, new BundleManager.StartCallback() {
      @Override
      public void progressUpdate(Integer current, Integer total) {
        if (startCallback != null) {
          startCallback.progressUpdate(current, total);
        }
      }

      @Override
      public void started() {
        startCallback.started();
      }

      @Override
      public void failed(String errorMessage) {
        if (startCallback != null) {
          startCallback.failed(errorMessage);
        }
      }
    });
  }

  /**
   * The bundle is updated first; it is shown only from the started callback.
   */
  public void startBundle(String moduleName, BundleManager.StartCallback startCallback) {
    BundleManager bundleManager = BundleManager.getInstance(getApplication());
    String realModuleName = bundleManager.realModuleName(moduleName);
    bundleManager.updateBundle(realModuleName, new BundleManager.StartCallback() {
      @Override
      public void progressUpdate(Integer current, Integer total) {
        if (startCallback != null) {
          startCallback.progressUpdate(current, total);
        }
      }

      @Override
      public void started() {
        // setContentView and view creation must run on the UI thread, and the update callback's
        // thread is not assumed.
        runOnUiThread(() -> {
          // A missing bundle file is allowed only when the module is in debug mode.
          if (bundleManager.getBundlePath(realModuleName) == null
                  && !bundleManager.isDebugForBundle(moduleName)) {
            if (startCallback != null) {
              startCallback.failed("模块文件加载失败：" + realModuleName);
            }
            return;
          }

          // Only a module that is both marked for caching and already cached takes this path; the
          // first start of main or login preloads like any other module.
          if (needCachedViews.contains(moduleName) && cachedViews.containsKey(moduleName)) {
            Log.d("BRM", "cached invoke " + moduleName);
            bundleManager.postBundleSwitchEvent(cachedViews.get(moduleName).getReactInstanceManager(), currentBundle, moduleName);
            // currentView is replaced before destroyUnusedView runs, so starting the shown module
            // again leaves previousView equal to currentView, and it is not destroyed.
            ReactRootView previousView = currentView;
            currentView = cachedViews.get(moduleName);
            setContentView(currentView);
            currentBundle = moduleName;
            startCallback.started();
            destroyUnusedView(previousView);
          } else {
            // An uncached module is only preloaded here. It is not shown until its JS calls
            // onBundleInitialized. A second start before then overwrites the pending preload and
            // its callback, and destroys that preload's React instance.
            BundleReactRootView preloadView = new BundleReactRootView(getApplicationContext());
            preloadView.preload(realModuleName, getApplication(), MainActivity.this, null);
            // The old pending preload is destroyed before the field is overwritten, because
            // afterwards nothing would reference it.
            destroyUnusedView(MainActivity.this.preloadView);
            MainActivity.this.preloadView = preloadView;
            preloadViewCode = moduleName;
            preloadViewCallback = startCallback;
          }
        });
      }

      @Override
      public void failed(String errorMessage) {
        if (startCallback != null) {
          startCallback.failed(errorMessage);
        }
      }
    });
  }

  /**
   * Called through the bridge when the preloaded bundle's JS finishes initialising; it does
   * nothing when no preload is pending.
   */
  public void onBundleInitialized() {
    if (preloadViewCode != null && preloadView != null) {
      // Caching happens here, when the view is first shown, so a later startBundle for main or
      // login finds it.
      if (needCachedViews.contains(preloadViewCode)) {
        cachedViews.put(preloadViewCode, preloadView);
      }
      // currentView and currentBundle change on the calling thread before the UI work is queued,
      // so other methods see the new view at once.
      ReactRootView previousView = currentView;
      currentView = preloadView;
      currentBundle = preloadViewCode;

      runOnUiThread(() -> {
        // Reads the field when the runnable runs, not when it was queued; if it has been cleared
        // by then, nothing is shown.
        ReactRootView currentView = preloadView;
        if (currentView == null) {
          return;
        }

        setContentView(currentView);
        if (preloadViewCallback != null) {
          // The start callback fires only now, when the view is on screen, and is cleared so it
          // runs at most once.
          preloadViewCallback.started();
          preloadViewCallback = null;
        }
        preloadView = null;
        preloadViewCode = null;
        destroyUnusedView(previousView);
      });
    }
  }

  @Override
  public void onBackPressed() {
    // super is never called, so back never finishes the activity by default; the React app
    // decides, and with no view the press is ignored.
    if (currentView == null || currentView.getReactInstanceManager() == null) {
      return;
    }
    this.currentView.getReactInstanceManager().onBackPressed();
  }

  /**
   * 移除缓存的RootReactView
   */
  public void removeCachedBundle(String moduleName) {
    // remove returns null for an unknown name, which destroyUnusedView ignores.
    destroyUnusedView(cachedViews.remove(moduleName));
  }

  /**
   * Destroys the React instance of a view that is neither shown nor cached, as no later start
   * reuses it. A removed view that is still shown is destroyed once another view replaces it.
   */
  private void destroyUnusedView(ReactRootView view) {
    if (view != null && view != currentView && !cachedViews.containsValue(view)) {
      view.getReactInstanceManager().destroy();
    }
  }
}
