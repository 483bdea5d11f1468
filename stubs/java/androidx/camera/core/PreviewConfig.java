/*
 * Stand-in for CameraX's PreviewConfig (androidx.camera.core, 1.0.0-alpha06 API), which is not
 * served at that version: holds the settings the app gives a Preview.
 */
package androidx.camera.core;

public final class PreviewConfig {
    final CameraX.LensFacing lensFacing;
    final AspectRatio targetAspectRatio;
    final int targetRotation;

    private PreviewConfig(Builder builder) {
        lensFacing = builder.lensFacing;
        targetAspectRatio = builder.targetAspectRatio;
        targetRotation = builder.targetRotation;
    }

    public static final class Builder {
        private CameraX.LensFacing lensFacing = CameraX.LensFacing.BACK;
        private AspectRatio targetAspectRatio = AspectRatio.RATIO_4_3;
        private int targetRotation;

        public Builder setLensFacing(CameraX.LensFacing lensFacing) {
            this.lensFacing = lensFacing;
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

        public PreviewConfig build() {
            return new PreviewConfig(this);
        }
    }
}
