/*
 * Stand-in for CameraX's FlashMode (androidx.camera.core, 1.0.0-alpha06 API), which is not
 * served at that version. Only the two modes the app switches between.
 */
package androidx.camera.core;

public enum FlashMode {
    ON,
    OFF
}
