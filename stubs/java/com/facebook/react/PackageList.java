/* Stand-in for React Native, whose JS engine and bridge are native libraries that no JVM loads. */
package com.facebook.react;

import java.util.ArrayList;
import java.util.List;

/** The packages that React Native's tooling autolinks: this app links no native module. */
public class PackageList {
    public PackageList(ReactNativeHost reactNativeHost) {
    }

    public List<ReactPackage> getPackages() {
        // React Native's list includes MainReactPackage.
        return new ArrayList<>();
    }
}
