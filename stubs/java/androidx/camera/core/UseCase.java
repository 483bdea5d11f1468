/*
 * Stand-in for CameraX's UseCase (androidx.camera.core, 1.0.0-alpha06 API), which is not served
 * at that version: the common type of Preview and ImageCapture that CameraX.bindToLifecycle
 * takes. onBind is this stand-in's own hook, called when the use case is bound.
 */
package androidx.camera.core;

public abstract class UseCase {

    void onBind() {
    }
}
