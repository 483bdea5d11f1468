/*
 * Tests Home in MainActivity against the stub dictionary. It covers typing into the search field
 * and the listed phrases, opening a word's entry into detail_container, the history and favorites
 * providers that the entry writes to, and the direction button that switches
 * Settings.translationMode. It also covers a voice result filling the field, selected entry text
 * being sent to the Translate page, and AsyncTask runs held back with ShadowPausedAsyncTask. Lists
 * are read from each row's phraseText after a forced layout. Entries are awaited by checking that
 * a new WordbookDetailFragment has a view. Each test starts and ends with the direction reset in
 * the Settings singleton.
 */
package com.eltefen.codebhak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.speech.RecognizerIntent;
import android.text.Selection;
import android.text.Spannable;
import android.view.ActionMode;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.eltefen.codebhak.activities.MainActivity;
import com.eltefen.codebhak.data.favorite.WordbookFavoritesProvider;
import com.eltefen.codebhak.data.history.WordbookHistoryProvider;
import com.eltefen.codebhak.data.state.TranslationMode;
import com.eltefen.codebhak.wordbook.WordbookDetailFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import app.core.R;
import app.core.main.selection.TextSelectionCallback;
import app.core.main.settings.Settings;
import app.favorites.ui.HomeFragment;
import app.favorites.ui.TranslateFragment;

/** Home: search, the direction button, the word entry and what it hands on. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    // The direction lives in a static singleton: start and leave every test English to Bengali.
    @Before
    @After
    public void englishToBengali() {
        // Both annotations run the same reset, so a test that fails after a flip still leaves the
        // next test English to Bengali.
        Settings.sharedInstance().translationMode = TranslationMode.MODE_MAIN_TO_ANOTHER;
    }

    @Test
    public void typedWordIsListedOpensNumberedEntryAndGoesToHistory() throws Exception {
        MainActivity activity = TestSupport.startMain().get();
        View home = homeView(activity);
        ((EditText) home.findViewById(R.id.searchEditText)).setText("wat");
        // "wat" matches only one dictionary word, so the list holds just "water".
        assertEquals(Collections.singletonList("water"), listed(home));

        // The entry is the word and two empty lines, then numbered lines: the English meaning, two
        // Bengali translations, and two grammar lines.
        assertEquals("water\n\n\n1) noun the clear liquid that falls as rain and fills rivers, lakes and seas\n"
                + "2) পানি\n3) জল\n4) water noun, uncountable\n5) water verb: water, watered, watered, watering\n",
                entryText(open(activity, home, "water")));

        // Opening the entry added a history row, and it is looked up by word, reading back the ID
        // and the language.
        try (Cursor history = activity.getContentResolver().query(WordbookHistoryProvider.CONTENT_URI,
                new String[]{"wordbookID", "wordLanguage"}, "word = ?", new String[]{"water"}, null)) {
            assertTrue(history.moveToFirst());
            // 5 is the wordbookID the dictionary gives "water".
            assertEquals(5, history.getInt(0));
            assertEquals("English", history.getString(1));
        }
    }

    @Test
    public void directionButtonPicksTheOtherLanguageWordByLookupPriority() throws Exception {
        MainActivity activity = TestSupport.startMain().get();
        View home = homeView(activity);
        TextView title = home.findViewById(R.id.languageTitle);
        ((EditText) home.findViewById(R.id.searchEditText)).setText("water");
        // The title is checked before any flip, to give the starting direction.
        assertEquals("English To Bengali", title.getText().toString());

        // Flipped from "water": one Bengali word is listed, never an English meaning line (the
        // reverse cleanText keeps no Latin letters).
        flip(home);
        assertEquals(TranslationMode.MODE_ANOTHER_TO_MAIN, Settings.sharedInstance().translationMode);
        assertEquals("Bengali To English", title.getText().toString());
        List<String> bengali = listed(home);
        assertEquals(1, bengali.size());
        // The regex matches if any Latin letter appears, so a false result shows the listed word
        // is wholly non-Latin.
        assertFalse(bengali.get(0).matches(".*[A-Za-z].*"));

        // Back from that Bengali word: its translation "water" is picked and listed.
        flip(home);
        assertEquals(TranslationMode.MODE_MAIN_TO_ANOTHER, Settings.sharedInstance().translationMode);
        assertEquals("English To Bengali", title.getText().toString());
        assertEquals(Collections.singletonList("water"), listed(home));

        // Into English with an English word that has both: the meaning line outranks the
        // translation, so its text is searched and nothing is listed (the translation would list "বই").
        ((EditText) home.findViewById(R.id.searchEditText)).setText("book");
        // A plain field write: unlike flip, it runs no search and changes no title before the flip
        // under test.
        Settings.sharedInstance().translationMode = TranslationMode.MODE_ANOTHER_TO_MAIN;
        flip(home);
        assertEquals(Collections.emptyList(), listed(home));
        assertEquals(View.VISIBLE, home.findViewById(R.id.emptyView).getVisibility());
    }

    @Test
    public void searchFieldSkipsDuplicatesShowsEmptyViewSwapsIconsAndTakesVoice() throws Exception {
        MainActivity activity = TestSupport.startMain().get();
        View home = homeView(activity);
        EditText field = home.findViewById(R.id.searchEditText);
        View close = home.findViewById(R.id.closeImage);
        View voice = home.findViewById(R.id.voiceImage);

        // "book" and "book " follow each other: the second is dropped.
        field.setText("boo");
        assertEquals(Collections.singletonList("book"), listed(home));
        // With text in the field, the close icon replaces the voice icon.
        assertEquals(View.VISIBLE, close.getVisibility());
        assertEquals(View.GONE, voice.getVisibility());

        field.setText("qqq");
        assertEquals(Collections.emptyList(), listed(home));
        assertEquals(View.VISIBLE, home.findViewById(R.id.emptyView).getVisibility());

        close.performClick();
        // The close icon clears the field and swaps the icons back.
        assertEquals("", field.getText().toString());
        assertEquals(View.GONE, close.getVisibility());
        assertEquals(View.VISIBLE, voice.getVisibility());

        voice.performClick();
        // The voice icon's click is seen as an activity started for a result, and its action must
        // be speech recognition.
        Intent speech = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
        // There are two results, and only the first, "milk", is expected in the field and the
        // list.
        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("milk", "mill")));
        shadowOf(activity).receiveResult(speech, Activity.RESULT_OK, result);
        TestSupport.idleUntil(() -> true, 0);
        assertEquals("milk", field.getText().toString());
        assertEquals(Collections.singletonList("milk"), listed(home));
    }

    @Test
    public void entryShowsNotFoundKeepsFavoriteStateAndSendsSelectionToTranslate() throws Exception {
        MainActivity activity = TestSupport.startMain().get();
        View home = homeView(activity);
        EditText field = home.findViewById(R.id.searchEditText);

        // "book " is a phrase with no meaning, translation or grammar.
        field.setText("book ");
        // The entry for a phrase with nothing found is the word, two empty lines and a not-found
        // line.
        assertEquals("book \n\n\nbook word not found", entryText(open(activity, home, "book ")));

        field.setText("book");
        View entry = open(activity, home, "book");
        View add = entry.findViewById(R.id.addFavorite);
        View remove = entry.findViewById(R.id.removeFavorite);
        assertEquals(View.VISIBLE, add.getVisibility());
        // The remove icon is hidden with INVISIBLE, not GONE, while the word is not a favorite.
        assertEquals(View.INVISIBLE, remove.getVisibility());
        add.performClick();
        assertEquals("Added to favorites", ShadowToast.getTextOfLatestToast());
        // favoriteRows counts rows for ID 6, "book", English, so exactly one row shows the add did
        // not duplicate.
        assertEquals(1, favoriteRows(activity));

        // Opened again, the entry reads its favorite state back.
        View entry2 = open(activity, home, "book");
        remove = entry2.findViewById(R.id.removeFavorite);
        assertEquals(View.VISIBLE, remove.getVisibility());
        assertEquals(View.INVISIBLE, entry2.findViewById(R.id.addFavorite).getVisibility());
        remove.performClick();
        assertEquals("Removed from favorites", ShadowToast.getTextOfLatestToast());
        assertEquals(0, favoriteRows(activity));
        assertEquals(View.VISIBLE, entry2.findViewById(R.id.addFavorite).getVisibility());

        // Selected text and the translate item: MainActivity shows Translate with that text.
        TextView text = entry2.findViewById(R.id.item_detail);
        // The Bengali word is two characters long, so the selection runs from its index to index +
        // 2.
        int start = text.getText().toString().indexOf("বই");
        Selection.setSelection((Spannable) text.getText(), start, start + 2);
        TextSelectionCallback callback = (TextSelectionCallback) text.getCustomSelectionActionModeCallback();
        // The action mode is started with the TextView's own callback, and the translate item is
        // then clicked on it directly.
        ActionMode mode = text.startActionMode(callback);
        callback.onActionItemClicked(mode, new RoboMenuItem(R.id.translate));
        TestSupport.idleUntil(() -> true, 0);
        // Page 2 of the pager is Translate.
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());
        EditText toTranslate = TestSupport.page(activity, TranslateFragment.class).requireView()
                .findViewById(R.id.textToTranslate);
        assertEquals("বই", toTranslate.getText().toString());
    }

    @Test
    public void directionTapBeforeTheListAndASearchOutlivingHomeCrashNothing() throws Exception {
        // Before the download and the first lookup have run, Home has no list: the tap only flips.
        List<Runnable> held = new ArrayList<>();
        // Each AsyncTask runnable is put in the list instead of being run, so neither the download
        // nor the first lookup takes place.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        homeView(first).findViewById(R.id.changeLayout).performClick();
        first.finish();
        // The normal executor comes back before the second launch, so that launch can download and
        // list.
        ShadowPausedAsyncTask.reset();

        // The direction's search is held until Home is gone; its result must not reach the gone view.
        ActivityController<MainActivity> controller = TestSupport.startMain();
        // Runnables from the first activity are dropped, so the list counts only what the
        // direction tap queues.
        held.clear();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        homeView(controller.get()).findViewById(R.id.changeLayout).performClick();
        // Home's activity is destroyed before the held search runs.
        controller.pause().stop().destroy();
        assertEquals(1, held.size());
        // The search runs only after its view is gone. The test passes if this and the idle pass
        // throw nothing.
        held.get(0).run();
        TestSupport.idleUntil(() -> true, 0);
    }

    private static View homeView(MainActivity activity) {
        return TestSupport.page(activity, HomeFragment.class).requireView();
    }

    private static WordbookDetailFragment detail(MainActivity activity) {
        return (WordbookDetailFragment) activity.getSupportFragmentManager().findFragmentById(R.id.detail_container);
    }

    /** Taps the listed word and waits for its new entry to show. */
    private static View open(MainActivity activity, View home, String word) throws InterruptedException {
        // The previous entry is kept so the wait needs a different fragment. Reopening the same
        // word would otherwise be satisfied by the old one.
        WordbookDetailFragment before = detail(activity);
        row(home, word).performClick();
        TestSupport.idleUntil(() -> detail(activity) != null && detail(activity) != before
                && detail(activity).getView() != null, 10000);
        return detail(activity).requireView();
    }

    private static String entryText(View entry) {
        return ((TextView) entry.findViewById(R.id.item_detail)).getText().toString();
    }

    /** Clicks the direction button and waits for its search to end. */
    private static void flip(View home) throws InterruptedException {
        home.findViewById(R.id.changeLayout).performClick();
        View progress = home.findViewById(R.id.progressBar);
        // The progress bar becoming GONE is taken as the end of the direction's search.
        TestSupport.idleUntil(() -> progress.getVisibility() == View.GONE, 10000);
    }

    private static RecyclerView laidOutList(View home) {
        RecyclerView list = home.findViewById(R.id.recyclerView);
        // Laying the list out first makes the attached children show the latest results.
        TestSupport.layout(list);
        return list;
    }

    private static List<String> listed(View home) {
        RecyclerView list = laidOutList(home);
        List<String> words = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            words.add(((TextView) list.getChildAt(i).findViewById(R.id.phraseText)).getText().toString());
        }
        return words;
    }

    private static View row(View home, String word) {
        RecyclerView list = laidOutList(home);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Matching is exact, so "book" and "book " are different rows.
            if (word.equals(((TextView) row.findViewById(R.id.phraseText)).getText().toString())) return row;
        }
        throw new AssertionError(word + " not listed");
    }

    private static int favoriteRows(MainActivity activity) {
        try (Cursor c = activity.getContentResolver().query(WordbookFavoritesProvider.CONTENT_URI, null,
                "wordbookID = ? AND word = ? AND wordLanguage = ?", new String[]{"6", "book", "English"}, null)) {
            return c.getCount();
        }
    }
}
