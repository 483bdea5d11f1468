/*
 * Stand-in for CameraX's ImageCapture (androidx.camera.core, 1.0.0-alpha06 API), which is not
 * served at that version. takePicture takes the current frame of FakeCameraDevice (the picture a
 * test or host gave it) as a JPEG image and delivers it on the given executor with rotation 0
 * (the frame is upright); with no frame it reports an error instead.
 */
package androidx.camera.core;

import android.media.Image;

import java.util.concurrent.Executor;

public class ImageCapture extends UseCase {

    public enum CaptureMode {
        MIN_LATENCY
    }

    public enum ImageCaptureError {
        UNKNOWN_ERROR
    }

    public abstract static class OnImageCapturedListener {

        public abstract void onCaptureSuccess(ImageProxy image, int rotationDegrees);

        public abstract void onError(ImageCaptureError imageCaptureError, String message,
                Throwable cause);
    }

    private final ImageCaptureConfig config;
    private FlashMode flashMode = FlashMode.OFF;

    public ImageCapture(ImageCaptureConfig config) {
        this.config = config;
    }

    public FlashMode getFlashMode() {
        return flashMode;
    }

    public void setFlashMode(FlashMode flashMode) {
        this.flashMode = flashMode;
    }

    public void takePicture(Executor executor, OnImageCapturedListener listener) {
        executor.execute(() -> {
            Image image = FakeCameraDevice.capture();
            if (image == null) {
                listener.onError(ImageCaptureError.UNKNOWN_ERROR, "The camera has no frame", null);
                return;
            }
            listener.onCaptureSuccess(new ImageProxy() {
                @Override
                public Image getImage() {
                    return image;
                }

                @Override
                public void close() {
                    image.close();
                }
            }, 0);
        });
    }
}
