/*
 * Stand-in for CameraX's CameraX (androidx.camera.core, 1.0.0-alpha06 API), which is not served at
 * that version. The camera behind it is FakeCameraDevice, which has nothing to open or close, so
 * binding only hands each use case to that camera (a Preview gets its output surface).
 */
package androidx.camera.core;

import androidx.lifecycle.LifecycleOwner;

public final class CameraX {

    public enum LensFacing {
        BACK
    }

    private CameraX() {
    }

    public static void bindToLifecycle(LifecycleOwner lifecycleOwner, UseCase... useCases) {
        for (UseCase useCase : useCases) {
            useCase.onBind();
        }
    }
}
