/*
 * Exposes native functions to JavaScript as the module NativeManager. Each method either delegates
 * to the BundleManager singleton for the application or casts the current activity to MainActivity
 * and calls it. Bundle calls adapt JS Callbacks to BundleManager.StartCallback, sending progress
 * as device events and started or failure once through the matching callback. Key-value data goes
 * to BundleManager's shared context, and setStorageItem also persists it to private preferences
 * read back by getStorageItem.
 */
package com.raldabex.bridge;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.raldabex.BundleManager;
import com.raldabex.MainActivity;
import com.raldabex.entity.AppInitConfig;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.IllegalViewOperationException;
import com.google.gson.Gson;

import me.leolin.shortcutbadger.ShortcutBadger;

public class NativeManagerModule extends ReactContextBaseJavaModule {
    public NativeManagerModule(@NonNull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void sayHi(Callback errorCallback, Callback successCallback) {
        try {
            System.out.println("Greetings from Java");
            successCallback.invoke("Callback : Greetings from Java");
        } catch (IllegalViewOperationException e) {
            errorCallback.invoke(e.getMessage());
        }
    }

    @ReactMethod
    public void updateFetch(final Callback success, final Callback failed) {
        if (this.getCurrentActivity() != null) {
            // The first lambda runs on success, the second with the error message.
            BundleManager.getInstance(this.getCurrentActivity().getApplication()).fetchUpdate(() -> {
                Log.d("BRM", "fetch update success.");
                success.invoke();
            }, errorMessage -> {
                failed.invoke(errorMessage);
            });
        } else {
            // Without an activity the call fails at once, with a message asking the user to
            // restart the app.
            failed.invoke("应用运行异常请重新启动。");
        }
    }

    @ReactMethod
    public void updateBadgeNumber(int count) {
        // Sets the launcher icon badge through the ShortcutBadger library.
        ShortcutBadger.applyCount(this.getReactApplicationContext(), count);
    }


    @ReactMethod
    public void updateBundle(final String code, final Callback started, final Callback failed) {
        if (this.getCurrentActivity() != null) {
            ((MainActivity) this.getCurrentActivity()).updateBundle(code, new BundleManager.StartCallback() {
                @Override
                public void progressUpdate(Integer current, Integer total) {
                    // For code main, current 3 and total 10, JS receives the map {code: main,
                    // current: 3, total: 10}.
                    WritableMap param = Arguments.createMap();
                    param.putString("code", code);
                    param.putInt("current", current);
                    param.putInt("total", total);
                    // JS subscribes to this event name through DeviceEventEmitter; each progress
                    // update is one event.
                    NativeManagerModule.this.getReactApplicationContext().
                            getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).
                            emit(BundleManager.REACT_NATIVE_EVENT_BUNDLE_PROGRESS_UPDATE, param);
                }

                @Override
                public void started() {
                    // A React Native Callback may be invoked only once, so only one of started and
                    // failed should fire for a call.
                    started.invoke();
                }

                @Override
                public void failed(String errorMessage) {
                    failed.invoke(errorMessage);
                }
            });
        } else {
            failed.invoke("应用运行异常请重新启动。");
        }
    }

    @ReactMethod
    public void startBundle(final String code, final Callback started, final Callback failed) {
        if (this.getCurrentActivity() != null) {
            ((MainActivity) this.getCurrentActivity()).startBundle(code, new BundleManager.StartCallback() {
                @Override
                public void progressUpdate(Integer current, Integer total) {
                    WritableMap param = Arguments.createMap();
                    param.putString("code", code);
                    param.putInt("current", current);
                    param.putInt("total", total);
                    NativeManagerModule.this.getReactApplicationContext().
                            getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).
                            emit(BundleManager.REACT_NATIVE_EVENT_BUNDLE_PROGRESS_UPDATE, param);
                }

                @Override
                public void started() {
                    started.invoke();
                }

                @Override
                public void failed(String errorMessage) {
                    failed.invoke(errorMessage);
                }
            });
        } else {
            failed.invoke("应用运行异常请重新启动。");
        }
    }

    @ReactMethod
    public void getBundles(Callback callback) {
        AppInitConfig config = BundleManager.getInstance((Application) this.getReactApplicationContext().getApplicationContext()).getConfig();
        // Both lists are sent as JSON strings, as two arguments of one callback call.
        callback.invoke(new Gson().toJson(config.getAppRuntimeBundles()), new Gson().toJson(config.getFetchPayload().getGroups()));
    }

    @ReactMethod
    public void setItem(String key, String value) {
        // Unlike setStorageItem, this value is not written to preferences.
        BundleManager.getInstance((Application) this.getReactApplicationContext().getApplicationContext()).getSharedContext().put(key, value);
    }

    @ReactMethod
    public void getItem(String key, Callback callback) {
        callback.invoke(BundleManager.getInstance((Application) this.getReactApplicationContext().getApplicationContext()).getSharedContext().get(key));
    }


    @ReactMethod
    public void setStorageItem(String key, String value) {
        // A null value is ignored, so neither store is changed or cleared.
        if (value == null) return;
        Application application = (Application) this.getReactApplicationContext().getApplicationContext();
        BundleManager.getInstance(application).getSharedContext().put(key, value);
        // Writes the same key to the in-memory shared context and to the "RaldaBexStorage"
        // preferences, and getStorageItem reads only the preferences. apply writes to disk in the
        // background.
        application.getSharedPreferences("RaldaBexStorage", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    @ReactMethod
    public void getStorageItem(String key, Callback callback) {
        // Passes null when the key has never been stored.
        callback.invoke(((Application) this.getReactApplicationContext().getApplicationContext()).getSharedPreferences("RaldaBexStorage", Context.MODE_PRIVATE).getString(key, null));
    }

    @ReactMethod
    public void notifyLogin(String liveKey, String accountId, String authToken) {
        // The JS argument order differs from BundleManager's: liveKey comes first here and last
        // there.
        BundleManager.getInstance((Application) this.getReactApplicationContext().getApplicationContext()).notifyLogin(accountId, authToken, liveKey);
    }

    @ReactMethod
    public void notifyLogout() {
        BundleManager.getInstance((Application) this.getReactApplicationContext().getApplicationContext()).notifyLogout();
    }

    @ReactMethod
    public void setChattingAccount(String accountId, String sessionType) {
        BundleManager.getInstance((Application) this.getReactApplicationContext().getApplicationContext()).setChattingAccount(accountId, sessionType);
    }

    @ReactMethod
    public void onBundleInitialized() {
        if (this.getCurrentActivity() != null) {
            ((MainActivity) this.getCurrentActivity()).onBundleInitialized();
        } else {
            Log.w("BRM", "onBundleInitialized getCurrentActivity is null。");
        }
    }

    @ReactMethod
    public void moveTaskToBack() {
        // With false, the task moves back only when this activity is the root of its task.
        if (this.getCurrentActivity() != null) {
            ((MainActivity) this.getCurrentActivity()).moveTaskToBack(false);
        } else {
            Log.w("BRM", "onBundleInitialized getCurrentActivity is null。");
        }
    }

    @ReactMethod
    public void removeCachedBundle(String moduleName) {
        if (this.getCurrentActivity() != null) {
            ((MainActivity) this.getCurrentActivity()).removeCachedBundle(moduleName);
        } else {
            Log.w("BRM", "onBundleInitialized getCurrentActivity is null。");
        }
    }

    @NonNull
    @Override
    public String getName() {
        // JS reaches this module as NativeModules.NativeManager.
        return "NativeManager";
    }
}
