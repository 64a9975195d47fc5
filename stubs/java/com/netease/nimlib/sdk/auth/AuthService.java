/* Stand-in for the IM SDK and its cloud (not served): it keeps what the app tells it so that a run can see it. */
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.InvocationFuture;

/** Signs in any account that comes with a token and an app key; the cloud's own checks are not here. */
public class AuthService {
    private LoginInfo loggedIn;

    public InvocationFuture<LoginInfo> login(LoginInfo info) {
        return callback -> {
            if (isEmpty(info.getAccount()) || isEmpty(info.getToken()) || isEmpty(info.getAppKey())) {
                callback.onFailed(400);
            } else {
                loggedIn = info;
                callback.onSuccess(info);
            }
        };
    }

    public void logout() {
        loggedIn = null;
    }

    public LoginInfo getLoggedIn() {
        return loggedIn;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
