/*
 * Stand-in for CameraX's AspectRatio (androidx.camera.core, 1.0.0-alpha06 API), which is not
 * served at that version. Only the two ratios the app picks from.
 */
package androidx.camera.core;

public enum AspectRatio {
    RATIO_4_3,
    RATIO_16_9
}
