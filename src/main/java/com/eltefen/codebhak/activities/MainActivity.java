/*
 * Hosts three page fragments in a ViewPager that stays in step with the bottom navigation. It is
 * also the listener that those fragments, SettingsActivity and ImageGridActivity call back into,
 * through fields set in onCreate. Choosing a word records it in history, starts a
 * DictionaryLoadTask and, when that reports back, shows a detail fragment in detail_container on
 * the back stack. Camera results and translate requests both move to the third page and hand their
 * text to the translate fragment. If any dictionary file is absent at start, it launches InitTask
 * to install the files.
 */
package com.eltefen.codebhak.activities;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.eltefen.codebhak.data.DatabaseConfig;
import com.eltefen.codebhak.data.history.WordbookHistoryProvider;
import com.eltefen.codebhak.data.phrase.PhraseUris;
import com.eltefen.codebhak.init.DatabaseInitTask;
import com.eltefen.codebhak.init.InitTask;
import com.eltefen.codebhak.navigationdrawer.CameraDrawerFragment;
import com.eltefen.codebhak.wordbook.WordbookDetailFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.core.DictionaryLoadTask;
import app.core.PermissionUtils;
import app.core.R;
import app.core.common.Constant;
import app.core.listeners.FragmentsCommunicationListener;
import app.core.main.settings.Settings;
import app.dictionary.core.listeners.ItemSelectionListener;
import app.favorites.ui.FavoritesFragment;
import app.favorites.ui.HomeFragment;
import app.favorites.ui.TranslateFragment;

/**
 * The start: Home, Favorites and Translate pages with bottom navigation, the camera drawer, and
 * the word entry shown over the pages.
 */
public class MainActivity extends AppCompatActivity implements ItemSelectionListener,
        FragmentsCommunicationListener, CameraDrawerFragment.CameraDrawerCallbacks,
        DictionaryLoadTask.OnDataLoadedListener, WordbookDetailFragment.TranslateCallback {

    /**
     * This class passes the code straight to favoritesFragment.onActivityResult, together with
     * RESULT_OK and no data, to make that fragment reload its list.
     */
    public static final int REFRESH_REQUEST_CODE = 1900;

    /**
     * The three pages are built once for each activity object, and the adapter below returns them
     * for positions 0, 1 and 2.
     */
    private final HomeFragment homeFragment = HomeFragment.newInstance();
    private final FavoritesFragment favoritesFragment = FavoritesFragment.newInstance();
    private final TranslateFragment translateFragment = TranslateFragment.newInstance(null, null);
    private ViewPager viewPager;
    private DrawerLayout drawerLayout;
    /**
     * Stored in onItemSelected and read in onDataMapWasLoaded, so the detail fragment gets the
     * word and id of the latest selection. A second selection made before the first load ends
     * replaces both values.
     */
    private String selectedWord;
    private int selectedId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before anything below reads Settings.sharedInstance().
        Settings.load(this);
        setContentView(R.layout.activity_main);
        homeFragment.fragmentsCommunicationListener = this;
        favoritesFragment.fragmentsCommunicationListener = this;
        translateFragment.fragmentsCommunicationListener = this;
        // These are static fields, and the other activities call back into this instance through
        // them.
        SettingsActivity.fragmentsCommunicationListener = this;
        ImageGridActivity.homeNavigator = this;

        drawerLayout = findViewById(R.id.drawer_layout);
        viewPager = findViewById(R.id.viewPager);
        BottomNavigationView navigation = findViewById(R.id.bottomNavigation);
        Fragment[] pages = {homeFragment, favoritesFragment, translateFragment};
        // A limit of 2 keeps all three pages alive together, so pages that are off screen keep
        // their views once those views exist.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });
        // Menu ids are listed in page order, so the matching index is the page number; for
        // example, navigation_translate selects page 2.
        int[] items = {R.id.navigation_home, R.id.navigation_favorites, R.id.navigation_translate};
        navigation.setOnNavigationItemSelectedListener(item -> {
            for (int i = 0; i < items.length; i++) {
                if (items[i] == item.getItemId()) viewPager.setCurrentItem(i);
            }
            // Returning true lets the tapped item show as selected.
            return true;
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the bottom bar correct when the user swipes. This depends on the menu
                // items being in the same order as the pages.
                navigation.getMenu().getItem(position).setChecked(true);
            }
        });

        CameraDrawerFragment cameraDrawer = new CameraDrawerFragment();
        // commitNow attaches the drawer fragment at once, so setUpDrawerToggle on the next line
        // runs on a fragment that is already added.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.camera_drawer_fragment_container, cameraDrawer).commitNow();
        cameraDrawer.setUpDrawerToggle(R.id.camera_drawer_fragment_container, drawerLayout, null);

        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            // Back from an entry reloads the Favorites list, as a finished change would: an entry
            // opened from any page may have added or removed a favorite.
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                favoritesFragment.onActivityResult(REFRESH_REQUEST_CODE, Activity.RESULT_OK, null);
            }
        });

        // Runs only when at least one dictionary file is absent; the task is kept in a static
        // field of DatabaseInitTask.
        if (!DatabaseConfig.isInstalled(this)) {
            try {
                DatabaseInitTask.runningTask = new InitTask(this, DatabaseConfig.installDirectory(this), true);
                DatabaseInitTask.runningTask.execute();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /** Called by InitTask once the dictionary files are in place. */
    public void onDictionaryReady() {
        // A search needs the home page's view; if that view is not built yet, no default search
        // runs.
        if (homeFragment.getView() != null) {
            homeFragment.search(Settings.sharedInstance().DEFAULT_ENGLISH_WORD);
        }
    }

    @Override
    public void onItemSelected(String tag, int id, String word, String language) {
        selectedWord = word;
        selectedId = id;
        // Every selection adds a history row, even for a word that is already there, and stores
        // the current translation mode's name as its language.
        ContentValues values = new ContentValues();
        values.put("wordbookID", id);
        values.put("word", word);
        values.put("wordLanguage", Settings.sharedInstance().translationMode.getmName());
        getContentResolver().insert(WordbookHistoryProvider.CONTENT_URI, values);
        String[] columns = {"id"};
        // Starts the load for the phrase equal to word. Its result comes back through
        // onDataMapWasLoaded, which this activity implements.
        new DictionaryLoadTask(PhraseUris.uriPhrasesMeaning, columns, "`phrase` = ? ",
                new String[]{word}, null, columns, this, word).execute();
    }

    @Override
    public void onDataMapWasLoaded(String html, String firstWord, String meaning) {
        WordbookDetailFragment detail = new WordbookDetailFragment();
        Bundle args = new Bundle();
        args.putString("entry", html);
        args.putBoolean("progressBar", false);
        detail.setArguments(args);
        detail.setWord(selectedWord);
        detail.setWordId(selectedId);
        detail.setWordBookDetailInterface(this);
        // Pops any entry already shown before adding the new one, so Back from a new entry leads
        // straight to the pages.
        getSupportFragmentManager().popBackStack();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.detail_container, detail).addToBackStack("detail").commit();
    }

    @Override
    public void startTranslate(String text, boolean isAscii, Boolean translateToMainLanguage) {
        // Closes any open entry so the translate page can be seen. The text and the current
        // translation mode are then put into an Intent for translateText, in the same way the
        // camera path passes on its result Intent.
        getSupportFragmentManager().popBackStack();
        viewPager.setCurrentItem(2);
        Intent data = new Intent();
        data.putExtra("result", text);
        data.putExtra("language", Settings.sharedInstance().translationMode);
        translateFragment.translateText(data);
    }

    @Override
    public void startImageDetection() {
        // Without camera permission, this call only asks for it and returns.
        if (!PermissionUtils.isIssetCameraPermission(this)) {
            PermissionUtils.requestCameraPermission(this, viewPager);
            return;
        }
        startActivityForResult(new Intent(this, CameraPreviewActivity21.class), Constant.cameraRequestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera results that are cancelled or carry no data change nothing.
        if (requestCode == Constant.cameraRequestCode && resultCode == RESULT_OK && data != null) {
            viewPager.setCurrentItem(2);
            translateFragment.translateText(data);
        }
    }

    @Override
    public void openNavigationDrawer() {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    @Override
    public void lockOrUnLockDrawer(boolean lock) {
        // Locked-closed keeps the drawer shut and stops swipe-opening; unlocking allows both
        // again.
        drawerLayout.setDrawerLockMode(lock ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    @Override
    public void onFragmentsCommunication() {
        // Refreshes only the pages whose views exist.
        if (favoritesFragment.getView() != null) favoritesFragment.updateFavoritesList();
        if (homeFragment.getView() != null) homeFragment.notifyDataChanged();
    }

    @Override
    public void switchToHomeFragment() {
        // Closes any open entry so the home page shows.
        getSupportFragmentManager().popBackStack();
        viewPager.setCurrentItem(0);
    }

    @Override
    public void updateFragmentsListener() {
        onFragmentsCommunication();
    }

    @Override
    public void onCameraDrawerClick() {
        // The drawer's camera item goes through the same permission check as the other ways of
        // opening the camera.
        startImageDetection();
    }

    @Override
    public void onShowKeyboardList() {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showInputMethodPicker();
    }
}
