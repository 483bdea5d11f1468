/*
 * Runs one Robolectric test for each reusable part: the selectable text view and its font and size
 * preferences, the scroll view that fans out scroll events, the install-referrer client, the
 * expansion-download receiver, the progress-counting HTTP entity and the single-delivery live
 * event. Each test builds its part directly, drives it through framework calls such as touch
 * events, broadcasts or writeTo, and checks what its listeners or Robolectric's shadows recorded.
 * The helpers at the end lay a text view out and long-press a chosen character, press action-mode
 * items by title, and read back the font a typeface was made from. HostActivity keeps the running
 * action mode so the selection test can press its items and see the mode end.
 */
package com.eltefen.codebhak;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.eltefen.codebhak.init.DownloadReceiver;
import com.eltefen.codebhak.init.ExpansionDownloadService;
import com.eltefen.codebhak.init.ProgressHttpEntity;
import com.eltefen.codebhak.selector.LangTextViewSelectable;
import com.eltefen.codebhak.selector.ObservableScrollView;
import com.google.android.vending.expansion.downloader.impl.DownloaderService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowTypeface;

import app.core.R;
import app.core.main.settings.Settings;
import app.livedata.SingleLiveEvent;
import install.referrer.InstallReferrerClient;
import install.referrer.InstallReferrerClientImpl;
import install.referrer.InstallReferrerStateListener;

/** The library parts the app offers its callers: each keeps one short test. */
@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {

    /**
     * Robolectric's application for the current test; preferences, assets, the package manager and
     * broadcasts in every test go through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Hosts the views and tells which action mode is running. */
    public static class HostActivity extends FragmentActivity {
        /**
         * Non-null only between the start and finish callbacks, so a null value means no selection
         * menu is showing.
         */
        ActionMode actionMode;

        @Override
        public void onActionModeStarted(ActionMode mode) {
            actionMode = mode;
        }

        @Override
        public void onActionModeFinished(ActionMode mode) {
            actionMode = null;
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void longPressSelectsFromTheTouchAndTheActionsReachTheListener() {
        // Settings are loaded before any view exists, so the view is built against loaded
        // settings.
        Settings.load(app);
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        LangTextViewSelectable view = new LangTextViewSelectable(activity, attrs(true));
        view.setText("hello world");
        activity.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        List<String> heard = new ArrayList<>();
        view.setOnLangTextViewLongClickListener(new LangTextViewSelectable.SelectionActionListener() {
            public void onSearchEnglishWord(String selection) { heard.add("english " + selection); }
            public void onSearchAnotherWord(String selection) { heard.add("another " + selection); }
            public void onCalledSharedSelection(String selection) { heard.add("share " + selection); }
            public void onCalledEmptySelection() { heard.add("empty"); }
            public void onActionBarHide() { heard.add("hide"); }
            public void onActionBarShow() { heard.add("show"); }
        });

        // In "hello world" offset 3 is the second l; the long press selects five characters from
        // there, 3 to 8, which is "lo wo", and marks them with one background span.
        longPressAt(view, 3);
        Spanned text = (Spanned) view.getText();
        BackgroundColorSpan[] spans = text.getSpans(0, text.length(), BackgroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals("lo wo", text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
        // Menu items report the selection but leave the mode running, so Share can still be
        // pressed after Search Bengali.
        clickItem(activity.actionMode, "Search Bengali");
        clickItem(activity.actionMode, "Share");
        // A second long press while a selection is up ends the mode and removes the span instead
        // of starting a new selection.
        longPressAt(view, 3);
        assertNull(activity.actionMode);
        assertEquals(0, text.getSpans(0, text.length(), BackgroundColorSpan.class).length);

        // From offset 6 the span would end at 11, the text length, so it stops at 10 and holds
        // "worl".
        longPressAt(view, 6); // five on would pass the end: up to the last character
        clickItem(activity.actionMode, "Search English");
        view.performClick();
        assertNull(activity.actionMode);
        // Each mode start is heard as hide and each mode end as show, with the item callbacks in
        // between; a plain click ends the mode just as a second long press does.
        assertEquals(List.of("hide", "another lo wo", "share lo wo", "show", "hide", "english worl", "show"), heard);
    }

    @Test
    public void typefaceAndTextSizeFollowTheirPreferences() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // commit rather than apply, so the values are stored before the views are built and read
        // them.
        prefs.edit().putString("pref_typeface", "Default").putString("pref_textSize", "Small").commit();
        LangTextViewSelectable view = new LangTextViewSelectable(app, attrs(true));
        // Built with allowTextSizeChanges false, so its size is read once and must not follow the
        // preference.
        LangTextViewSelectable fixedSize = new LangTextViewSelectable(app, attrs(false));
        float fixed = fixedSize.getTextSize();
        // Sizes are set in sp, so the expected pixels are sp times scaledDensity: Small is 14 sp
        // and Large 22 sp.
        float sp = app.getResources().getDisplayMetrics().scaledDensity;
        assertTrue(fontName(view).endsWith("fonts/NotoSerif-Regular.ttf"));
        assertEquals(14 * sp, view.getTextSize(), 0.01);

        // The views are not touched after this commit, yet the next checks see the new typeface
        // and size, so the view follows preference changes by itself.
        prefs.edit().putString("pref_typeface", "Roboto").putString("pref_textSize", "Large").commit();
        assertSame(Typeface.DEFAULT, view.getTypeface());
        assertEquals(22 * sp, view.getTextSize(), 0.01);
        assertEquals(fixed, fixedSize.getTextSize(), 0.01);

        // the font downloaded with the dictionary wins over the bundled one
        try (InputStream font = app.getAssets().open("fonts/NotoSerif-Regular.ttf")) {
            // Copying the bundled font into the app's data directory as font.ttf gives the view a
            // downloaded font to prefer.
            Files.copy(font, new File(app.getApplicationInfo().dataDir, "font.ttf").toPath());
        }
        // Committing "Default" again is what makes the view load the font anew and find font.ttf.
        prefs.edit().putString("pref_typeface", "Default").commit();
        assertEquals("font.ttf", fontName(view));
    }

    @Test
    public void scrollListenersHearEachScrollInTheOrderAdded() {
        // The 1000-pixel-high child in a 100 by 100 view leaves room to scroll up to 900, so both
        // scrolls below are taken in full.
        ObservableScrollView scroll = new ObservableScrollView(app, Robolectric.buildAttributeSet().build());
        View content = new View(app);
        content.setMinimumHeight(1000);
        scroll.addView(content);
        scroll.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        scroll.layout(0, 0, 100, 100);
        List<String> heard = new ArrayList<>();
        scroll.addOnScrollChangedListener((v, l, t, oldl, oldt) -> heard.add("first " + oldt + ">" + t));
        scroll.addOnScrollChangedListener((v, l, t, oldl, oldt) -> heard.add("second " + oldt + ">" + t));
        scroll.scrollTo(0, 50);
        scroll.scrollTo(0, 80);
        // Every listener hears every scroll, in the order it was added, with the old and new top
        // offsets.
        assertEquals(List.of("first 0>50", "second 0>50", "first 50>80", "second 50>80"), heard);
    }

    @Test
    public void installReferrerIsReadFromTheStoreServiceAndUnavailableWithoutIt() throws Exception {
        List<Integer> codes = new ArrayList<>();
        InstallReferrerStateListener listener = new InstallReferrerStateListener() {
            public void onInstallReferrerSetupFinished(int responseCode) { codes.add(responseCode); }
            public void onInstallReferrerServiceDisconnected() { codes.add(-1); }
        };
        InstallReferrerClient client = InstallReferrerClient.newBuilder(app).build();
        // With no store service installed, setup finishes at once with SERVICE_UNAVAILABLE, so the
        // client stays unconnected and reading the referrer throws IllegalStateException.
        client.startConnection(listener);
        assertEquals(List.of(InstallReferrerClientImpl.SERVICE_UNAVAILABLE), codes);
        assertThrows(IllegalStateException.class, client::getInstallReferrer);
        assertThrows(IllegalArgumentException.class, () -> InstallReferrerClient.newBuilder(null).build());

        // The store package name and the bind action together let the client find this service
        // through the package manager.
        ComponentName store = new ComponentName("com.android.vending", "ReferrerService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(store);
        shadowOf(app.getPackageManager()).addIntentFilterForService(store,
                new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        // The binder answers the client's call by hand: it checks the interface token, reads the
        // argument Bundle behind its non-zero presence flag, then writes no exception, a 1 flag
        // and the result Bundle.
        shadowOf(app).setComponentNameAndServiceForBindService(store, new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                data.enforceInterface("com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
                Bundle args = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                Bundle result = new Bundle();
                // Echoing package_name into the referrer proves the client sends its own package,
                // com.eltefen.codebhak, in the request.
                result.putString("install_referrer", "utm_source=" + args.getString("package_name"));
                reply.writeNoException();
                reply.writeInt(1);
                result.writeToParcel(reply, 0);
                return true;
            }
        });
        client.startConnection(listener);
        // The bind callback and the setup result arrive on the main looper, so it must be idled
        // before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(InstallReferrerClientImpl.SERVICE_UNAVAILABLE, InstallReferrerClientImpl.OK), codes);
        assertEquals("utm_source=com.eltefen.codebhak", client.getInstallReferrer().getInstallReferrer());
    }

    @Test
    public void downloadReceiverStartsTheExpansionServiceOnlyWhenFilesArePending() {
        // An explicit component sends the broadcast to DownloadReceiver alone.
        Intent broadcast = new Intent().setComponent(new ComponentName(app, DownloadReceiver.class));
        app.sendBroadcast(broadcast);
        shadowOf(Looper.getMainLooper()).idle();
        // With no pending downloads stored, the receiver starts no service.
        assertNull(shadowOf(app).getNextStartedService());

        // One pending URL in the downloader's preferences is enough for the next broadcast to
        // start ExpansionDownloadService.
        app.getSharedPreferences(DownloaderService.PREFERENCES, 0).edit()
                .putStringSet(DownloaderService.PENDING, Collections.singleton("http://localhost/main.obb")).commit();
        app.sendBroadcast(broadcast);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new ComponentName(app, ExpansionDownloadService.class),
                shadowOf(app).getNextStartedService().getComponent());
    }

    @Test
    public void progressEntityCountsWrittenBytesAndHandsOnTheRest() throws Exception {
        byte[] content = new byte[25000];
        // All other bytes are zero, so a non-zero last byte shows the copy reaches the end of the
        // content.
        content[24999] = 7; // the last byte shows the tail arrives
        ByteArrayEntity wrapped = new ByteArrayEntity(content, ContentType.APPLICATION_OCTET_STREAM);
        List<Long> counts = new ArrayList<>();
        ProgressHttpEntity entity = new ProgressHttpEntity(counts::add, wrapped);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        entity.writeTo(out);
        // The listener hears running totals, not chunk sizes: 10000, then 20000, then the 25000
        // total for the last, shorter part.
        assertEquals(List.of(10000L, 20000L, 25000L), counts);
        assertArrayEquals(content, out.toByteArray());
        // Length, content type, repeatability and the content stream are all answered by the
        // wrapped entity.
        assertEquals(25000, entity.getContentLength());
        assertEquals("application/octet-stream", entity.getContentType().getValue());
        assertEquals(wrapped.isRepeatable(), entity.isRepeatable());
        assertEquals(25000, entity.getContent().readAllBytes().length);

        String text = "a".repeat(23456); // StringEntity writes with write(byte[])
        counts.clear();
        out.reset();
        new ProgressHttpEntity(counts::add, new StringEntity(text)).writeTo(out);
        // The same 10000-byte steps hold when the wrapped entity writes through write(byte[]),
        // ending on the 23456 total.
        assertEquals(List.of(10000L, 20000L, 23456L), counts);
        assertEquals(text, out.toString());
    }

    @Test
    public void singleLiveEventDeliversEachValue() {
        HostActivity owner = Robolectric.buildActivity(HostActivity.class).setup().get();
        SingleLiveEvent<String> event = new SingleLiveEvent<>();
        List<String> heard = new ArrayList<>();
        event.observe(owner, value -> heard.add("owner " + value));
        event.observeForever(value -> heard.add("forever " + value));
        event.setValue("a");
        event.setValue("b");
        // Each value goes to every observer, lifecycle-bound or forever, in the order they were
        // added.
        assertEquals(List.of("owner a", "forever a", "owner b", "forever b"), heard);
        // An observer that attaches later is not handed the value that was already delivered.
        event.observe(owner, value -> heard.add("late " + value));
        assertEquals(4, heard.size());
    }

    /**
     * With true the view follows the text size preference; with false it keeps the size it was
     * built with.
     */
    private static AttributeSet attrs(boolean allowTextSizeChanges) {
        return Robolectric.buildAttributeSet()
                .addAttribute(R.attr.allowTextSizeChanges, String.valueOf(allowTextSizeChanges)).build();
    }

    /** Lays the view out, touches it on the character at offset, then long-presses it. */
    private static void longPressAt(LangTextViewSelectable view, int offset) {
        // At most 1000 pixels wide with unrestricted height, so "hello world" lays out on the
        // first line, which y below aims at.
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST), View.MeasureSpec.UNSPECIFIED);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Layout layout = view.getLayout();
        // Two parts of the character's start and one of the next character's start give a point a
        // third of the way into the character, clear of its edges; a character from 30 to 36 gives
        // x = (60 + 36) / 3 = 32.
        float x = view.getTotalPaddingLeft()
                + (2 * layout.getPrimaryHorizontal(offset) + layout.getPrimaryHorizontal(offset + 1)) / 3;
        float y = view.getTotalPaddingTop() + (layout.getLineTop(0) + layout.getLineBottom(0)) / 2f;
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0);
        view.dispatchTouchEvent(down);
        // The cancel ends the touch without an up event, so the view has the touch position and
        // the long press is left to performLongClick.
        MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, x, y, 0);
        view.dispatchTouchEvent(cancel);
        view.performLongClick();
    }

    /**
     * Presses every item whose title matches; a title with no match does nothing, and a null mode
     * fails at getMenu.
     */
    private static void clickItem(ActionMode mode, String title) {
        for (int i = 0; i < mode.getMenu().size(); i++) {
            if (title.equals(mode.getMenu().getItem(i).getTitle().toString())) {
                mode.getMenu().performIdentifierAction(mode.getMenu().getItem(i).getItemId(), 0);
            }
        }
    }

    /**
     * Robolectric's shadow keeps the family name the typeface was made from: the asset path for
     * the bundled font, or the file name for a font loaded from a file.
     */
    private static String fontName(LangTextViewSelectable view) {
        return ((ShadowTypeface) org.robolectric.shadow.api.Shadow.extract(view.getTypeface()))
                .getFontDescription().getFamilyName();
    }
}
