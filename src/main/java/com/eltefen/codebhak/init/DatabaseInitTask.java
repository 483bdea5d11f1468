/*
 * Checks, verifies and downloads the fixed list of database files in DatabaseConfig.fileNames as
 * an AsyncTask, and reports each outcome through abstract callbacks. onPreExecute can end the task
 * early when the saved copy count matches the file count and the files exist. doInBackground
 * checks the network type, fetches the server map once to fill DatabaseConfig's static base URLs,
 * and reads each file's remote size. onPostExecute dispatches the result. onResumeDonwnload
 * compares local lengths with those sizes and deletes mismatches. onStartDownload, which this
 * class never calls itself, downloads the remaining files while ConnectivityHelper watches for
 * stalled progress.
 */
package com.eltefen.codebhak.init;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.util.Log;

import com.eltefen.codebhak.data.DatabaseConfig;

import app.core.MessageType;
import app.core.main.settings.Settings;

import app.network.http.request.ErrorCallback;
import app.network.http.request.FontDownloader;
import app.network.http.request.ResultCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DatabaseInitTask extends AsyncTask<Void, String, MessageType> {

    public enum DownloadMode {
        MODE_CONNECTION_ERROR,
        MODE_CONNECTION_MOBILE,
        MODE_INSTALL_STORAGE,
        MODE_DESTROY, MODE_COMPLATE, MODE_IN_PROCESS, MODE_FORCE_START,
        MODE_UPDATE, MODE_READY
    }

    /**
     * Static so that reInit can cancel the previously started task before it starts a new one.
     */
    public static InitTask runningTask;
    public Activity activity;
    /**
     * null makes doInBackground call onSetInstallStorage(null, totalSize); an empty string makes
     * it return CHOOSE_STORAGE instead.
     */
    public String installDirectory;
    public String languageFolder;
    public boolean allowMobile;
    public boolean cancelled;
    /**
     * Read only in the download listener, where MODE_CONNECTION_ERROR suppresses a repeated error
     * callback; nothing in this class assigns it.
     */
    public DownloadMode mode;
    private List<FileEntry> fileEntries;
    /**
     * Count of files known to be complete. It is loaded from the copyCount preference, reset
     * during verification, incremented per finished download, and compared with fileNames.length.
     */
    private int copiedCount;
    /**
     * Static, so every download in the process shares one throttle for progress-bar updates.
     */
    private static int progressCounter;
    private float savedAppVersion, currentAppVersion;
    private SharedPreferences countPrefs;
    private SharedPreferences appPrefs;
    /**
     * Sum of the remote content lengths; a length reported as -1 (unknown) is added as it is.
     */
    private Long totalSize = 0L;
    /**
     * Timer period in ms for ConnectivityHelper.startTimer; 10000 means a stall check every 10
     * seconds.
     */
    public int timerPeriod = 10000; // will be used by ConnectivityHelper class

    private boolean fontLoaded = false;

    public DatabaseInitTask(Activity activity, boolean alowMobile) throws PackageManager.NameNotFoundException {
        initialize(activity, alowMobile);
    }

    /**
     * Starts a FontDownloader that targets font.ttf in the app's data directory; both callbacks
     * passed to it are empty.
     */
    private void downloadFont(String url) {
        final String targetPath = activity.getApplicationInfo().dataDir + "/font.ttf";
        new FontDownloader(
                url,
                targetPath,
                new ResultCallback<byte[]>() {
                },
                new ErrorCallback() {}
        );
    }

    /**
     * The activity must be set before loadCopyCount and loadVersions, because both open
     * SharedPreferences through it.
     */
    private void initialize(Activity activity, boolean alowMobile) throws PackageManager.NameNotFoundException {
        // *** get apk version ****
        PackageInfo pkgInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        String version = pkgInfo.versionName;
        // read all the requirinment's
        setActivity(activity);
        setAllowMobile(alowMobile);
        initLocale();
        loadCopyCount();
        loadVersions(version);
        cancelled = false;
    }

    private void setActivity(Activity activity) {
        this.activity = activity;
    }

    private void loadVersions(String version) {
        appPrefs = activity.getSharedPreferences("preferences_app_key", Context.MODE_PRIVATE);
        savedAppVersion = appPrefs.getFloat("preferences_app_version", 1);
        // versionName must parse as a float such as "2.0"; a name like "2.0.1" throws
        // NumberFormatException. The saved version defaults to 1 when none has been stored.
        currentAppVersion = Float.parseFloat(version);
    }

    private void loadCopyCount() {
        countPrefs = activity.getSharedPreferences("detaileFileCount", Context.MODE_PRIVATE);
        copiedCount = countPrefs.getInt("copyCount", 0);
    }

    private void initLocale() {
        languageFolder = DatabaseConfig.defaultLanguage;
    }

    private void setAllowMobile(boolean allowMobile) {
        this.allowMobile = allowMobile;
    }

    public void deleteFiles(File file) {
        if (file.exists()) {
            // Removes the path recursively with the rm command and blocks until that process
            // exits; a missing path is skipped.
            String[] deleteCmd = {"rm", "-r", file.getPath()};
            Runtime runtime = Runtime.getRuntime();
            try {
                runtime.exec(deleteCmd).waitFor();
            } catch (IOException | InterruptedException e) {
            }
        }
        Log.w("InitDatabase", file + " file was deleted succefuly ");
    }

    public abstract void onConnectionError();
    public abstract void onReadyDownload(ArrayList<String> filesList);
    public abstract void onDownloadComplete();
    public abstract void onUpdateProgressBar(Long totalCopied, Long totalSize, Long sizeOfCopied, String fileName);
    public abstract void onSetInstallStorage(String dir, Long fullSize);
    public abstract void onForceStart(ArrayList<String> filesList);
    public abstract void onApplicationVersionUpdated(List<File> fileList);
    public abstract void onConnectionMobile();
    public abstract void onTaskDestroyWithoutChecking(int count);

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Lets onPostExecute return early if it runs after a cancel.
        cancelled = true;
    }

    @Override
    protected MessageType doInBackground(Void... voids) {
        fileEntries = new ArrayList<>();
        MessageType message = MessageType.CONNECTION_ERROR;
        for (String name : DatabaseConfig.fileNames) {
            try {
                // Re-checked for every file: no connected network returns CONNECTION_ERROR, and a
                // non-Wi-Fi network without allowMobile returns CONNECTION_MOBILE before any size
                // is read.
                if (ConnectivityHelper.isConnected(activity.getApplicationContext())) {
                    message = MessageType.CONNECTION_SUCCESS;
                } else {
                    return MessageType.CONNECTION_ERROR;
                }
                if (!ConnectivityHelper.isConnectedWifi(activity.getApplicationContext())) {
                    if (!allowMobile)
                        return MessageType.CONNECTION_MOBILE;
                }

                // Runs only while both static base URLs are null, so the first file fetches the
                // map and later files, and later tasks in the same process, reuse it.
                if (!languageFolder.isEmpty() && DatabaseConfig.mainBaseUrl == null &&
                        DatabaseConfig.baseUrl == null) {
                    URL getMapUrl = new URL(Settings.sharedInstance().serverUrl + "/getMap/" + activity.getPackageName());
                    // A backupMode of "yes" sends the map request to backupServerUrl instead.
                    if (Settings.sharedInstance().backupMode.equals("yes")) {
                        getMapUrl = new URL(Settings.sharedInstance().backupServerUrl + "/getMap/" + activity.getPackageName());
                    }
                    URLConnection conn = getMapUrl.openConnection();
                    conn.setDoOutput(true);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line).append("\n");
                    }
                    reader.close();
                    String responseString = sb.toString();
                    JSONObject jsonObject = new JSONObject(responseString);
                    String mapUrl = jsonObject.getString("mapMain");
                    // The main database always comes from the en-en folder under mapMain, and the
                    // other files come from the language folder under mapAnother.
                    DatabaseConfig.mainBaseUrl = mapUrl + File.separator + "en-en";
                    mapUrl = jsonObject.getString("mapAnother");
                    DatabaseConfig.baseUrl = mapUrl + File.separator + languageFolder;
                    // download the font
                    mapUrl = jsonObject.getString("mapFont");
                    if (!mapUrl.isEmpty() && !fontLoaded) {
                        downloadFont(mapUrl);
                    }
                }

                // The file name is appended to the base URL with no separator added.
                URL fileUrl = new URL(DatabaseConfig.baseUrl + name);
                if (DatabaseConfig.isMainDatabase(name)) {
                    fileUrl = new URL(DatabaseConfig.mainBaseUrl + name);
                }

                URLConnection fileConection = fileUrl.openConnection();
                Log.w("InitDatabase", "connection is opened");
                fileConection.connect();
                Log.w("InitDatabase", "connected");
                // this will be useful so that you can show a typical 0-100% progress bar
                int filesize = fileConection.getContentLength();
                if (fileConection instanceof HttpURLConnection)
                    ((HttpURLConnection) fileConection).disconnect();
                fileEntries.add(new FileEntry(name, filesize));
                totalSize += filesize;
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return MessageType.CONNECTION_ERROR;
            } catch (IOException e) {
                e.printStackTrace();
                return MessageType.CONNECTION_ERROR;
            } catch (NetworkOnMainThreadException e) {
                e.printStackTrace();
                return MessageType.CONNECTION_ERROR;
            } catch (JSONException e) {
                e.printStackTrace();
                return MessageType.CONNECTION_ERROR;
            } catch (Exception e) {
                e.printStackTrace();
                return MessageType.CONNECTION_ERROR;
            }
        }

        // With no directory, onSetInstallStorage runs here on the background thread. An empty
        // directory returns CHOOSE_STORAGE, which onPostExecute passes to onSetInstallStorage on
        // the main thread.
        if (installDirectory == null) {
            onSetInstallStorage(null, totalSize);
        } else {
            if (installDirectory.equals("")) {
                return MessageType.CHOOSE_STORAGE;
            }
        }
        return message;
    }

    @Override
    protected void onPostExecute(MessageType result) {
        super.onPostExecute(result);

        if (cancelled) {
            return;
        }

        // The current version is stored before dispatch, even after an error, so the next
        // onPreExecute compares against it.
        appPrefs.edit().putFloat("preferences_app_version", getCurrentAppVersion()).apply();
        switch (result) {
            case CHOOSE_STORAGE:
                onSetInstallStorage(installDirectory, totalSize);
                break;
            case CONNECTION_ERROR:
                onConnectionError();
                break;
            // With allowMobile true there is no break, so the case falls through to
            // CONNECTION_SUCCESS and resumes the download.
            case CONNECTION_MOBILE:
                if (!allowMobile) {
                    onConnectionMobile();
                    break;
                }
            case CONNECTION_SUCCESS:
                onResumeDonwnload();
                break;
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.d("InitDatabase", "The checking process already have started");
        // The directory is created ahead of time so downloads can write into it.
        if (installDirectory != null) {
            File installed = new File(installDirectory);
            if (!installed.exists()) {
                installed.mkdirs();
            }
        }

        // The skip check runs only when the stored count equals the number of files, for example 3
        // of 3.
        if (copiedCount != DatabaseConfig.fileNames.length) return;
        List<File> fileList = new ArrayList<>();
        for (String name : DatabaseConfig.fileNames) {
            // The main database lives under en-en and every other file under languageFolder, the
            // same layout that onResumeDonwnload and onStartDownload use.
            File file = new File(installDirectory + File.separator + languageFolder + name);
            if (DatabaseConfig.isMainDatabase(name))
                file = new File(installDirectory + File.separator + "en-en" + name);

            if (file.exists()) {
                fileList.add(file);
                // Reached once as many existing files as copiedCount have been found, which here
                // means all of them.
                if (fileList.size() == copiedCount) {
                    // a saved version above 1.9 skips the installed dictionary check
                    if (getSavedAppVersion() > 1.9) {
                        onTaskDestroyWithoutChecking(copiedCount);
                        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so no
                        // result callback follows.
                        cancel(true);
                        break;
                    }
                    // The files exist but the saved version is 1.9 or lower, so the subclass is
                    // told and the task goes on into doInBackground.
                    onApplicationVersionUpdated(fileList);
                    break;
                }
            }
        }
    }

    public Float getCurrentAppVersion() {
        return currentAppVersion;
    }

    public Float getSavedAppVersion() {
        return savedAppVersion;
    }

    public SharedPreferences getPrefCopyCount() {
        return countPrefs;
    }

    /**
     * Example: a server size of 1000 and a local length of 1000 count as verified and add 1000 to
     * downloadedSize. A local length of 600 deletes the file and lists it again for download.
     */
    protected void onResumeDonwnload() {
        Long downloadedSize = 0L;
        ArrayList<String> fileVerifiedList = new ArrayList<>();
        ArrayList<String> fileExistLefted = new ArrayList<>();
        for (FileEntry entry : fileEntries) {
            File file = new File(installDirectory + File.separator + languageFolder + entry.getName());
            if (DatabaseConfig.isMainDatabase(entry.getName())) {
                file = new File(installDirectory + File.separator + "en-en" + entry.getName());
            }

            String message;
            if (file.exists()) {
                Log.d("InitDatabase", "File name: " + file.getName());
                Log.d("InitDatabase", "File length: " + String.valueOf(file.length()));
                message = "Server file size: " + String.valueOf(entry.getSize());
            } else {
                message = "File not found........";
            }
            Log.d("InitDatabase", message);

            if (file.exists()) {
                if (file.length() == entry.getSize()) {
                    fileVerifiedList.add(entry.getName());
                    downloadedSize += entry.getSize();
                } else {
                    deleteFiles(file);
                    fileExistLefted.add(entry.getName());
                }
            } else {
                fileExistLefted.add(entry.getName());
            }
            Log.d("InitDatabase", "Databse name: " + entry.getName() + ", Database size: " + entry.getSize() + ", Full size: " + totalSize);
        }

        // Later download callbacks build on these stored values: finished increments copyCount,
        // and progress reads downloadedSize.
        countPrefs.edit().putInt("copyCount", fileVerifiedList.size())
                .putLong("downloadedSize", downloadedSize).apply();
        copiedCount = fileVerifiedList.size();
        Log.d("InitDatabase", "lefted  Database count : " + fileExistLefted.size());
        Log.d("InitDatabase", "existed Database count : " + fileVerifiedList.size());
        // Any missing file goes to onReadyDownload; when every file is verified, onForceStart
        // receives the empty list.
        if (fileExistLefted.size() > 0) {
            onReadyDownload(fileExistLefted);
        } else {
            onForceStart(fileExistLefted);
        }
    }

    /**
     * Replaces the static runningTask with a new InitTask built from this task's activity, install
     * directory and mobile setting, then starts it.
     */
    public void reInit() {
        if (runningTask != null)
            runningTask.cancel(true);
        try {
            runningTask = new InitTask(activity, installDirectory, allowMobile);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        runningTask.execute();
    }

    /**
     * Calls execute for each name in turn without waiting. Each pass asks for the progress timer,
     * which starts only on the first call while it runs, and replaces the connection listener with
     * an equal one.
     */
    protected void onStartDownload(ArrayList<String> filesList) {
        for (String name : filesList) {
            String fileUrl = DatabaseConfig.baseUrl + name;
            String downloadPath = installDirectory + "/" + languageFolder + name;

            if (DatabaseConfig.isMainDatabase(name)) {
                fileUrl = DatabaseConfig.mainBaseUrl + name;
                downloadPath = installDirectory + "/" + "en-en" + name;
            }

            // false selects stall detection, driven by the lastProgress values written below.
            ConnectivityHelper.startTimer(timerPeriod, activity, false);
            ConnectivityHelper.setOnInternetConnectionListener(new ConnectivityHelper.ConnectionListener() {
                @Override
                public void onInternetConnection(boolean connected) {
                    // An error is reported only when the check fails and mode is not already
                    // MODE_CONNECTION_ERROR.
                    if (!connected && mode != DownloadMode.MODE_CONNECTION_ERROR) {
                        onConnectionError();
                        Log.d("InitDatabase", "Error downloading file");
                    }
                }
            });

            FileDownloader downloader = new FileDownloader();
            downloader.setDownloadPath(downloadPath);
            downloader.setDownloadUrl(fileUrl);
            downloader.setProgressListener(new FileDownloader.DownloadListener() {
                @Override
                public void finished() {
                    // The pre-increment stores the new count. Once it reaches the number of files,
                    // for example 2 verified plus 1 finished out of 3, the task reports completion
                    // and stops the timer.
                    countPrefs.edit().putInt("copyCount", ++copiedCount).apply();

                    Log.d("InitDatabase", "File upload complete, download count: " + copiedCount);
                    if (copiedCount == DatabaseConfig.fileNames.length) {
                        onDownloadComplete();
                        ConnectivityHelper.stopTimer();
                    }
                }

                @Override
                public void progress(final long progress, final long size) {
                    // Feeds the stall check in ConnectivityHelper's progress task.
                    ConnectivityHelper.lastProgress = progress;

                    // update the progress bar only after more than 50 callbacks
                    progressCounter++;
                    // Posts an update once the counter passes 50. The counter resets only inside
                    // the posted runnable, so callbacks that arrive before it runs post again.
                    if (progressCounter > 50) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                String currentDatabaseName = "";
                                // Finds the entry whose name matches the captured file name and
                                // reports the progress with totalSize and the downloadedSize saved
                                // during verification.
                                for (int index = 0; index < fileEntries.size(); index++) {
                                    if (fileEntries.get(index).getName().equals(name)) {
                                        currentDatabaseName = fileEntries.get(index).getName();
                                        Long savedSize = countPrefs.getLong("downloadedSize", 0L);
                                        onUpdateProgressBar(progress, totalSize, savedSize, currentDatabaseName);
                                    }
                                }
                                progressCounter = 0;
                            }
                        });
                    }
                }
            });
            downloader.execute();
        }
    }
}
