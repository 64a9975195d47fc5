/* Stand-in for React Native, whose JS engine and bridge are native libraries that no JVM loads. */
package com.facebook.react;

import android.app.Application;

import java.util.List;

public abstract class ReactNativeHost {
    /**
     * React Native keeps this application. Here it is dropped.
     */
    protected ReactNativeHost(Application application) {
    }

    protected abstract List<ReactPackage> getPackages();

    protected abstract String getJSMainModuleName();

    public abstract boolean getUseDeveloperSupport();
}
