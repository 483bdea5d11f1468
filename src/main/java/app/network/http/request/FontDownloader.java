/*
 * Fetches everything at a URL into memory, writes the bytes to the target file, then passes the
 * same bytes to the result callback. Any IOException from opening, reading or writing goes to the
 * error callback, and the result callback is then not called.
 */
package app.network.http.request;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads the font on construction, on the calling thread: its caller runs it from a
 * background thread (DatabaseInitTask.doInBackground).
 */
public class FontDownloader {

    public FontDownloader(String url, String targetPath, ResultCallback<byte[]> result, ErrorCallback error) {
        byte[] bytes;
        try (InputStream input = new URL(url).openStream()) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int count;
            while ((count = input.read(chunk)) != -1) {
                buffer.write(chunk, 0, count);
            }
            bytes = buffer.toByteArray();
            try (OutputStream output = new FileOutputStream(targetPath)) {
                output.write(bytes);
            }
        } catch (IOException e) {
            error.onError(e);
            return;
        }
        // Sits outside the try, so an exception thrown by the result callback is not passed to the
        // error callback.
        result.onResult(bytes);
    }
}
