/*
 * Runs the dictionary download against the stub server that setUp starts, by launching
 * MainActivity or by running InitTask directly. It checks three things: the error messages shown
 * as toasts, the replacement of a phrases file whose size is wrong, and where the install
 * directory is put. The tests share state through static fields that stay set after a test ends:
 * the Settings singleton's serverUrl, DatabaseInitTask.runningTask and the URL fields of
 * DatabaseConfig. Each outcome is awaited by counting toasts and then comparing the latest toast
 * with a MessageType message.
 */
package com.eltefen.codebhak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.eltefen.codebhak.activities.MainActivity;
import com.eltefen.codebhak.data.DatabaseConfig;
import com.eltefen.codebhak.init.DatabaseInitTask;
import com.eltefen.codebhak.init.InitTask;

import java.io.File;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import app.core.MessageType;
import app.core.main.settings.Settings;

/** The dictionary download's error paths, its check of files on disk, and its choice of storage. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * Supplies the system services, default preferences and file directories used in every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The server's map is kept in statics that outlive a test: each start asks for it again.
        DatabaseConfig.mainBaseUrl = null;
        DatabaseConfig.baseUrl = null;
        TestSupport.startStubServer();
    }

    @Test
    public void connectionProblemsStopTheDownloadWithTheirMessage() throws Exception {
        Settings.load(app);
        Settings settings = Settings.sharedInstance();
        String serverUrl = settings.serverUrl;
        // Binding port 0 takes a free port from the system. Once the socket closes at the end of
        // the block, nothing listens on that port, so connections to it are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            settings.serverUrl = "http://localhost:" + closed.getLocalPort();
        }
        MainActivity activity;
        try {
            // The activity is built while serverUrl points at the dead port. The finally block
            // restores the shared singleton even if the wait fails, so later tests see the real
            // server.
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // ShadowToast counts every toast shown since the test began, so each step waits for
            // the next total: 1, 2, 3, then 4.
            waitForToast(1, MessageType.CONNECTION_ERROR);
        } finally {
            settings.serverUrl = serverUrl;
        }
        // The install directory is read once after the launch and reused by each task built by
        // hand below.
        String directory = DatabaseConfig.installDirectory(activity);

        // The server answers again, but the network is mobile and mobile downloads are not allowed.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(mobile(NetworkInfo.State.CONNECTED));
        InitTask task = new InitTask(activity, directory, false);
        task.execute();
        waitForToast(2, MessageType.CONNECTION_MOBILE);
        // The task's mode records where it stopped, which is checked separately from the toast
        // text.
        assertEquals(DatabaseInitTask.DownloadMode.MODE_CONNECTION_MOBILE, task.mode);

        // No network at all.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // There is no active network and the mobile network is disconnected, so this run reports a
        // plain connection error rather than the mobile message.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile(NetworkInfo.State.DISCONNECTED));
        new InitTask(activity, directory, true).execute();
        waitForToast(3, MessageType.CONNECTION_ERROR);
        assertFalse(DatabaseConfig.isInstalled(activity));

        // Started again while it still runs: the new task still reports its result.
        DatabaseInitTask.runningTask = new InitTask(activity, directory, true);
        DatabaseInitTask.runningTask.execute();
        // reInit is called on the same static task right after execute, and the fourth toast shows
        // the restarted run still reports its result.
        DatabaseInitTask.runningTask.reInit();
        waitForToast(4, MessageType.CONNECTION_ERROR);
    }

    @Test
    public void wrongSizedFileIsDownloadedAgainAndTheNextStartDownloadsNothing() throws Exception {
        // A short file is written where the phrases database goes, so its size cannot match the
        // file the server sends.
        File phrases = new File(DatabaseConfig.databasePath(app, "/phrases.db"));
        phrases.getParentFile().mkdirs();
        Files.write(phrases.toPath(), "cut short".getBytes());

        MainActivity first = TestSupport.startMain().get();
        // This read must come after the launch: setUp cleared mainBaseUrl, and the launch fills it
        // in again.
        long served = new URL(DatabaseConfig.mainBaseUrl + "/phrases.db").openConnection().getContentLengthLong();
        // Equal lengths show that the launch replaced the short file with the full download.
        assertEquals(served, phrases.length());

        InitTask firstTask = DatabaseInitTask.runningTask;
        first.finish();
        TestSupport.startMain();
        // assertSame checks that the second launch started no new task and left the first one in
        // the static field.
        assertSame(firstTask, DatabaseInitTask.runningTask);
    }

    @Test
    public void installStorageIsChosenByFreeSpaceAndSaved() throws Exception {
        File external = app.getExternalFilesDir(null);
        // The registered block counts give the external files directory free space for the storage
        // choice to measure.
        ShadowStatFs.registerStats(external, 100000, 100000, 100000);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // An empty install directory makes the task choose the storage before downloading.
        prefs.edit().putString("install_directory", "").commit();

        MainActivity main = TestSupport.startMain().get();
        String chosen = external.getPath() + "/dictionary";
        assertEquals(chosen, prefs.getString("install_directory", null));
        assertTrue(DatabaseConfig.isInstalled(app));

        // A task given no install directory chooses one itself and finds the dictionary there.
        InitTask unset = new InitTask(main, null, true);
        unset.execute();
        // Polls for up to 15000 ms until the task reports MODE_READY. Only then is its
        // installDirectory final.
        TestSupport.idleUntil(() -> unset.mode == DatabaseInitTask.DownloadMode.MODE_READY, 15000);
        assertEquals(chosen, unset.installDirectory);

        // A dictionary larger than the free space outside goes to the app's own files.
        DatabaseInitTask.runningTask.onSetInstallStorage(null, 1L << 40);
        assertEquals(app.getFilesDir().getPath() + "/dictionary", prefs.getString("install_directory", null));
    }

    /**
     * Builds a mobile NetworkInfo whose detailed state has the same name as the given state, with
     * subtype 0 and marked available.
     */
    private static NetworkInfo mobile(NetworkInfo.State state) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name()),
                ConnectivityManager.TYPE_MOBILE, 0, true, state);
    }

    /**
     * Waits until the total equals count exactly, so a toast missed or one too many makes the wait
     * time out. The message of the latest toast is compared after that.
     */
    private static void waitForToast(int count, MessageType type) throws InterruptedException {
        TestSupport.idleUntil(() -> ShadowToast.shownToastCount() == count, 15000);
        assertEquals(type.getMessage(), ShadowToast.getTextOfLatestToast());
    }
}
