/*
 * Copies one URL into one local file on an AsyncTask worker thread and reports the running byte
 * count to a DownloadListener after every chunk. finished is called on the UI thread only when the
 * whole copy succeeds. Set the path, URL and listener before execute, because doInBackground uses
 * all three without checking them for null.
 */
package com.eltefen.codebhak.init;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class FileDownloader extends AsyncTask<Void, Void, Boolean> {

    public interface DownloadListener {
        void finished();
        void progress(long progress, long size);
    }

    private String downloadPath;
    private String downloadUrl;
    private DownloadListener listener;

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setProgressListener(DownloadListener listener) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        File file = new File(downloadPath);
        // Creates any missing parent directories so that FileOutputStream can create the file
        // itself.
        file.getParentFile().mkdirs();
        try {
            URLConnection connection = new URL(downloadUrl).openConnection();
            connection.connect();
            // URLConnection reports -1 when the server sends no length, so progress can receive a
            // size of -1.
            long size = connection.getContentLength();
            try (InputStream input = connection.getInputStream();
                 OutputStream output = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long total = 0;
                int count;
                // read returns -1 at the end of the stream, and each chunk of up to 8192 bytes is
                // written before it is counted.
                while ((count = input.read(buffer)) != -1) {
                    output.write(buffer, 0, count);
                    total += count;
                    // This runs on the worker thread, not the UI thread, so the listener must not
                    // touch views directly.
                    listener.progress(total, size);
                }
            }
            return true;
        } catch (IOException e) {
            Log.w("FileDownloader", "Downloading " + downloadUrl + " failed", e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean complete) {
        // finished fires only for true, which is the value returned after the streams have closed
        // without an exception.
        if (complete) {
            listener.finished();
        }
    }
}
