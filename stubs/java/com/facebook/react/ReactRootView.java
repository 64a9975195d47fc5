/* Stand-in for React Native, whose JS engine and bridge are native libraries that no JVM loads. */
package com.facebook.react;

import android.content.Context;
import android.widget.FrameLayout;

public class ReactRootView extends FrameLayout {
    private ReactInstanceManager reactInstanceManager;

    public ReactRootView(Context context) {
        super(context);
    }

    /**
     * Only stores the manager. React Native also starts moduleName.
     */
    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName) {
        this.reactInstanceManager = reactInstanceManager;
    }

    public ReactInstanceManager getReactInstanceManager() {
        return reactInstanceManager;
    }
}
