/* Stand-in for the IM SDK and its cloud (not served): it keeps what the app tells it so that a run can see it. */
package com.netease.nimlib.sdk;

public interface InvocationFuture<T> {
    void setCallback(RequestCallback<T> callback);
}
