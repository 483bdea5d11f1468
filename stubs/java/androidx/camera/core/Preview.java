/*
 * Stand-in for CameraX's Preview (androidx.camera.core, 1.0.0-alpha06 API), which is not served at
 * that version. When bound it hands its listener a PreviewOutput with a new SurfaceTexture, as the
 * library does when the camera starts streaming; FakeCameraDevice draws nothing into it.
 */
package androidx.camera.core;

import android.graphics.SurfaceTexture;

public class Preview extends UseCase {

    public interface OnPreviewOutputUpdateListener {
        void onUpdated(PreviewOutput output);
    }

    public static final class PreviewOutput {
        private final SurfaceTexture surfaceTexture;

        PreviewOutput(SurfaceTexture surfaceTexture) {
            this.surfaceTexture = surfaceTexture;
        }

        public SurfaceTexture getSurfaceTexture() {
            return surfaceTexture;
        }
    }

    private final PreviewConfig config;
    private OnPreviewOutputUpdateListener outputUpdateListener;

    public Preview(PreviewConfig config) {
        this.config = config;
    }

    public void setOnPreviewOutputUpdateListener(OnPreviewOutputUpdateListener listener) {
        this.outputUpdateListener = listener;
    }

    @Override
    void onBind() {
        if (outputUpdateListener != null) {
            outputUpdateListener.onUpdated(new PreviewOutput(new SurfaceTexture(0)));
        }
    }
}
