/* Stand-in for the IM SDK and its cloud (not served): it keeps what the app tells it so that a run can see it. */
package com.netease.nimlib.sdk;

import com.netease.nimlib.sdk.mixpush.MixPushConfig;

public class SDKOptions {
    public StatusBarNotificationConfig statusBarNotificationConfig;

    public MixPushConfig mixPushConfig;

    public String sdkStorageRootPath;
}
