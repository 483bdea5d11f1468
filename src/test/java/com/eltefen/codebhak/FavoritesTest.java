/*
 * Drives the Favorites page of MainActivity. Favorites are made two ways: by pressing the add icon
 * on word entries opened from Home, or by inserting rows straight into WordbookFavoritesProvider.
 * The list is read by forcing a layout of its RecyclerView and turning each attached row into
 * text, with headers written as "[X]" and words as themselves, so order and grouping can be
 * compared as plain lists. Deletions are checked both on screen and by querying the provider. Each
 * test runs at one fixed screen configuration.
 */
package com.eltefen.codebhak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.eltefen.codebhak.activities.MainActivity;
import com.eltefen.codebhak.data.favorite.WordbookFavoritesProvider;
import com.eltefen.codebhak.data.state.NavigationState;
import com.eltefen.codebhak.data.state.Screen;
import com.eltefen.codebhak.wordbook.WordbookDetailFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.core.R;
import app.favorites.ui.FavoritesFragment;
import app.favorites.ui.HomeFragment;

/** The Favorites page: favorites added from word entries, listed with letter headers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FavoritesTest {

    @Test
    public void favoritesAddedFromEntriesAreListedFilteredOpenedAndDeleted() throws Exception {
        // The drawer is closed so that the bottom navigation and the list rows can take clicks.
        MainActivity activity = TestSupport.startMainWithDrawerClosed();
        HomeFragment home = TestSupport.page(activity, HomeFragment.class);
        addFavoriteFromHome(activity, home, "hello");
        ((EditText) home.requireView().findViewById(R.id.searchEditText)).setText("book");
        addFavoriteFromHome(activity, home, "book");

        activity.findViewById(R.id.navigation_favorites).performClick();
        // The condition is already true and the timeout is zero, so this is used as a single idle
        // pass before the page index is checked.
        TestSupport.idleUntil(() -> true, 0);
        // Page 1 of the pager is Favorites.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());
        FavoritesFragment favorites = TestSupport.page(activity, FavoritesFragment.class);
        // "book" sorts before "hello", and each one comes after the header of its own first
        // letter.
        assertEquals(Arrays.asList("[B]", "book", "[H]", "hello"), rows(favorites));

        // Typing filters case-insensitively; no match shows the empty view; the clear icon brings all back.
        EditText search = favorites.requireView().findViewById(R.id.searchEditText);
        search.setText("HEL");
        assertEquals(Arrays.asList("[H]", "hello"), rows(favorites));
        search.setText("xyz");
        assertEquals(View.VISIBLE, favorites.requireView().findViewById(R.id.emptyView).getVisibility());
        favorites.requireView().findViewById(R.id.closeImage).performClick();
        assertEquals(Arrays.asList("[B]", "book", "[H]", "hello"), rows(favorites));

        // Tapping a row opens its entry from Favorites; removing it there and going back reloads the list.
        row(favorites, "book").performClick();
        TestSupport.idleUntil(() -> entryView(activity) != null, 10000);
        // The entry records that it was opened from Favorites, not Home.
        assertEquals(Screen.WORDBOOK_FAVORITES, NavigationState.currentScreen);
        entryView(activity).findViewById(R.id.removeFavorite).performClick();
        activity.onBackPressed();
        TestSupport.idleUntil(() -> true, 0);
        // Only "book" was removed, so going back leaves the "H" group with its header.
        assertEquals(Arrays.asList("[H]", "hello"), rows(favorites));

        // Long press: Cancel keeps the favorite, OK deletes it; the last one gone shows the empty view.
        row(favorites, "hello").performLongClick();
        // The buttons are looked up in the newest dialog, which deleteDialogButton first checks is
        // the delete dialog.
        deleteDialogButton(R.id.cancel).performClick();
        assertEquals(Arrays.asList("[H]", "hello"), rows(favorites));
        row(favorites, "hello").performLongClick();
        deleteDialogButton(R.id.ok).performClick();
        // The provider is queried as well, so the deletion is shown to reach storage and not just
        // the screen.
        assertEquals(0, favoriteWords(activity).size());
        assertEquals(View.VISIBLE, favorites.requireView().findViewById(R.id.emptyView).getVisibility());
        assertEquals(View.GONE, favorites.requireView().findViewById(R.id.recyclerView).getVisibility());
    }

    @Test
    public void headersComeOnePerFirstLetterBeforeTheirWordsWhateverTheStoredOrder() throws Exception {
        MainActivity activity = TestSupport.startMainWithDrawerClosed();
        // Stored unsorted, with the "a" words in two runs that are not next to each other, and
        // capitals sorted with their letter.
        String[] words = {"Banana", "apple", "cherry", "Avocado", "bean"};
        for (int i = 0; i < words.length; i++) {
            ContentValues values = new ContentValues();
            // IDs 1 to 5 give each inserted row its own wordbookID.
            values.put("wordbookID", i + 1);
            values.put("word", words[i]);
            values.put("wordLanguage", "English");
            // These rows go through the content resolver and not the UI, so the page does not know
            // about them until updateFavoritesList below reloads it.
            activity.getContentResolver().insert(WordbookFavoritesProvider.CONTENT_URI, values);
        }
        FavoritesFragment favorites = TestSupport.page(activity, FavoritesFragment.class);
        favorites.updateFavoritesList();
        // The order ignores case: "apple" comes before "Avocado" (p after a? no, a-p before a-v),
        // and "Banana" before "bean" (a before e). Headers are upper case, and each letter gets
        // one header.
        assertEquals(Arrays.asList("[A]", "apple", "Avocado", "[B]", "Banana", "bean", "[C]", "cherry"),
                rows(favorites));
    }

    /** Opens the word from Home's list, presses its add-favorite icon and goes back. */
    private static void addFavoriteFromHome(MainActivity activity, HomeFragment home, String word) throws Exception {
        RecyclerView list = home.requireView().findViewById(R.id.recyclerView);
        // Each poll lays the list out again and checks that its first row shows the word, because
        // the search results may arrive after the text changes.
        TestSupport.idleUntil(() -> {
            TestSupport.layout(list);
            return list.getChildCount() > 0 && word.equals(
                    ((TextView) list.getChildAt(0).findViewById(R.id.phraseText)).getText().toString());
        }, 10000);
        // Only the first row is clicked, so the caller must make the wanted word come first.
        list.getChildAt(0).performClick();
        TestSupport.idleUntil(() -> entryView(activity) != null, 10000);
        entryView(activity).findViewById(R.id.addFavorite).performClick();
        // Going back returns to Home, ready for the next word.
        activity.onBackPressed();
        TestSupport.idleUntil(() -> true, 0);
    }

    private static View entryView(MainActivity activity) {
        Fragment entry = activity.getSupportFragmentManager().findFragmentById(R.id.detail_container);
        // Returns null while detail_container holds no entry fragment, or while that fragment has
        // no view yet. Callers poll on this.
        return entry instanceof WordbookDetailFragment ? entry.getView() : null;
    }

    /** The shown rows: headers as "[X]", words as their text. */
    private static List<String> rows(FavoritesFragment favorites) {
        RecyclerView list = favorites.requireView().findViewById(R.id.recyclerView);
        // Only the rows attached after layout are counted, so rows scrolled past the screen would
        // not appear.
        TestSupport.layout(list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Header rows have indexWord and word rows have nameTextView. The presence of
            // indexWord decides which text is taken.
            TextView header = row.findViewById(R.id.indexWord);
            rows.add(header != null ? "[" + header.getText() + "]"
                    : ((TextView) row.findViewById(R.id.nameTextView)).getText().toString());
        }
        return rows;
    }

    private static View row(FavoritesFragment favorites, String word) {
        RecyclerView list = favorites.requireView().findViewById(R.id.recyclerView);
        TestSupport.layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.nameTextView);
            // Header rows have no nameTextView, so they are skipped by the null check.
            // contentEquals compares with the CharSequence directly.
            if (name != null && word.contentEquals(name.getText())) return list.getChildAt(i);
        }
        // A word that is not shown fails the test, with the word as the message.
        throw new AssertionError(word);
    }

    private static View deleteDialogButton(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The deleteEntryText view confirms that the latest dialog is the delete dialog before a
        // button is taken from it.
        assertNotNull(dialog.findViewById(R.id.deleteEntryText));
        return dialog.findViewById(id);
    }

    private static List<String> favoriteWords(MainActivity activity) {
        List<String> words = new ArrayList<>();
        try (Cursor cursor = activity.getContentResolver().query(WordbookFavoritesProvider.CONTENT_URI,
                null, null, null, null)) {
            while (cursor.moveToNext()) words.add(cursor.getString(cursor.getColumnIndex("word")));
        }
        return words;
    }
}
