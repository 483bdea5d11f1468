/*
 * Stand-in for CameraX's PreviewConfig (androidx.camera.core, 1.0.0-alpha06 API), which is not
 * served at that version. The camera stand-in (FakeCameraDevice)
 * has one lens and gives its picture as it is, so the settings are taken and not kept.
 */
package androidx.camera.core;

public final class PreviewConfig {

    public static final class Builder {

        public Builder setLensFacing(CameraX.LensFacing lensFacing) {
            return this;
        }

        public Builder setTargetAspectRatio(AspectRatio aspectRatio) {
            return this;
        }

        public Builder setTargetRotation(int rotation) {
            return this;
        }

        public PreviewConfig build() {
            return new PreviewConfig();
        }
    }
}
