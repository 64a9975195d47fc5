/*
 * Sets up the application-wide React Native host and, at process start, loads native libraries and
 * configures the NIM instant messaging SDK. The host uses the packages from PackageList with
 * developer support off. The SDK is set up for status bar notifications that open MainActivity,
 * mixed push channels and a storage root under the cache directory, and notifications are then
 * switched on.
 */
package com.raldabex;

import android.app.Application;

import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.soloader.SoLoader;
import com.huawei.hms.support.common.ActivityMgr;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.mixpush.MixPushConfig;
import com.netease.nimlib.sdk.util.NIMUtil;

import java.io.File;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {

  private final ReactNativeHost mReactNativeHost =
      new ReactNativeHost(this) {
        @Override
        protected List<ReactPackage> getPackages() {
          @SuppressWarnings("UnnecessaryLocalVariable")
          List<ReactPackage> packages = new PackageList(this).getPackages();
          return packages;
        }

        @Override
        protected String getJSMainModuleName() {
          return "index";
        }

        @Override
        public boolean getUseDeveloperSupport() {
          // With developer support off there is no dev menu and no packager connection.
          return false;
        }
      };

  @Override
  public void onCreate() {
    super.onCreate();
    // Must run before any React Native native code is loaded; false means exopackage is not used.
    SoLoader.init(this, /* native exopackage */ false);

    // The SDK can run code in more than one process; ActivityMgr is set up only in the main one.
    if (NIMUtil.isMainProcess(this)) {
      ActivityMgr.INST.init(this);
    }

    SDKOptions options = new SDKOptions();
    options.statusBarNotificationConfig = new StatusBarNotificationConfig();
    // Tapping a notification opens MainActivity, whose onNewIntent reads the message extra.
    options.statusBarNotificationConfig.notificationEntrance = MainActivity.class;

    // 如果将新消息通知提醒托管给 SDK 完成，需要添加以下配置。
    options.mixPushConfig = new MixPushConfig();
    // 小米推送
    options.mixPushConfig.xmAppId = "YOUR_XM_APP_ID";
    options.mixPushConfig.xmAppKey = "YOUR_XM_APP_KEY";
    options.mixPushConfig.xmCertificateName = "xm";
    // 华为推送
    options.mixPushConfig.hwAppId = "YOUR_HW_APP_ID";
    options.mixPushConfig.hwCertificateName = "hw";

    // getExternalCacheDir returns null when external storage is unavailable; the SDK then keeps
    // its files in the internal cache.
    File cacheDir = getExternalCacheDir();
    options.sdkStorageRootPath = (cacheDir != null ? cacheDir : getCacheDir()).getAbsolutePath();
    // A null login info starts the SDK without an automatic login.
    NIMClient.init(this, null, options);

    NIMClient.toggleNotification(true);
  }

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }
}
