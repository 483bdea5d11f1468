/*
 * Drives the dictionary install for an activity by answering DatabaseInitTask's callbacks: each
 * callback sets the inherited mode, shows a toast or a horizontal progress dialog, or chooses and
 * stores an install directory. Every end state goes through ready: download complete, forced
 * start, a task destroyed without checking, and an application version update. ready dismisses the
 * dialog and calls MainActivity.onDictionaryReady, so the activity must be a MainActivity.
 * Download progress is summed across files in copiedByFile.
 */
package com.eltefen.codebhak.init;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.eltefen.codebhak.activities.MainActivity;

import app.core.MessageType;
import app.core.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InitTask extends DatabaseInitTask {

    private ProgressDialog progressDialog;
    // bytes downloaded so far in this run, per file
    private Map<String, Long> copiedByFile = new HashMap<>();

    public InitTask(Activity activity, String installDirectory, boolean allowMobile) throws PackageManager.NameNotFoundException {
        super(activity, allowMobile);
        // The inherited installDirectory is replaced later if onSetInstallStorage runs.
        this.installDirectory = installDirectory;
    }

    @Override
    public void onConnectionError() {
        mode = DownloadMode.MODE_CONNECTION_ERROR;
        // Posts the toast to the UI thread, so this callback may arrive on a worker thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, MessageType.CONNECTION_ERROR.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onConnectionMobile() {
        mode = DownloadMode.MODE_CONNECTION_MOBILE;
        // Unlike the connection-error case, the toast is shown directly, so this callback must
        // come on the UI thread.
        Toast.makeText(activity, MessageType.CONNECTION_MOBILE.getMessage(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onReadyDownload(ArrayList<String> filesList) {
        mode = DownloadMode.MODE_IN_PROCESS;
        progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage(MessageType.CONNECTION_SUCCESS.getMessage());
        // With a maximum of 100, the value passed to setProgress is a percentage.
        progressDialog.setMax(100);
        progressDialog.show();
        // The dialog is created before the download starts, so onUpdateProgressBar finds
        // progressDialog non-null.
        onStartDownload(filesList);
    }

    @Override
    public void onUpdateProgressBar(Long totalCopied, Long totalSize, Long sizeOfCopied, String fileName) {
        // Storing the file's running total replaces its earlier value, so each file is counted
        // once. Example: sizeOfCopied 10, files at 20 and 30, and totalSize 120 give
        // (10+20+30)*100/120 = 50.
        copiedByFile.put(fileName, totalCopied);
        long copied = sizeOfCopied;
        for (Long size : copiedByFile.values()) {
            copied += size;
        }
        // Multiplying before dividing in long arithmetic keeps small fractions from truncating to
        // 0. A totalSize of 0 would throw ArithmeticException.
        progressDialog.setProgress((int) (copied * 100 / totalSize));
    }

    @Override
    public void onDownloadComplete() {
        ready(DownloadMode.MODE_COMPLATE);
    }

    @Override
    public void onForceStart(ArrayList<String> filesList) {
        ready(DownloadMode.MODE_READY);
    }

    @Override
    public void onTaskDestroyWithoutChecking(int count) {
        ready(DownloadMode.MODE_READY);
    }

    @Override
    public void onApplicationVersionUpdated(List<File> fileList) {
        ready(DownloadMode.MODE_READY);
    }

    @Override
    public void onSetInstallStorage(String dir, Long fullSize) {
        File external = activity.getExternalFilesDir(null);
        // External storage is used only when it exists and has more available than fullSize /
        // 1048576. For example, fullSize 209715200 needs more than 200; otherwise the internal
        // files directory is used.
        if (external != null && external.exists()
                && StorageUtils.megabytesAvailable(external) > fullSize / 1048576f) {
            installDirectory = external.getPath() + "/dictionary";
        } else {
            installDirectory = activity.getFilesDir().getPath() + "/dictionary";
        }
        // apply writes the preference asynchronously under the key install_directory.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("install_directory", installDirectory).apply();
        // A null dir skips reInit, so the new directory only takes effect for later work.
        if (dir != null) {
            reInit();
        }
    }

    /**
     * progressDialog is null when no download was started, as on a forced start or a version
     * update, hence the check.
     */
    private void ready(DownloadMode readyMode) {
        mode = readyMode;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        ((MainActivity) activity).onDictionaryReady();
    }
}
