/*
 * Shows the image URLs passed in the "urls" extra in a two-column grid, ten at a time. A scroll
 * listener loads the next ten once the list can scroll no further. Tapping an image saves the
 * adapter's option string in the IMAGE_KEY preferences under the "wordId" extra, then closes the
 * screen. The home button, when the screen was opened from details, returns to MainActivity and
 * tells homeNavigator to switch to its home fragment.
 */
package com.eltefen.codebhak.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.LayoutIds;
import app.core.ViewIds;
import app.core.main.adapter.ImageAdapter;
import app.core.listeners.FragmentsCommunicationListener;
import app.core.main.settings.Settings;

import java.util.ArrayList;

public class ImageGridActivity extends AppCompatActivity {

    private ArrayList<String> urls;
    private ImageAdapter imageAdapter;
    /**
     * Number of pages of ten already loaded; zero also means the grid is not set up yet.
     */
    private int pageIndex = 0;
    /**
     * Grows by up to ten URLs per page and serves as the adapter's data set.
     */
    private ArrayList<String> loadedUrls = new ArrayList<>();

    public static FragmentsCommunicationListener homeNavigator;
    public static String imageKey = "IMAGE_KEY";

    private void finishWithResult(Integer wordId,String option) {
        SharedPreferences prefs = getSharedPreferences(imageKey, MODE_PRIVATE);
        // apply writes in the background, so finish doesn't wait for the disk write.
        prefs.edit().putString(String.valueOf(wordId), option).apply();
        finish();
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void onHomeClicked(View view) {
        String switchToHome = getIntent().getStringExtra("switchToHomeKey");
        // The home button does anything only when the screen was opened with this extra value.
        if (switchToHome != null && switchToHome.equals("FromDetailsActivity")) {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            // CLEAR_TOP closes any activities above MainActivity in the task rather than stacking
            // a new screen on them.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            homeNavigator.switchToHomeFragment();
        }
    }

    private void loadNextPage() {
        RecyclerView recyclerView;
        // The grid, adapter and listeners are set up only on the first call; later calls just add
        // a page.
        if (pageIndex == 0) {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
            recyclerView = findViewById(ViewIds.recyclerView);
            imageAdapter = new ImageAdapter(this);
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setAdapter(imageAdapter);
            recyclerView.setHasFixedSize(true);

            // get word id from extra
            Integer wordId = getIntent().getIntExtra("wordId",0);

            imageAdapter.setImageGridOnClickListener(option -> {
                finishWithResult(wordId,option);
            });

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView view,int dx, int dy) {
                    super.onScrolled(view, dx, dy);
                    if (!view.canScrollVertically(0)) {
                        loadNextPage();
                    }
                }
            });
        }
        // Stops once every URL is loaded, which also covers an empty list.
        if (loadedUrls.size() >= urls.size()) {
            return;
        }
        // For example, with 25 URLs the pages are 0 to 10, then 10 to 20, then 20 to 25, where
        // Math.min keeps the end inside the list.
        int from = pageIndex * 10;
        int size = urls.size();
        int to = (pageIndex + 1) * 10;
        loadedUrls.addAll(urls.subList(from, Math.min(size, to)));
        imageAdapter.setDataSet(loadedUrls);
        pageIndex = pageIndex + 1;
        imageAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // The theme has to be set before super.onCreate so the inflated views use it.
        setTheme(Settings.sharedInstance().themeId);
        super.onCreate(bundle);
        setContentView(LayoutIds.activity_image_grid);

        findViewById(ViewIds.root_layout).setBackgroundColor(Settings.sharedInstance().backgroundColor);

        urls = (ArrayList<String>) getIntent().getSerializableExtra("urls");

        loadNextPage();
        findViewById(ViewIds.back).setOnClickListener(view -> onBackClicked(view));
        findViewById(ViewIds.home).setOnClickListener(view -> onHomeClicked(view));
    }
}
