/*
 * Turns each progress report from a ProgressResponseBody download into a StartCallback
 * progressUpdate call, casting the long byte counts read and total to int.
 */
package com.raldabex;

import com.facebook.react.modules.network.ProgressListener;

class BundleProgressListener implements ProgressListener {
    final BundleManager bundleManager;
    final BundleManager.StartCallback callback;
    BundleProgressListener(BundleManager bundleManager, BundleManager.StartCallback callback) {
        this.bundleManager = bundleManager;
        this.callback = callback;
    }

    @Override
    public void onProgress(long bytesRead, long contentLength, boolean done) {
        callback.progressUpdate((int) bytesRead, (int) contentLength);
    }
}
