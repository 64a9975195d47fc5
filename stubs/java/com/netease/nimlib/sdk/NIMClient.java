/* Stand-in for the IM SDK and its cloud (not served): it keeps what the app tells it so that a run can see it. */
package com.netease.nimlib.sdk;

import android.content.Context;
import android.content.Intent;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NIMClient {
    private static final Map<Class<?>, Object> services = new HashMap<>();
    private static Context context;
    private static SDKOptions options;
    private static boolean notificationEnabled;

    /**
     * The login info is ignored here; the IM SDK logs in with it automatically when given.
     */
    public static void init(Context context, LoginInfo info, SDKOptions options) {
        NIMClient.context = context;
        NIMClient.options = options;
        services.put(AuthService.class, new AuthService());
        services.put(MsgService.class, new MsgService());
    }

    public static void toggleNotification(boolean on) {
        notificationEnabled = on;
    }

    public static boolean isNotificationEnabled() {
        return notificationEnabled;
    }

    public static SDKOptions getOptions() {
        return options;
    }

    public static <T> T getService(Class<T> serviceClass) {
        return serviceClass.cast(services.get(serviceClass));
    }

    /** The intent that a tap on the status bar notification of received messages opens. */
    public static Intent notificationIntent(ArrayList<IMMessage> messages) {
        return new Intent(context, options.statusBarNotificationConfig.notificationEntrance)
                .putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT", messages);
    }
}
