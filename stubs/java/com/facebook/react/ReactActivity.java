/* Stand-in for React Native, whose JS engine and bridge are native libraries that no JVM loads. */
package com.facebook.react;

import android.app.Activity;

/** The host activity: it loads no component of its own, so it is a plain Activity here. */
public class ReactActivity extends Activity {
}
