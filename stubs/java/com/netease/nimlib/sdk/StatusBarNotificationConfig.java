/* Stand-in for the IM SDK and its cloud (not served): it keeps what the app tells it so that a run can see it. */
package com.netease.nimlib.sdk;

import android.app.Activity;

public class StatusBarNotificationConfig {
    public Class<? extends Activity> notificationEntrance;
}
