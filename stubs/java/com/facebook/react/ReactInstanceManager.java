/* Stand-in for React Native, whose JS engine and bridge are native libraries that no JVM loads. */
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.List;

/**
 * Makes the React context with the native modules of its packages. No JS runs: a run plays the
 * bundle's JS through {@link #getLastCreated()} and the context's modules and events.
 */
public class ReactInstanceManager {
    private static ReactInstanceManager lastCreated;

    private final Application application;
    private final Activity currentActivity;
    private final List<ReactPackage> packages;
    private ReactContext currentReactContext;

    ReactInstanceManager(Application application, Activity currentActivity, List<ReactPackage> packages) {
        this.application = application;
        this.currentActivity = currentActivity;
        this.packages = packages;
    }

    public static ReactInstanceManagerBuilder builder() {
        return new ReactInstanceManagerBuilder();
    }

    /** The instance whose React context was made last, as the JS of the bundle loaded last sees it. */
    public static ReactInstanceManager getLastCreated() {
        return lastCreated;
    }

    /**
     * Synchronous here. React Native builds the context on a background thread.
     */
    public void createReactContextInBackground() {
        ReactApplicationContext context = new ReactApplicationContext(application);
        context.onHostResume(currentActivity);
        for (ReactPackage reactPackage : packages) {
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                context.addNativeModule(module);
            }
        }
        currentReactContext = context;
        lastCreated = this;
    }

    /** Tears the React context down; the JS of this instance runs no more. */
    public void destroy() {
        currentReactContext = null;
    }

    public ReactContext getCurrentReactContext() {
        return currentReactContext;
    }

    public void onBackPressed() {
        // With no context, React Native calls the default back handler. Here nothing happens.
        if (currentReactContext != null) {
            currentReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("hardwareBackPress", null);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (currentReactContext != null) {
            currentReactContext.onActivityResult(activity, requestCode, resultCode, data);
        }
    }
}
