/*
 * Stand-in for Firebase ML Kit's on-device FirebaseVisionTextRecognizer
 * (com.google.firebase.ml.vision.text), which needs Google's on-device model. It does the real
 * work with Debian's tesseract-ocr: on a background thread the picture is written as a PNG to a
 * temporary file and read with `tesseract <png> stdout` (English); its output, trimmed, is the
 * text. The Task fails when the picture cannot be written or tesseract cannot be run or exits
 * with an error. Listeners added without an executor run on the main thread.
 */
package com.google.firebase.ml.vision.text;

import android.graphics.Bitmap;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Unlike the library's, this recognizer has no close(); its single daemon thread is static, so
 * every recognizer queues on it.
 */
public class FirebaseVisionTextRecognizer {
    private static final Executor executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "text-recognizer");
        thread.setDaemon(true);
        return thread;
    });

    public Task<FirebaseVisionText> processImage(FirebaseVisionImage image) {
        return Tasks.call(executor, () -> new FirebaseVisionText(recognize(image.getBitmap())));
    }

    private static String recognize(Bitmap bitmap) throws IOException, InterruptedException {
        File png = File.createTempFile("text-recognition", ".png");
        try {
            try (FileOutputStream out = new FileOutputStream(png)) {
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    throw new IOException("Could not write the picture as PNG");
                }
            }
            Process process = new ProcessBuilder("tesseract", png.getPath(), "stdout")
                    .redirectError(ProcessBuilder.Redirect.DISCARD)
                    .start();
            String text = new String(process.getInputStream().readAllBytes(),
                    StandardCharsets.UTF_8);
            int exitCode = process.waitFor();
            if (exitCode != 0) {
                throw new IOException("tesseract exited with code " + exitCode);
            }
            return text.trim();
        } finally {
            png.delete();
        }
    }
}
