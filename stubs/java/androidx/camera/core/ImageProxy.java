/*
 * Stand-in for CameraX's ImageProxy (androidx.camera.core, 1.0.0-alpha06 API), which is not served
 * at that version: a captured image handed to OnImageCapturedListener, wrapping an
 * android.media.Image.
 */
package androidx.camera.core;

import android.media.Image;

public interface ImageProxy {

    Image getImage();

    void close();
}
