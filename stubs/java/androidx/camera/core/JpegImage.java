/*
 * Part of the CameraX stand-in (androidx.camera.core), not a library class: the
 * android.media.Image that FakeCameraDevice captures. Like a camera JPEG capture it has format
 * ImageFormat.JPEG and one plane holding the compressed bytes (row and pixel stride 0).
 */
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.media.Image;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

final class JpegImage extends Image {
    private final int width;
    private final int height;
    private final long timestamp;
    private final Plane[] planes;

    JpegImage(Bitmap bitmap) {
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        timestamp = System.nanoTime();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        ByteBuffer buffer = ByteBuffer.wrap(out.toByteArray());
        planes = new Plane[]{new Plane() {
            @Override
            public int getRowStride() {
                return 0;
            }

            @Override
            public int getPixelStride() {
                return 0;
            }

            @Override
            public ByteBuffer getBuffer() {
                return buffer;
            }
        }};
    }

    @Override
    public int getFormat() {
        return ImageFormat.JPEG;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    // Abstract (hidden) in android.media.Image, so a subclass must give them.
    public int getTransform() {
        return 0;
    }

    public int getScalingMode() {
        return 0;
    }

    @Override
    public Plane[] getPlanes() {
        return planes;
    }

    @Override
    public void close() {
    }
}
