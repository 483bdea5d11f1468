package com.eltefen.codebhak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eltefen.codebhak.activities.ImageGridActivity;
import com.eltefen.codebhak.activities.MainActivity;
import com.eltefen.codebhak.wordbook.WordbookDetailFragment;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import app.core.R;
import app.core.main.features.FeatureFlag;
import app.core.main.selection.TextSelectionCallback;
import app.core.main.settings.Settings;
import app.favorites.ui.TranslateFragment;

/** Pictures of a word from the stub image-search server, and picking one in the grid. */
@RunWith(RobolectricTestRunner.class)
public class WordImagesTest {

    /** Starts MainActivity with image search on and opens "hello" (id 1) from Home; returns the entry's view. */
    private static View openHello(MainActivity activity) throws Exception {
        activity.getSharedPreferences("PREFERENCES_KEY", Context.MODE_PRIVATE).edit()
                .putBoolean(FeatureFlag.IMAGE_SEARCH.getKey(activity), true).commit();
        return TestSupport.openEntry(activity, "hello");
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 600);
    }

    private static int scrollToEnd(RecyclerView grid) throws InterruptedException {
        layout(grid);
        grid.scrollBy(0, 100000);
        TestSupport.idleUntil(() -> true, 0);
        layout(grid);
        return grid.getAdapter().getItemCount();
    }

    private static void idleFor(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        TestSupport.idleUntil(() -> System.currentTimeMillis() > end, ms + 5000);
    }

    @Test
    public void wordEntryImageOpensGridAndPickedPictureIsSavedForTheWord() throws Exception {
        MainActivity activity = TestSupport.startMain().get();
        View entry = openHello(activity);
        SharedPreferences images = activity.getSharedPreferences(ImageGridActivity.imageKey, Context.MODE_PRIVATE);
        TestSupport.idleUntil(() -> images.contains("1"), 30000);
        assertTrue(images.getString("1", "").startsWith("http://localhost:" + TestSupport.PORT + "/img/hello-"));

        entry.findViewById(R.id.helperImageView).performClick();
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ImageGridActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("wordId", 0));
        @SuppressWarnings("unchecked")
        List<String> urls = (List<String>) started.getSerializableExtra("urls");
        assertEquals(20, urls.size());
        assertEquals(urls.get(0), images.getString("1", ""));

        ImageGridActivity gridActivity = Robolectric.buildActivity(ImageGridActivity.class, started).setup().get();
        RecyclerView grid = gridActivity.findViewById(R.id.recyclerView);
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(10, grid.getAdapter().getItemCount());
        assertEquals(20, scrollToEnd(grid));

        int picked = ((GridLayoutManager) grid.getLayoutManager()).findLastVisibleItemPosition();
        grid.findViewHolderForAdapterPosition(picked).itemView.performClick();
        assertTrue(gridActivity.isFinishing());
        assertEquals(urls.get(picked), images.getString("1", ""));

        // Back on the entry the picked picture stays, the new search does not replace it.
        shadowOf(activity).receiveResult(started, Activity.RESULT_CANCELED, null);
        idleFor(1500);
        assertEquals(urls.get(picked), images.getString("1", ""));
    }

    @Test
    public void gridPagesAndFailedSearch() throws Exception {
        MainActivity activity = TestSupport.startMain().get();

        // 25 pictures: 10, 20, 25, then no more.
        ArrayList<String> urls = new ArrayList<>();
        for (int i = 0; i < 25; i++) urls.add("http://localhost:" + TestSupport.PORT + "/img/page-" + i + ".png");
        Intent intent = new Intent(activity, ImageGridActivity.class).putExtra("urls", urls).putExtra("wordId", 1);
        RecyclerView grid = Robolectric.buildActivity(ImageGridActivity.class, intent).setup().get()
                .findViewById(R.id.recyclerView);
        assertEquals(10, grid.getAdapter().getItemCount());
        assertEquals(20, scrollToEnd(grid));
        assertEquals(25, scrollToEnd(grid));
        assertEquals(25, scrollToEnd(grid));

        // The image server cannot be reached: a toast, and a tap on the helper image only asks to wait.
        String searchUrl = Settings.sharedInstance().imageSearchUrl;
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Settings.sharedInstance().imageSearchUrl = "http://localhost:" + closedPort + "/images";
        try {
            View entry = openHello(activity);
            TestSupport.idleUntil(() -> "Images are not loaded".equals(ShadowToast.getTextOfLatestToast()), 30000);
            entry.findViewById(R.id.helperImageView).performClick();
            assertEquals(activity.getString(R.string.please_wait_to_load), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(activity).getNextStartedActivityForResult());
            assertTrue(activity.getSharedPreferences(ImageGridActivity.imageKey, Context.MODE_PRIVATE).getAll().isEmpty());
        } finally {
            Settings.sharedInstance().imageSearchUrl = searchUrl;
        }
    }

    @Test
    public void entryDefaultSizeSingleImageNewArgumentsAndBackwardSelection() throws Exception {
        MainActivity activity = TestSupport.startMain().get();
        // An image search that finds one picture: it is shown and saved.
        String one = "http://localhost:" + TestSupport.PORT + "/img/hello-1.png";
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/images", exchange -> {
            byte[] body = ("{\"urls\": [\"" + one + "\"]}").getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String searchUrl = Settings.sharedInstance().imageSearchUrl;
        Settings.sharedInstance().imageSearchUrl = "http://localhost:" + server.getAddress().getPort() + "/images";
        View entry;
        try {
            entry = openHello(activity);
            SharedPreferences images = activity.getSharedPreferences(ImageGridActivity.imageKey, Context.MODE_PRIVATE);
            TestSupport.idleUntil(() -> images.contains("1"), 30000);
            assertEquals(one, images.getString("1", ""));
        } finally {
            Settings.sharedInstance().imageSearchUrl = searchUrl;
            server.stop(0);
        }

        // No size chosen yet: the entry shows at the medium size, as the settings' default.
        TextView text = entry.findViewById(R.id.item_detail);
        assertEquals(activity.getResources().getDimension(R.dimen.medium), text.getTextSize(), 0.01);

        // Two new entries in a row while the view is up: the second shows too.
        WordbookDetailFragment detail = (WordbookDetailFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.detail_container);
        for (String newEntry : new String[]{"first", "good boy"}) {
            Bundle arguments = new Bundle();
            arguments.putString("entry", newEntry);
            detail.setNewArguments(arguments);
        }
        assertEquals("good boy", text.getText().toString());

        // Text selected backwards is translated as it reads.
        Selection.setSelection((Spannable) text.getText(), 4, 0);
        TextSelectionCallback callback = (TextSelectionCallback) text.getCustomSelectionActionModeCallback();
        callback.onActionItemClicked(text.startActionMode(callback), new RoboMenuItem(R.id.translate));
        TestSupport.idleUntil(() -> true, 0);
        assertEquals("good", ((TextView) TestSupport.page(activity, TranslateFragment.class).requireView()
                .findViewById(R.id.textToTranslate)).getText().toString());
    }
}
