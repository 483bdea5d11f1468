package com.eltefen.codebhak;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.eltefen.codebhak.activities.MainActivity;
import com.eltefen.codebhak.init.DatabaseInitTask;
import com.eltefen.codebhak.wordbook.WordbookDetailFragment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.core.R;
import app.favorites.ui.HomeFragment;

/** Shared test steps: the stub server, waiting on the main looper, a started MainActivity and an opened entry. */
public final class TestSupport {
    /**
     * A fixed port: a server already listening here, from this JVM or another, is reused.
     */
    public static final int PORT = 18731;
    private static Process server;

    private TestSupport() {
    }

    /** Starts stubs/server/stub_server.py once per test JVM, unless one already listens. */
    public static synchronized void startStubServer() throws Exception {
        // synchronized with the null check starts the process once per JVM. If the port is already
        // open, server stays null and no shutdown hook is added.
        if (server != null || portOpen()) return;
        // The script path is relative to user.dir, so tests must run from the project root.
        server = new ProcessBuilder("python3", "stubs/server/stub_server.py", String.valueOf(PORT))
                .directory(new File(System.getProperty("user.dir"))).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        String line;
        // Blocks until a line starts with READY. If the process exits first, readLine returns null
        // and startup carries on.
        while ((line = out.readLine()) != null && !line.startsWith("READY")) {
            System.out.println(line);
        }
        // The server is stopped when the JVM exits, not after each test.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
    }

    private static boolean portOpen() {
        try (Socket ignored = new Socket("localhost", PORT)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Runs the main looper until the condition holds, failing after the timeout. */
    public static void idleUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        // Timeout 0 still checks the condition once, and a true condition just idles the looper
        // once.
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idle();
            // Real time passes between idles so that work on other threads can move on.
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page or entry fragment of that type that MainActivity holds. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T page(MainActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Returns the first fragment of that type.
            if (type.isInstance(fragment)) return (T) fragment;
        }
        throw new AssertionError(type.getSimpleName());
    }

    /** Lays a view out on a phone-sized screen, so that lists bind their rows. */
    public static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** Starts MainActivity on a fresh install and waits until the dictionary is in and Home lists words. */
    public static ActivityController<MainActivity> startMain() throws Exception {
        startStubServer();
        // The wait below allows up to 30 s for the first download and import.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Home may list words from the first file while the others still download: wait for both.
        idleUntil(() -> {
            RecyclerView list = activity.findViewById(R.id.recyclerView);
            // runningTask is null when no task runs, and that counts as done.
            DatabaseInitTask task = DatabaseInitTask.runningTask;
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0
                    && (task == null || task.mode == DatabaseInitTask.DownloadMode.MODE_COMPLATE
                    || task.mode == DatabaseInitTask.DownloadMode.MODE_READY);
        }, 30000);
        return controller;
    }

    /** startMain, then closes the camera drawer that a first start opens. */
    public static MainActivity startMainWithDrawerClosed() throws Exception {
        MainActivity main = startMain().get();
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START, false);
        // Drains the looper so the drawer close has taken effect before the test goes on.
        idleUntil(() -> true, 0);
        return main;
    }

    /** Taps the first word Home lists, which must be that word, and returns its entry's view once shown. */
    public static View openEntry(MainActivity main, String word) throws Exception {
        RecyclerView list = page(main, HomeFragment.class).requireView().findViewById(R.id.recyclerView);
        layout(list);
        // Only the first bound row is checked, so the word must sort first.
        View row = list.getChildAt(0);
        assertEquals(word, ((TextView) row.findViewById(R.id.phraseText)).getText().toString());
        row.performClick();
        // Waits up to 10 s until the detail fragment is attached and its view is created.
        idleUntil(() -> {
            Fragment detail = main.getSupportFragmentManager().findFragmentById(R.id.detail_container);
            return detail instanceof WordbookDetailFragment && detail.getView() != null;
        }, 10000);
        return main.getSupportFragmentManager().findFragmentById(R.id.detail_container).requireView();
    }
}
