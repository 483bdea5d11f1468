package com.eltefen.codebhak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.text.Editable;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.eltefen.codebhak.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.core.R;
import app.core.main.settings.Settings;
import app.favorites.ui.TranslateFragment;

/** The Translate page: text sent to the stub translation server and its answer shown. */
@RunWith(RobolectricTestRunner.class)
public class TranslateTest {

    private MainActivity activity;

    /** Starts MainActivity, goes to the Translate page with the bottom navigation, returns the page. */
    private View openTranslatePage() throws Exception {
        activity = TestSupport.startMain().get();
        activity.findViewById(R.id.navigation_translate).performClick();
        TestSupport.idleUntil(() -> true, 0);
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TranslateFragment) return fragment.requireView();
        }
        throw new AssertionError("no Translate page");
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void typedWordsAreTranslatedByTheServer() throws Exception {
        View page = openTranslatePage();
        ((EditText) page.findViewById(R.id.textToTranslate)).setText("good boy");
        page.findViewById(R.id.translate).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());

        TestSupport.idleUntil(() -> !text(page, R.id.translatedText).isEmpty(), 30000);
        assertEquals("ভালো ছেলে", text(page, R.id.translatedText));
        assertFalse(loading.isShowing());

        // The page's view goes before the next answer comes: the answer finds no view, the dialog closes.
        ((EditText) page.findViewById(R.id.textToTranslate)).setText("boy");
        page.findViewById(R.id.translate).performClick();
        Dialog second = ShadowDialog.getLatestDialog();
        TranslateFragment fragment = TestSupport.page(activity, TranslateFragment.class);
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        TestSupport.idleUntil(() -> !second.isShowing(), 30000);
    }

    @Test
    public void emptyInputDirectionCopyLongTextAndNoNetwork() throws Exception {
        View page = openTranslatePage();
        EditText input = page.findViewById(R.id.textToTranslate);
        ImageView first = page.findViewById(R.id.firstLanguage);
        ImageView voice = page.findViewById(R.id.voiceSearch);

        // Empty input: no request, no dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        page.findViewById(R.id.translate).performClick();
        TestSupport.idleUntil(() -> true, 0);
        assertSame(before, ShadowDialog.getLatestDialog());

        // Swap to Bengali -> English: icons change places, voice search is off.
        page.findViewById(R.id.changeLayout).performClick();
        assertSame(Settings.languageIcons.otherIcon, first.getDrawable());
        assertFalse(voice.isEnabled());
        // The button was re-armed by the empty input, and the request follows the direction.
        input.setText("ভালো ছেলে");
        page.findViewById(R.id.translate).performClick();
        TestSupport.idleUntil(() -> !text(page, R.id.translatedText).isEmpty(), 30000);
        assertEquals("good boy", text(page, R.id.translatedText));

        // Swap back: the texts change places too.
        page.findViewById(R.id.changeLayout).performClick();
        assertEquals("good boy", input.getText().toString());
        assertEquals("ভালো ছেলে", text(page, R.id.translatedText));
        assertSame(Settings.languageIcons.englishIcon, first.getDrawable());
        assertTrue(voice.isEnabled());

        page.findViewById(R.id.copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("ভালো ছেলে", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.copied), ShadowToast.getTextOfLatestToast());

        // Text handed over from a word entry past 450 characters: only the first 450 are sent
        // (90 words), the rest is shown in red.
        String longText = "good ".repeat(90) + "boy boy";
        activity.startTranslate(longText, true, false);
        TestSupport.idleUntil(() -> !text(page, R.id.translatedText).contains("ছেলে"), 30000);
        assertEquals("ভালো ".repeat(90), text(page, R.id.translatedText));
        Editable shown = input.getText();
        assertEquals(longText, shown.toString());
        ForegroundColorSpan[] red = shown.getSpans(451, 452, ForegroundColorSpan.class);
        assertEquals(0xFFE50000, red[0].getForegroundColor());
        assertEquals(450, shown.getSpanStart(red[0]));

        // No network: a toast, no request.
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        input.setText("boy");
        page.findViewById(R.id.translate).performClick();
        TestSupport.idleUntil(() -> true, 0);
        assertEquals(activity.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
        assertEquals("ভালো ".repeat(90), text(page, R.id.translatedText));
    }
}
