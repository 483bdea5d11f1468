/*
 * Handles a successful on-device text recognition: it stops the scan effects and returns the
 * recognized text with its whitespace runs collapsed.
 */
package com.eltefen.codebhak.activities;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.ml.vision.text.FirebaseVisionText;

import kotlin.text.Regex;

final class TextSuccessListener implements OnSuccessListener<FirebaseVisionText> {
    final CaptureCallback captureCallback;

    TextSuccessListener(CaptureCallback captureCallbackLocal) {
        captureCallback = captureCallbackLocal;
    }

    @Override
    public final void onSuccess(FirebaseVisionText firebaseVisionText) {
        captureCallback.activity.stopScanning(captureCallback.animation);
        String text = firebaseVisionText.getText();

        // Any run of two or more whitespace characters, line breaks included, becomes one space,
        // so a blank line between two words turns into a single space while a lone line break
        // stays.
        captureCallback.activity.returnResult(new Regex("([\\s]){2,}").replace(text, " "));
    }

}
