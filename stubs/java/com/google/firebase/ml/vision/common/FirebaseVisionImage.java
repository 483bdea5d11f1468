/*
 * Stand-in for Firebase ML Kit's FirebaseVisionImage (com.google.firebase.ml.vision.common): the
 * picture given to a recognizer, kept as an upright Bitmap. fromMediaImage decodes the image's
 * first plane (a camera JPEG) and turns it by rotation x 90 degrees clockwise
 * (0, 1, 2, 3 for 0, 90, 180, 270), as the library's rotation constants mean.
 */
package com.google.firebase.ml.vision.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.Image;

import java.nio.ByteBuffer;

public class FirebaseVisionImage {
    private final Bitmap bitmap;

    private FirebaseVisionImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static FirebaseVisionImage fromBitmap(Bitmap bitmap) {
        return new FirebaseVisionImage(bitmap);
    }

    public static FirebaseVisionImage fromMediaImage(Image image, int rotation) {
        ByteBuffer buffer = image.getPlanes()[0].getBuffer().duplicate();
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        // The library also takes YUV_420_888 images; here only JPEG decodes, else decoded is null.
        Bitmap decoded = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation * 90);
        return new FirebaseVisionImage(Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(),
                decoded.getHeight(), matrix, true));
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
