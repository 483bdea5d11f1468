/*
 * Part of the CameraX stand-in (androidx.camera.core), not a library class: the camera device
 * behind ImageCapture. Its frames come from a picture given to it with setFrame (by a test, or
 * by whoever plays the camera); each capture encodes the current picture as a JPEG image, the
 * format CameraX's ImageCapture delivers.
 */
package androidx.camera.core;

import android.graphics.Bitmap;
import android.media.Image;

public final class FakeCameraDevice {
    private static volatile Bitmap frame;

    private FakeCameraDevice() {
    }

    /** Sets the picture the camera sees; null leaves it with nothing to capture. */
    public static void setFrame(Bitmap bitmap) {
        frame = bitmap;
    }

    static Image capture() {
        Bitmap current = frame;
        if (current == null) {
            return null;
        }
        return new JpegImage(current);
    }
}
