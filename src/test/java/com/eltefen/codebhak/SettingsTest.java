/*
 * Drives SettingsActivity the way a user reaches it: TestSupport starts MainActivity on a fresh
 * install, Home's settings icon starts the screen for a result, and each test builds the activity
 * from that intent. The first test changes the text size, clears favorites and starts Rate and
 * Share, checking the effect on views already built and on MainActivity's pages once the result is
 * handed back. The second takes the remove-ads row and the back button through unpaid, paid and
 * already-purchased states. The billing test flag and Constant.isPurchased are static, so they are
 * reset after every test.
 */
package com.eltefen.codebhak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.eltefen.codebhak.activities.MainActivity;
import com.eltefen.codebhak.activities.SettingsActivity;
import com.eltefen.codebhak.data.favorite.WordbookFavoritesProvider;
import com.eltefen.codebhak.selector.LangTextViewSelectable;
import com.eltefen.codebhak.wordbook.WordbookDetailFragment;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.core.R;
import app.core.common.Constant;
import app.core.ui.ExitDialog;
import app.favorites.ui.FavoritesFragment;
import app.favorites.ui.HomeFragment;

/** The settings screen, opened from Home's settings icon. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsTest {

    /**
     * Both flags outlive a test in the same JVM; clearing them keeps a paid run from making the
     * next test paid.
     */
    @After
    public void unpay() {
        BillingClient.setPurchasedForTest(false);
        Constant.isPurchased = false;
    }

    @Test
    public void textSizeAndClearingFavoritesTakeEffectAndRateAndShareStart() throws Exception {
        MainActivity main = TestSupport.startMainWithDrawerClosed();
        addFavorite(main, "hello");
        FavoritesFragment favorites = TestSupport.page(main, FavoritesFragment.class);
        favorites.updateFavoritesList();
        // Built before the change with no attributes, so it may change its size, and it later
        // follows the new size without being touched.
        LangTextViewSelectable selectable = new LangTextViewSelectable(main, null);
        // With no size chosen yet the view is at 18 sp, and radio index 1 is the one checked.
        assertEquals(sp(main, 18), selectable.getTextSize(), 0.01);

        Intent request = openSettingsFromHome(main);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, request).setup().get();

        // Text size: the saved index is checked, the labels come from pref_textSize_entries.
        row(settings, R.string.settings_text_size).performClick();
        RadioGroup sizes = ShadowDialog.getLatestDialog().findViewById(R.id.radioGroup);
        assertTrue(((RadioButton) sizes.getChildAt(1)).isChecked());
        assertEquals("Large", ((RadioButton) sizes.getChildAt(2)).getText().toString());
        // Choosing index 2 and pressing OK saves both the label "Large" under the text size key
        // and the index 2 under the radio key.
        sizes.getChildAt(2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);
        assertEquals("Large", prefs.getString(settings.getString(R.string.pref_textSize_key), null));
        assertEquals(2, prefs.getInt(settings.getString(R.string.radio_button_Key), -1));
        // Large is 22 sp; at xhdpi with the default font scale that is 44 pixels.
        assertEquals(sp(main, 22), selectable.getTextSize(), 0.01);

        // Clear favorites: every row goes, a toast, and the result makes the pages reload.
        row(settings, R.string.settings_clear_favorites).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.ok).performClick();
        assertEquals(0, main.getContentResolver().query(WordbookFavoritesProvider.CONTENT_URI,
                null, null, null, null).getCount());
        assertEquals(settings.getString(R.string.toast_clear_wordbook_favorites), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        // The list is still shown after clearing, so the favorites page learns of the change only
        // from the activity result.
        assertEquals(View.VISIBLE, favorites.requireView().findViewById(R.id.recyclerView).getVisibility());
        // Handing RESULT_OK back to MainActivity makes the pages reload, after which the favorites
        // page shows its empty view.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
        TestSupport.idleUntil(() -> true, 0);
        assertEquals(View.VISIBLE, favorites.requireView().findViewById(R.id.emptyView).getVisibility());

        // A word entry opened now shows its text at the chosen size.
        View entry = TestSupport.openEntry(main, "hello");
        // The entry reads the size preference when it opens, so its text is at the large
        // dimension.
        assertEquals(main.getResources().getDimension(R.dimen.large),
                ((TextView) entry.findViewById(R.id.item_detail)).getTextSize(), 0.01);

        // Rate opens the store page, Share hands the app's link to the share chooser.
        row(settings, R.string.settings_rate).performClick();
        Intent rate = shadowOf(settings).getNextStartedActivity();
        assertEquals("market://details?id=" + settings.getPackageName(), rate.getDataString());
        row(settings, R.string.settings_share).performClick();
        // Share starts a chooser, and the share intent itself is the chooser's EXTRA_INTENT.
        Intent share = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=" + settings.getPackageName(),
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void billingAnswersUnpaidUnlessATestSetsPaidAndBackLeavesEitherWay() throws Exception {
        MainActivity main = TestSupport.startMainWithDrawerClosed();
        Intent request = openSettingsFromHome(main);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);

        // Unpaid (the stand-in's own answer): ads stay, nothing is marked purchased; back leaves through ExitDialog.
        SettingsActivity unpaid = Robolectric.buildActivity(SettingsActivity.class, request).setup().get();
        row(unpaid, R.string.settings_remove_ads).performClick();
        TestSupport.idleUntil(() -> true, 0);
        assertFalse(Constant.isPurchased);
        assertFalse(prefs.contains("PURCHASED"));
        assertEquals(View.VISIBLE, unpaid.findViewById(R.id.admobView).getVisibility());
        unpaid.findViewById(R.id.back).performClick();
        assertTrue(unpaid.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(unpaid).getResultCode());
        // An exit ad that stays up a while: the screen stays until it closes.
        SettingsActivity waiting = Robolectric.buildActivity(SettingsActivity.class, request).setup().get();
        // The field is private, so reflection puts in an ExitDialog whose show does nothing; the
        // ad then never closes by itself and back must wait for onAdClose.
        Field exitDialog = SettingsActivity.class.getDeclaredField("exitDialog");
        exitDialog.setAccessible(true);
        exitDialog.set(waiting, new ExitDialog(waiting, waiting) {
            @Override public void show() { }
        });
        waiting.findViewById(R.id.back).performClick();
        assertFalse(waiting.isFinishing());
        waiting.onAdClose();
        assertTrue(waiting.isFinishing());
        // The back button is enabled again once the screen has left.
        assertTrue(waiting.findViewById(R.id.back).isEnabled());

        // Paid (a test's own answer): the banner hides, PURCHASED is saved and the fragments reload.
        addFavorite(main, "hello");
        BillingClient.setPurchasedForTest(true);
        SettingsActivity paying = Robolectric.buildActivity(SettingsActivity.class, request).setup().get();
        row(paying, R.string.settings_remove_ads).performClick();
        // The purchase result arrives later, so the main looper is idled for up to five seconds
        // until the flag is set.
        TestSupport.idleUntil(() -> Constant.isPurchased, 5000);
        assertEquals(View.GONE, paying.findViewById(R.id.admobView).getVisibility());
        assertTrue(prefs.getBoolean("PURCHASED", false));
        FavoritesFragment favorites = TestSupport.page(main, FavoritesFragment.class);
        assertEquals(View.VISIBLE, favorites.requireView().findViewById(R.id.recyclerView).getVisibility());

        // Once purchased: no banner, no remove-ads row, and back leaves at once.
        SettingsActivity purchased = Robolectric.buildActivity(SettingsActivity.class, request).setup().get();
        // Once purchased no banner fragment is added and the remove-ads row is left out, so back
        // no longer waits on an exit ad.
        assertNull(purchased.getSupportFragmentManager().findFragmentById(R.id.admobView));
        assertNull(findRow(purchased, R.string.settings_remove_ads));
        purchased.findViewById(R.id.back).performClick();
        assertTrue(purchased.isFinishing());
    }

    /** Clicks Home's settings icon and returns the intent it started for a result. */
    private static Intent openSettingsFromHome(MainActivity main) {
        // Asserting the started component makes the test fail here if the icon opens anything
        // other than SettingsActivity.
        TestSupport.page(main, HomeFragment.class).requireView().findViewById(R.id.settings).performClick();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(SettingsActivity.class.getName(), request.getComponent().getClassName());
        return request;
    }

    /** Stores a favorite as WordbookDetailFragment.addFavorite does, without reloading the pages. */
    private static void addFavorite(MainActivity main, String word) {
        ContentValues values = new ContentValues();
        // Column values as the provider expects them: wordbook 1 and an English word.
        values.put("wordbookID", 1);
        values.put("word", word);
        values.put("wordLanguage", "English");
        main.getContentResolver().insert(WordbookFavoritesProvider.CONTENT_URI, values);
    }

    /**
     * Turns sp into pixels with the activity's metrics, so 18 sp at xhdpi and font scale 1 is 36
     * pixels.
     */
    private static float sp(Activity activity, float size) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, activity.getResources().getDisplayMetrics());
    }

    private static View findRow(SettingsActivity settings, int title) {
        RecyclerView list = settings.findViewById(R.id.recyclerView);
        // The list binds rows only after layout, and only rows within the 1920-pixel height are
        // searched.
        TestSupport.layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.settingsTitle);
            if (settings.getString(title).contentEquals(text.getText())) return list.getChildAt(i);
        }
        // Null when no bound row has that title, as for the remove-ads row once purchased.
        return null;
    }

    private static View row(SettingsActivity settings, int title) {
        View row = findRow(settings, title);
        // The failure names the missing title, so a lost row is easy to spot.
        if (row == null) throw new AssertionError(settings.getString(title));
        return row;
    }
}
