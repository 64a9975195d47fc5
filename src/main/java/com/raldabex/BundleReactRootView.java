/*
 * React root view that owns one ReactInstanceManager per bundle. preload stores the bundle name,
 * builds the manager from the application's package list plus NativeManagerPackage, then starts
 * the RaldaBex component inside this view.
 */
package com.raldabex;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.raldabex.bridge.NativeManagerPackage;
import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.ReactRootView;
import com.facebook.react.common.LifecycleState;

public class BundleReactRootView extends ReactRootView {

    private ReactInstanceManager mReactInstanceManager;

    private String bundleName;

    public BundleReactRootView(Context context) {
        super(context);
    }

    public void preload(String bundleName, Application application, Activity activity, Runnable runnable) {
        this.bundleName = bundleName;
        ReactInstanceManagerBuilder builder = ReactInstanceManager.builder();
        // In debug mode no bundle file is set and developer support is enabled, so the script
        // comes from the development server using bundleName as the main module path. Otherwise
        // the extracted main.jsbundle path is used, which is null until updateBundle has installed
        // it.
        if (!BundleManager.getInstance(application).isDebugForBundle(bundleName)) {
            builder.setJSBundleFile(BundleManager.getInstance(application).getBundlePath(bundleName));
        }
        mReactInstanceManager = builder
                .setApplication(application)
                .addPackages(new PackageList(((ReactApplication) application).getReactNativeHost()).getPackages())
                .addPackage(new NativeManagerPackage())
                .setCurrentActivity(activity)
                .setJSMainModulePath(bundleName)
                .setUseDeveloperSupport(BundleManager.getInstance(application).isDebugForBundle(bundleName))
                .setInitialLifecycleState(LifecycleState.RESUMED)
                .build();
        // Context creation runs on a background thread; startReactApplication attaches this view
        // so rendering begins once that context is ready.
        mReactInstanceManager.createReactContextInBackground();
        startReactApplication(mReactInstanceManager, "RaldaBex");
    }

    public String getBundleName() {
        return bundleName;
    }
}
