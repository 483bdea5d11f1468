/*
 * Stand-in for CameraX's ImageCaptureConfig (androidx.camera.core, 1.0.0-alpha06 API), which is
 * not served at that version: holds the settings the app gives an ImageCapture.
 */
package androidx.camera.core;

public final class ImageCaptureConfig {
    final CameraX.LensFacing lensFacing;
    final ImageCapture.CaptureMode captureMode;
    final AspectRatio targetAspectRatio;
    final int targetRotation;

    private ImageCaptureConfig(Builder builder) {
        lensFacing = builder.lensFacing;
        captureMode = builder.captureMode;
        targetAspectRatio = builder.targetAspectRatio;
        targetRotation = builder.targetRotation;
    }

    public static final class Builder {
        private CameraX.LensFacing lensFacing = CameraX.LensFacing.BACK;
        private ImageCapture.CaptureMode captureMode = ImageCapture.CaptureMode.MIN_LATENCY;
        private AspectRatio targetAspectRatio = AspectRatio.RATIO_4_3;
        private int targetRotation;

        public Builder setLensFacing(CameraX.LensFacing lensFacing) {
            this.lensFacing = lensFacing;
            return this;
        }

        public Builder setCaptureMode(ImageCapture.CaptureMode captureMode) {
            this.captureMode = captureMode;
            return this;
        }

        public Builder setTargetAspectRatio(AspectRatio aspectRatio) {
            this.targetAspectRatio = aspectRatio;
            return this;
        }

        public Builder setTargetRotation(int rotation) {
            this.targetRotation = rotation;
            return this;
        }

        public ImageCaptureConfig build() {
            return new ImageCaptureConfig(this);
        }
    }
}
