/*
 * Reports network state through ConnectivityManager and a test connection to the check URL in
 * Settings. It also runs one static Timer that passes reachability results to one static listener.
 * startTimer picks one of two TimerTasks. The progress task compares the shared lastProgress,
 * which download code writes, with the value seen on the previous tick, and it notifies only when
 * that value has not changed. The connection task notifies on every tick. notifyConnectionListener
 * calls isConnectionExist, which opens a network connection, so the tasks do that work on the
 * Timer's background thread.
 */
package com.eltefen.codebhak.init;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.NetworkOnMainThreadException;
import android.util.Log;

import app.core.main.settings.Settings;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Timer;
import java.util.TimerTask;

public class ConnectivityHelper {
    /**
     * Non-null from startTimer until stopTimer cancels it and sets it back to null; while it is
     * set, startTimer does nothing.
     */
    private static Timer timer;
    /**
     * Latest downloaded byte count, written by the download progress callback and read by the
     * progress task on each tick; it is null until the first report.
     */
    public static Long lastProgress;
    /**
     * Holds whichever task initProgressTimer or initConnectionTimer built most recently; each
     * build replaces it.
     */
    private static TimerTask timerTask;

    /**
     * Only one listener is kept, and each call to setOnInternetConnectionListener replaces the
     * previous one.
     */
    public static ConnectionListener connectionListener;
    //it holds flag for detecting progress
    public static boolean progressStalled;

    public interface ConnectionListener {
        void onInternetConnection(boolean connected);
    }

    public static void setOnInternetConnectionListener(
            ConnectionListener listener) {
        connectionListener = listener;
    }

    public static boolean isALiveTimer() {

        // Reports only whether a Timer object is held, not whether its task is currently running.
        return timer != null;
    }

    public static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The result is null when no network is active; isConnectedWifi handles that case.
        return cm.getActiveNetworkInfo();
    }

    public static boolean isConnectedWifi(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        // True only for a connected network of type TYPE_WIFI, so mobile data or no active network
        // gives false.
        return (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isConnected(Context context) {

        final ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connMgr != null) {
            // Scans every network the manager reports, not only the active one, and returns true
            // at the first one in CONNECTED state; a null manager or a null array gives false.
            NetworkInfo[] infoAvailableNetworks = connMgr.getAllNetworkInfo();
            if (infoAvailableNetworks != null) {
                for (int i = 0; i < infoAvailableNetworks.length; i++) {
                    if (infoAvailableNetworks[i].getState() == NetworkInfo.State.CONNECTED)
                        return true;
                }
            }
        }
        return false;

    }

    /**
     * Returns true only if the check URL from Settings opens and connects and an active network
     * also exists. Any MalformedURLException, IOException or NetworkOnMainThreadException gives
     * false, and Android throws the last one when this runs on the main thread.
     */
    public static boolean isConnectionExist(Context context) {
        Log.d("Connectivity", "Detecting connection... ");
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();
        try {
            URLConnection connection = new URL(Settings.sharedInstance().connectionCheckUrl).openConnection();
            connection.connect();
            // The connection only proves that the host is reachable, so an HTTP connection is
            // dropped right after connecting.
            if (connection instanceof HttpURLConnection)
                ((HttpURLConnection) connection).disconnect();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            Log.d("Connectivity", "no internet access... ");
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("Connectivity", "no internet access... ");
            return false;
        } catch (NetworkOnMainThreadException e) {
            Log.d("Connectivity", "no internet access... ");
            e.printStackTrace();
            return false;
        }

        if (activeNetwork == null) {
            Log.d("Connectivity", "no internet access... ");
            return false;
        } else {
            Log.d("Connectivity", "connected");
            return true;
        }
    }

    public static void initProgressTimer(final Activity activity) {
        timerTask = new TimerTask() {
            // store last value
            private Long lastValue = null;

            public void run() {
                // check progress if it is stop the connection is error
                if (lastValue != null) {
                    // Example: two ticks that both see lastProgress 500. The first tick stores
                    // 500, and the second finds 500 equal to 500 and sets the flag.
                    progressStalled = lastValue.equals(ConnectivityHelper.lastProgress);
                }
                if (lastProgress != null) {
                    lastValue = lastProgress;
                }
                // not sure if activity is still alive
                if (activity == null)
                    return;

                if (activity.isFinishing())
                    return;

                // Only a stalled download leads to the network check and the listener call.
                if (progressStalled) {
                    notifyConnectionListener(activity);
                }
            }
        };
    }

    public static void notifyConnectionListener(Activity activity) {
        if (connectionListener != null) {
            connectionListener
                    .onInternetConnection(isConnectionExist(activity));
        }
    }

    public static void initConnectionTimer(Activity activity) {
        timerTask = new TimerTask() {
            public void run() {
                // not sure if activity is still alive
                if (activity == null)
                    return;

                if (activity.isFinishing())
                    return;

                // Unlike the progress task, this task checks and notifies on every tick.
                notifyConnectionListener(activity);
            }
        };
    }

    public static void startTimer(int perioDuration, Activity activity, Boolean
            alternative) {

        // A second start is ignored while a timer exists, so the period and mode of the first call
        // stay in force.
        if (isALiveTimer())
            return;

        Log.w("Connectivity", "start timer " + perioDuration / 1000 + " second");
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }

        timer = new Timer();
        // false selects stall detection and true selects a plain check every period.
        if (!alternative) {
            initProgressTimer(activity);
        } else {
            initConnectionTimer(activity);
        }
        // The first run fires at once (delay 0) and then repeats every perioDuration ms; for
        // example 10000 logs as 10 seconds.
        timer.schedule(timerTask, 0, perioDuration);
    }

    public static void stopTimer() {
        if (!isALiveTimer()) {
            return;
        }
        // Cancelling stops further runs; a run already in progress is allowed to finish.
        timer.cancel();
        Log.w("Connectivity", "stop timer ");
        timer = null;
    }
}
