/*
 * Ends a capture whose text recognition failed in the same way as a capture error: the scan
 * effects stop and the caller gets an empty string.
 */
package com.eltefen.codebhak.activities;

import com.google.android.gms.tasks.OnFailureListener;

final class FailureListener implements OnFailureListener {
    final CaptureCallback captureCallback;

    FailureListener(CaptureCallback captureCallbackLocal) {
        captureCallback = captureCallbackLocal;
    }

    @Override
    public final void onFailure(Exception e) {
        captureCallback.activity.stopScanning(captureCallback.animation);
        captureCallback.activity.returnResult("");
    }
}
