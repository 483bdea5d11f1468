package com.eltefen.codebhak.activities;

import android.media.Image;
import android.view.animation.TranslateAnimation;

import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageProxy;

import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.text.FirebaseVisionTextRecognizer;

public final class CaptureCallback extends ImageCapture.OnImageCapturedListener {
    final TranslateAnimation animation;
    final CameraPreviewActivity21 activity;

    /**
     * Converts degrees to the 0 to 3 rotation constants used by FirebaseVisionImage, for example
     * 180 gives 2. Any other value throws.
     */
    private final int toRotationValue(int rotation) {
        try {
            if (rotation == 0) {
                return 0;
            } else if (rotation == 90) {
                return 1;
            } else if (rotation == 180) {
                return 2;
            } else if (rotation != 270) {
                throw new Exception("Rotation must be 0, 90, 180, or 270.");
            } else {
                return 3;
            }
        } catch (Throwable thrown) {
            // Sends the exception on unchecked, so a bad angle escapes onCaptureSuccess as is.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void onCaptureSuccess(ImageProxy image,int rotation) {
        Image mediaImage = image.getImage();
        int imageRotation = toRotationValue(rotation);
        // The image is closed as soon as its frame is copied, so the camera gets its buffer back;
        // without a media image the capture ends as a capture error does.
        if (mediaImage != null) {
            FirebaseVisionImage firebaseVisionImage = FirebaseVisionImage.fromMediaImage(mediaImage, imageRotation);
            image.close();
            FirebaseVision instance = FirebaseVision.getInstance();
            FirebaseVisionTextRecognizer onDeviceTextRecognizer = instance.getOnDeviceTextRecognizer();
            onDeviceTextRecognizer.processImage(firebaseVisionImage).addOnSuccessListener(new TextSuccessListener(this))
                    .addOnFailureListener(new FailureListener(this));
        } else {
            image.close();
            onError(ImageCapture.ImageCaptureError.UNKNOWN_ERROR, "The captured image has no media image", null);
        }
    }

    @Override
    public void onError(ImageCapture.ImageCaptureError imageCaptureError,String message,Throwable e)  {
        // A capture error returns an empty string, so the caller cannot tell it apart from a photo
        // with no text. It arrives on the capture executor, so the views are touched on the main
        // thread.
        this.activity.runOnUiThread(() -> {
            this.activity.stopScanning(this.animation);
            this.activity.returnResult("");
        });
    }

    CaptureCallback(CameraPreviewActivity21 cameraPreviewActivity, TranslateAnimation translateAnimation) {
        super();
        this.activity = cameraPreviewActivity;
        this.animation = translateAnimation;
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased at runtime, so the original Throwable is thrown unwrapped.
        throw (T) thrown;
    }
}
