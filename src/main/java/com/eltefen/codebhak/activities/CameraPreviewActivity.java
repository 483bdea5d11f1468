/*
 * Camera screen that captures a frame, reads its text with the Firebase on-device recognizer and
 * returns the result to the calling activity through setResult and finish. A capture runs
 * onCaptureClicked, then takePicture, onPictureCaptured, onPhotoTaken and the asynchronous
 * recognizer, ending in onTextFound on success or finishWithError on failure. The cameraActive and
 * cameraReady flags are shared by the lifecycle callbacks, the preview helpers and the capture
 * button: onPause stops the camera and onStart or onResume restart it. Clicking a highlighted word
 * instead queries the phrase provider, shows a PopUpList, and onItemClick returns the chosen
 * phrase. Selected text, found text, image rotation, image path and the camera flag are stored in
 * the "PREFS_NAME" preferences.
 */
package com.eltefen.codebhak.activities;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.eltefen.codebhak.data.state.TranslationMode;
import com.eltefen.codebhak.data.phrase.PhraseProvider;
import com.eltefen.codebhak.tesstwo.CameraPreview;
import com.eltefen.codebhak.tesstwo.ClickableWordSpan;
import com.eltefen.codebhak.tesstwo.PopUpList;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.text.FirebaseVisionText;

import app.core.ColorIds;
import app.core.DrawableIds;
import app.core.LayoutIds;
import app.core.MiscIds;
import app.core.StringIds;
import app.core.ViewIds;
import app.core.main.settings.Settings;
import app.core.util.ads.AdManager;

import java.util.ArrayList;
import java.util.List;

public class CameraPreviewActivity extends AppCompatActivity implements
        PopUpList.Listener{
    public static int previewWidth = 1200;
    public static int previewOffset = 100;
    /**
     * Two seconds, written as 2*1000 milliseconds.
     */
    public static int captureDelayMs = 2*1000;
    /**
     * Set in onCreate from the "path" extra plus a trailing slash. Because it is static, every
     * instance of this activity shares the last value written.
     */
    public static String imageFolder;

    private CameraPreview cameraPreview;

    private LinearLayout textScannerLayout;
    private ImageButton triggerButton;
    private ImageButton languageButton;
    private ImageView scanLineView;
    private RelativeLayout rootLayout;
    private PopUpList popUpList;

    private FragmentManager fragmentManager;
    /**
     * True while a preview is running or being started. onStart and onResume start a new preview
     * only when it is false, and onDestroy saves it to preferences.
     */
    private Boolean cameraActive = true;
    /**
     * Gates onCaptureClicked. It is set by the surface-ready callback in initCameraPreview or by
     * stopCameraPreview, and cleared by startCameraPreview, initCameraPreview and setCaptureIdle.
     */
    private boolean cameraReady = false;


    private TranslateAnimation scanAnimation;
    private MediaPlayer mediaPlayer;
    private SharedPreferences.Editor prefsEditor;
    private TranslationMode languageMode;

    /**
     * Degrees read from cameraPreview at capture time; the bitmap is rotated by this amount and it
     * is saved as PREFS_RUTATE.
     */
    protected int imageRotation;
    protected String imagePath;

    /**
     * Row cap used by findSuggestions when it reads the suggestion cursor.
     */
    public int maxSuggestions = 10;

    /**
     * Recognition failure path. It stops the scan animation and any playing sound, then returns
     * RESULT_OK with an empty "result" so the caller gets a reply in the same shape as
     * onTextFound. The exception itself is not read.
     */
    private void finishWithError(Exception e){
        if(scanAnimation!=null)
            scanAnimation.cancel();

        if(mediaPlayer!=null)
            if(mediaPlayer.isPlaying())
                mediaPlayer.pause();

        Intent intent = new Intent();
        intent.putExtra("result","");
        intent.putExtra("language",languageMode);
        setResult(RESULT_OK,intent);
        finish();
    }

    /**
     * Action on click highlighted word
     */
    private void onSpanClicked(String text){
        // Deletes every run of characters from the bracketed set, which covers punctuation and
        // symbols including the bar. For example, "hello!" becomes "hello" and "(word)" becomes
        // "word".
        String cleanText = text.replaceAll("([!|#|$|%|^|&|*|(|)|_|+|\\-|=|{|}|\\'|\\\"|;|:|\\\\|\\||/|*|<|>|?|`|~])+",
                "");

        // The popup is shown before the preference is written. apply() stores the value
        // asynchronously, so the popup does not wait for it.
        List<String> suggestions = findSuggestions(cleanText);
        showPopup(suggestions);
        prefsEditor = getSharedPreferences("PREFS_NAME", MODE_PRIVATE).edit();
        prefsEditor.putString("PREFS_SELECTED_TEXT", cleanText);
        prefsEditor.apply();
    }

    /**
     * Checks language of text that should be recognized by OCR.
     */
    private void checkOcrLanguage(){
        // Re-reads the mode from the shared Settings on each call, so switchLanguage can flip the
        // setting and then call this to refresh the field.
        languageMode = Settings.sharedInstance().translationMode;
        // Only another-to-main mode depends on OCR support. When the OCR language is not in
        // isOcrLanguageSupported, the mode is forced back both locally and in Settings, and a
        // notice is shown.
        if(languageMode.equals(TranslationMode.MODE_ANOTHER_TO_MAIN))
            if(!isOcrLanguageSupported(Settings.sharedInstance().ocrLanguage)){
                languageMode = TranslationMode.MODE_MAIN_TO_ANOTHER;
                Settings.sharedInstance().translationMode = languageMode;
                showMessageDialog("Notice!!!","Text dectection avalaible only in english.");
            }
    }

    /**
     * Changes state of camera to finish capturing
     */
    private void setCaptureIdle(){
        // Leaves cameraReady false so further trigger clicks are ignored while the captured frame
        // is processed.
        cameraActive = false;
        cameraReady = false;
        if(triggerButton!=null){
            setTriggerBackground(Settings.sharedInstance().triggerDrawable);
            triggerButton.setImageDrawable(getResources().getDrawable(DrawableIds.trigger));
        }

    }

    /**
     * Marks the camera active before building the preview. cameraReady stays false until the new
     * surface reports its size.
     */
    private void startCameraPreview(){
        cameraActive = true;
        cameraReady = false;
        if(scanLineView!=null){
            scanLineView.setVisibility(View.INVISIBLE);
        }

        if(triggerButton!=null){
            setTriggerBackground(Settings.sharedInstance().triggerDrawable);
            triggerButton.setImageDrawable(getResources().getDrawable(DrawableIds.trigger));
        }
        // Creates a fresh CameraPreview each time. The old instance is only replaced in the field
        // here.
        initCameraPreview();
    }

    /**
     * Stops camera preview
     */
    private void stopCameraPreview(){
        // cameraActive is false, and onStart or onResume uses that to restart the preview.
        // cameraReady is set to true here, unlike setCaptureIdle.
        cameraActive = false;
        cameraReady = true;
        if(scanLineView!=null){
            scanLineView.setVisibility(View.INVISIBLE);
        }

        if(triggerButton!=null){
            setTriggerBackground(Settings.sharedInstance().triggerDrawable);
            triggerButton.setImageDrawable(getResources().getDrawable(DrawableIds.trigger));
        }
        // Calls stop on cameraPreview directly. It relies on initCameraPreview having run first;
        // in onCreate, restoreCameraState starts the preview because the stored flag was just set
        // to true.
        cameraPreview.stop();
    }

    /**
     * Finds suggestons from dictionary.
     * @return List of words in dictionary.
     */
    private List<String> findSuggestions(String query){
        // Results from every attempt accumulate in this one list, but only the final attempt can
        // add rows, because looping continues only while the list is empty.
        List<String> list = new ArrayList<>();
        boolean searching = true;
        while(searching){
            Uri uri = PhraseProvider.SUGGESTIONS_URI;
            // The query string is passed as the only selection argument for the " ?" selection;
            // how it matches is decided by PhraseProvider. A null cursor ends the search with
            // whatever the list holds.
            Cursor cursor = getContentResolver().query(
                    uri,
                    null,
                    " ?",
                    new String[]{query},
                    null);
            if(cursor!=null){
                if (cursor.moveToFirst()) {
                    int counter = 0;
                    while (!cursor.isAfterLast()) {
                        list.add(cursor.getString(cursor.getColumnIndex("suggest_text_1")));
                        cursor.moveToNext();
                        // Caps the rows read. With maxSuggestions 10 and a 20-row cursor, rows 0
                        // through 10 are added, the eleventh moveToNext is followed by moveToLast,
                        // and the last row is added too, giving 12 entries. Shorter cursors are
                        // read in full.
                        if(counter == maxSuggestions)
                            cursor.moveToLast();
                        counter++;
                    }
                }
                cursor.close();
                // Shorten the query until something matches
                if(list.size() == 0 && query.length() > 0){
                    // Removes one trailing character per round. For example, "cats" with no match
                    // is retried as "cat", then "ca", then "c". Once the query is empty the loop
                    // stops, even if the list is still empty.
                    query = query.substring(0, query.length()-1);
                }else
                {
                    searching = false;
                }
            }else
            {
                searching = false;
            }
        }

        return list;
    }

    /**
     * setBackground exists only from API 16; older devices use the deprecated
     * setBackgroundDrawable with the same effect.
     */
    private void setTriggerBackground(Drawable drawable){
        if (Build.VERSION.SDK_INT < 16) {
            triggerButton.setBackgroundDrawable(drawable);
        } else {
            triggerButton.setBackground(drawable);
        }
    }

    private void updateLanguageIcon(TranslationMode mode){

        // Stays null for any mode not listed in the switch, which clears the button background.
        Drawable drawable = null;
        switch (mode){
            case MODE_MAIN_TO_ANOTHER:
                // newDrawable gives this button its own Drawable instance built from the icon kept
                // in Settings.
                drawable = Settings.sharedInstance().mainToAnotherIcon.getConstantState().newDrawable();
                break;
            case MODE_ANOTHER_TO_MAIN:
                drawable = Settings.sharedInstance().anotherToMainIcon.getConstantState().newDrawable();
                break;
        }

        // The icon is looked up before this check. A null button only skips applying it.
        if(languageButton==null)
            return;

        if (Build.VERSION.SDK_INT < 16) {
            languageButton.setBackgroundDrawable(drawable);
        } else {
            languageButton.setBackground(drawable);
        }
    }

    /**
     * Title and message are kept in the fragment arguments, so a fragment recreated by the system
     * still has them.
     */
    public static class MessageDialogFragment extends DialogFragment {
        /**
         * Factory to use instead of the constructor, so title and message go into the arguments
         * Bundle.
         */
        public static MessageDialogFragment instance(String title,String message)
        {
            MessageDialogFragment instance = new MessageDialogFragment();
            Bundle arguments = new Bundle();
            arguments.putString("title", title);
            arguments.putString("message", message);
            instance.setArguments(arguments);
            return instance;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(requireArguments().getString("title"));
            TextView textView = new TextView(getActivity());
            textView.setTextAppearance(getActivity(), android.R.style.TextAppearance_Medium);
            textView.setTextColor(getResources().getColor(android.R.color.black));
            textView.setPadding(25,25,25,25);
            // The message is parsed as HTML, and LinkMovementMethod makes any links in it
            // clickable.
            textView.setText(Html.fromHtml(requireArguments().getString("message")));
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            // The text is wrapped in a ScrollView so long messages can scroll inside the dialog.
            ScrollView scrollView = new ScrollView(getActivity());
            scrollView.addView(textView);
            builder.setView(scrollView);
            builder.setPositiveButton(StringIds.ok,(dialog, id) -> {
                        dialog.dismiss();
                    });
            return builder.create();
        }
    }

    /**
     * Every message dialog uses the tag "language". commitAllowingStateLoss lets it be shown even
     * after the activity state has been saved, such as from checkOcrLanguage during onCreate.
     */
    private void showMessageDialog(String title,String s)
    {
        MessageDialogFragment fragment = MessageDialogFragment.instance(title,s);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(fragment, "language");
        transaction.commitAllowingStateLoss();
    }

    /**
     * Highlights all words from detected text & adds action on click these words.
     */
    private void highlightWords(String displayedText){
        // Empty or whitespace-only text produces no spans.
        String text = displayedText.trim();
        if(text.length() > 0){
            // Adding a space after each newline lets split(" ") separate words across lines. For
            // example, "a\nb" becomes "a\n b", which splits into "a\n" and "b".
            text = text.replaceAll("\n", "\n ");
            for (String word : text.split(" ")) {
                int backgroundColor = getResources().getColor(ColorIds.background_white);
                int foregroundColor = getResources().getColor(ColorIds.background_black);
                // Each word gets its own span with white background and black foreground colours.
                // Its click listener passes the clicked word to onSpanClicked.
                ClickableWordSpan span = new ClickableWordSpan(backgroundColor, foregroundColor,
                        foregroundColor);

                span.setOnSpanClickListener(clickedWord -> onSpanClicked(clickedWord));


                SpannableString spannable = new SpannableString(word);
                spannable.setSpan(span, 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void restoreCameraState(){
        SharedPreferences preferenses = getSharedPreferences("PREFS_NAME", MODE_PRIVATE);
        // Falls back to the current field value when no flag is stored. onCreate writes true just
        // before this call, so a newly created activity starts the preview.
        cameraActive = preferenses.getBoolean("PREFS_IS_CAMERA_ACTIVE",cameraActive);
        if(cameraActive)
            startCameraPreview();
        else
            stopCameraPreview();
    }

    /**
     * Checks if language is supported by text recognition.
     * @return true if language is supported.
     */
    private boolean isOcrLanguageSupported(String language){
        // Exact, case-sensitive comparison against a fixed list of code strings; "ENG" or "eng "
        // returns false. A null language throws a NullPointerException from equals.
        if(language.equals("afr"))
            return true;
        if(language.equals("amh"))
            return true;
        if(language.equals("ara"))
            return true;
        if(language.equals("asm"))
            return true;
        if(language.equals("aze"))
            return true;
        if(language.equals("aze_cyrl"))
            return true;
        if(language.equals("bel"))
            return true;
        if(language.equals("ben"))
            return true;
        if(language.equals("bod"))
            return true;
        if(language.equals("bos"))
            return true;
        if(language.equals("bul"))
            return true;
        if(language.equals("cat"))
            return true;
        if(language.equals("ceb"))
            return true;
        if(language.equals("ces"))
            return true;
        if(language.equals("chi_sim"))
            return true;
        if(language.equals("chi_tra"))
            return true;
        if(language.equals("chr"))
            return true;
        if(language.equals("cym"))
            return true;
        if(language.equals("dan"))
            return true;
        if(language.equals("dan_frak"))
            return true;
        if(language.equals("deu"))
            return true;
        if(language.equals("deu_frak"))
            return true;
        if(language.equals("dzo"))
            return true;
        if(language.equals("ell"))
            return true;
        if(language.equals("eng"))
            return true;
        if(language.equals("enm"))
            return true;
        if(language.equals("epo"))
            return true;
        if(language.equals("equ"))
            return true;
        if(language.equals("est"))
            return true;
        if(language.equals("eus"))
            return true;
        if(language.equals("fas"))
            return true;
        if(language.equals("fin"))
            return true;
        if(language.equals("fra"))
            return true;
        if(language.equals("frk"))
            return true;
        if(language.equals("frm"))
            return true;
        if(language.equals("gle"))
            return true;
        if(language.equals("glg"))
            return true;
        if(language.equals("grc"))
            return true;
        if(language.equals("guj"))
            return true;
        if(language.equals("hat"))
            return true;
        if(language.equals("heb"))
            return true;
        if(language.equals("hin"))
            return true;
        if(language.equals("hrv"))
            return true;
        if(language.equals("hun"))
            return true;
        if(language.equals("iku"))
            return true;
        if(language.equals("ind"))
            return true;
        if(language.equals("isl"))
            return true;
        if(language.equals("ita"))
            return true;
        if(language.equals("ita_old"))
            return true;
        if(language.equals("jav"))
            return true;
        if(language.equals("jpn"))
            return true;
        if(language.equals("kan"))
            return true;
        if(language.equals("kat"))
            return true;
        if(language.equals("kat_old"))
            return true;
        if(language.equals("kaz"))
            return true;
        if(language.equals("khm"))
            return true;
        if(language.equals("kir"))
            return true;
        if(language.equals("kor"))
            return true;
        if(language.equals("kur"))
            return true;
        if(language.equals("lao"))
            return true;
        if(language.equals("lat"))
            return true;
        if(language.equals("lav"))
            return true;
        if(language.equals("lit"))
            return true;
        if(language.equals("mal"))
            return true;
        if(language.equals("mar"))
            return true;
        if(language.equals("mkd"))
            return true;
        if(language.equals("mlt"))
            return true;
        if(language.equals("msa"))
            return true;
        if(language.equals("mya"))
            return true;
        if(language.equals("nep"))
            return true;
        if(language.equals("nld"))
            return true;
        if(language.equals("nor"))
            return true;
        if(language.equals("ori"))
            return true;
        if(language.equals("osd"))
            return true;
        if(language.equals("pan"))
            return true;
        if(language.equals("pol"))
            return true;
        if(language.equals("por"))
            return true;
        if(language.equals("pus"))
            return true;
        if(language.equals("ron"))
            return true;
        if(language.equals("rus"))
            return true;
        if(language.equals("san"))
            return true;
        if(language.equals("sin"))
            return true;
        if(language.equals("slk"))
            return true;
        if(language.equals("slk_frak"))
            return true;
        if(language.equals("slv"))
            return true;
        if(language.equals("spa"))
            return true;
        if(language.equals("spa_old"))
            return true;
        if(language.equals("sqi"))
            return true;
        if(language.equals("srp"))
            return true;
        if(language.equals("srp_latn"))
            return true;
        if(language.equals("swa"))
            return true;
        if(language.equals("swe"))
            return true;
        if(language.equals("syr"))
            return true;
        if(language.equals("tam"))
            return true;
        if(language.equals("tel"))
            return true;
        if(language.equals("tgk"))
            return true;
        if(language.equals("tgl"))
            return true;
        if(language.equals("tha"))
            return true;
        if(language.equals("tir"))
            return true;
        if(language.equals("tur"))
            return true;
        if(language.equals("uig"))
            return true;
        if(language.equals("ukr"))
            return true;
        if(language.equals("urd"))
            return true;
        if(language.equals("uzb"))
            return true;
        if(language.equals("uzb_cyrl"))
            return true;
        if(language.equals("vie"))
            return true;
        if(language.equals("yid"))
            return true;
        return false;
    }


    // region Bind View Events

    private void onCloseClicked(View v){
        finish();
    }

    private void onLanguageClicked(View v){
        switchLanguage();
    }

    /**
     * Capture image clicked - captures frame and performs OCR
     */
    private void onCaptureClicked(View v){
        // Ignores taps until the preview surface has reported its size, and during processing
        // after setCaptureIdle.
        if(!cameraReady)
            return;

        if(scanAnimation!=null)
            scanAnimation.cancel();

        try{
            // If takePicture throws, a new preview is started so the screen is not left without a
            // camera.
            cameraPreview.takePicture(bm -> onPictureCaptured(bm));
        }catch(Exception e){
            startCameraPreview();
        }
    }

    private void onPictureCaptured(Bitmap bitmap){
        // The capture sound is created for each shot; onPhotoTaken later attaches a release
        // listener to this player before replacing the field.
        mediaPlayer = MediaPlayer.create(CameraPreviewActivity.this,
                MiscIds.camera_capture_sound);
        mediaPlayer.start();
        // Stops the preview before processing; cameraActive and cameraReady are updated in
        // onPhotoTaken by setCaptureIdle.
        cameraPreview.stop();
        onPhotoTaken(bitmap);
    }

    private void onTextFound(FirebaseVisionText result){
        // Runs on success from the recognizer started in onPhotoTaken, after the scan animation
        // and scanner sound have begun.
        final String text = result.getText();

        if(scanAnimation!=null)
            scanAnimation.cancel();

        if(mediaPlayer!=null)
            if(mediaPlayer.isPlaying())
                mediaPlayer.pause();

        String displayedText = text;
        // Collapses any run of two or more whitespace characters, newlines included, into one
        // space. For example, "a  b\n\nc" becomes "a b c", while a single newline stays as it is.
        displayedText = displayedText.replaceAll("([\\s]){2,}", " ");
        highlightWords(displayedText);
        // The found text, rotation and image path are saved for later readers of "PREFS_NAME"
        // before the activity finishes.
        prefsEditor = getSharedPreferences("PREFS_NAME", MODE_PRIVATE).edit();
        prefsEditor.putString("PREFS_FOUND_TEXT", displayedText);
        prefsEditor.putInt("PREFS_RUTATE", imageRotation);
        prefsEditor.putString("PREFS_PATH", imagePath);
        prefsEditor.apply();
        // Sets cameraActive false before finish, so onDestroy stores false under
        // PREFS_IS_CAMERA_ACTIVE.
        stopCameraPreview();


        // The caller receives "result" with the collapsed text and "language" with the
        // TranslationMode. The same keys are used by finishWithError with an empty result.
        Intent intent = new Intent();
        intent.putExtra("result",displayedText);
        intent.putExtra("language",languageMode);
        setResult(RESULT_OK,intent);
        finish();
    }
    // endregion


    // region Activity Events

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // checkOcrLanguage runs before the views are bound, so the icon set in bindViews already
        // reflects any forced mode.
        setContentView(LayoutIds.activity_camera_preview);
        checkOcrLanguage();
        Intent intent = getIntent();
        // If the "path" extra is missing, string concatenation gives "null/".
        imageFolder = intent.getStringExtra("path") + "/";

        SharedPreferences preferenses = getSharedPreferences("PREFS_NAME", MODE_PRIVATE);
        SharedPreferences.Editor cameraState = preferenses.edit();
        // Forces the stored flag to true so restoreCameraState always starts the preview on
        // creation, whatever onDestroy saved earlier.
        cameraState.putBoolean("PREFS_IS_CAMERA_ACTIVE", true);
        cameraState.apply();
        bindViews();
        restoreCameraState();
        // imageFolder already ends in "/", so a "path" of "/a" gives "/a//dictionary_text.jpg". It
        // is assigned after the preview starts and is read only in onTextFound.
        imagePath = imageFolder + "/" + "dictionary_text.jpg";
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();

        // Released and cleared, so a recognition result arriving later leaves it alone.
        if(mediaPlayer!=null) {
            if(mediaPlayer.isPlaying())
                mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        AdManager.ActivateActiveTimeInterestical();
        prefsEditor = getSharedPreferences("PREFS_NAME", MODE_PRIVATE).edit();
        // onTextFound and onPause set cameraActive false through stopCameraPreview, so false is
        // the value normally saved here.
        prefsEditor.putBoolean("PREFS_IS_CAMERA_ACTIVE", cameraActive);
        prefsEditor.apply();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Releases the camera whenever the activity leaves the foreground. onStart, or onResume
        // when the activity was not stopped, restarts it because cameraActive is then false.
        stopCameraPreview();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // showPopup and onDismiss use this field, so a popup can only be shown after the first
        // onResume.
        fragmentManager = getSupportFragmentManager();
        // On a first launch onCreate has already started the preview, so onStart and onResume both
        // see true and do not start a second one.
        if(!cameraActive)
            startCameraPreview();
    }

    @Override
    protected void onStart(){
        super.onStart();
        // After onPause set cameraActive false, onStart restarts the preview, and the following
        // onResume then sees true and skips it.
        if(!cameraActive)
            startCameraPreview();
    }


    // endregion


    // region Camera Preview

    /**
     * Shows popup window with phrases starting with text from clicked span.
     * @param phrases List of phrases depends on clicked span.
     */
    public void showPopup(List<String> phrases) {
        // An empty list shows nothing; for example, when findSuggestions trims a query down to ""
        // without a match.
        if(phrases.size() > 0){
            popUpList = PopUpList.newInstance(phrases,this);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(popUpList, "popup");
            transaction.commitAllowingStateLoss();
        }
    }

    protected void onPhotoTaken(Bitmap bitmap){
        // Disables further captures and resets the trigger image before the slow rotate, copy and
        // recognition steps.
        setCaptureIdle();

        imageRotation = cameraPreview.rotationDegrees;
        // For example, 90 degrees turns a 1200x800 frame into 800x1200 before recognition.
        Bitmap rotatedBmp = rotateBitmap(bitmap,imageRotation);

        if(rotatedBmp==null){
            showMessageDialog("OOPS!!!","Something was wrong.");
            stopCameraPreview();
            return;
        }

        // A mutable ARGB_8888 copy is what the recognizer receives. Its result arrives
        // asynchronously in onTextFound or finishWithError.
        rotatedBmp = rotatedBmp.copy(Bitmap.Config.ARGB_8888, true);
        final Bitmap finalBitmap = rotatedBmp;

        FirebaseVision.getInstance().getOnDeviceTextRecognizer()
                .processImage(FirebaseVisionImage.fromBitmap(finalBitmap))
                .addOnSuccessListener(result -> onTextFound(result)
                )
                .addOnFailureListener(e -> finishWithError(e));

        scanLineView.setVisibility(View.VISIBLE);
        // Moves the scan line from the top of the scanner frame to its full height every 500 ms,
        // reversing forever until onTextFound, finishWithError or onCaptureClicked cancels it.
        scanAnimation = new TranslateAnimation(0f,0f,0f,textScannerLayout.getHeight());
        scanAnimation.setDuration(500);
        scanAnimation.setRepeatCount(Animation.INFINITE);
        scanAnimation.setRepeatMode(Animation.REVERSE);

        // The capture sound's player releases itself once played, as the field moves on.
        mediaPlayer.setOnCompletionListener(mp -> mp.release());
        mediaPlayer = MediaPlayer.create(CameraPreviewActivity.this,
                MiscIds.scanner);
        mediaPlayer.start();

        scanLineView.startAnimation(this.scanAnimation);
    }

    @Override
    public void onDismiss(){
        if(popUpList != null && fragmentManager != null){
            fragmentManager.beginTransaction()
                    .remove(popUpList);


            popUpList.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onItemClick(String text) {
        onDismiss();
        if(text == null || text.isEmpty())
            return;
        String clickedText = text;
        Bundle bundle = new Bundle();
        bundle.putString("word",clickedText);
        bundle.putString("keyboard",languageMode.getmName());
        setResult(RESULT_OK,new Intent().putExtras(bundle));
        finish();
    }

    /**
     * Resets both flags and builds a new preview. It becomes visible only when onPreviewReady adds
     * it to the layout, and capturable only when the surface reports its size.
     */
    private synchronized void initCameraPreview(){
        cameraActive = true;
        cameraReady = false;
        // Create the camera preview view
        cameraPreview = new CameraPreview(this, 0,
                CameraPreview.LayoutMode.FitToParent);
        cameraPreview.setOnPreviewReadyListener(new CameraPreview.OnPreviewReadyListener(){

            @Override
            public void onPreviewReady() {
                if(rootLayout == null || cameraPreview == null){
                    dismissAndFinish();
                }
                RelativeLayout.LayoutParams previewParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                cameraPreview.setOnSurfaceReadyListener((w,h) -> updateSurfaceSize(w,h));
                // Index 0 puts the preview first among rootLayout's children, so it is drawn
                // behind the buttons, scan line and scanner frame.
                rootLayout.addView(cameraPreview, 0, previewParams);
            }

            @Override
            public void onErrorOpeningCamera(){
                dismissAndFinish();
            }

            private void updateSurfaceSize(int surfaceWidth, int surfaceHeight)
            {
                // In portrait the scanner frame takes the surface width; otherwise it takes the
                // surface height. The other dimension keeps its layout value.
                final RelativeLayout.LayoutParams frameParams = (RelativeLayout.LayoutParams) textScannerLayout.getLayoutParams();
                if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                    frameParams.width = surfaceWidth;
                else
                    frameParams.height = surfaceHeight;
                textScannerLayout.setLayoutParams(frameParams);

                // Setting this here, after the frame is sized, is what lets onCaptureClicked
                // proceed.
                cameraReady = true;
            }
        });
    }

    /**
     * Rotates about the origin through the matrix. createBitmap sizes the output to the rotated
     * bounds, and filtering is off.
     */
    private Bitmap rotateBitmap(Bitmap source,int angle){
        Matrix matrix = new Matrix();
        matrix.preRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(),
                source.getHeight(), matrix, false);
    }
    // endregion


    // region Helpers

    private void bindViews(){
        findViewById(ViewIds.closeButton)
                .setOnClickListener(v -> onCloseClicked(v));

        triggerButton = (ImageButton)findViewById(ViewIds.getImage);
        languageButton = (ImageButton)findViewById(ViewIds.languageImage);
        scanLineView = (ImageView)findViewById(ViewIds.lineTextScanner);
        // Hidden with GONE until onPhotoTaken makes it visible; the preview helpers later use
        // INVISIBLE.
        scanLineView.setVisibility(View.GONE);
        // Takes the mode straight from Settings, which checkOcrLanguage may have just changed in
        // onCreate.
        updateLanguageIcon(Settings.sharedInstance()
                .translationMode);
        if(triggerButton!=null){
            setTriggerBackground(Settings.sharedInstance().triggerDrawable);
            triggerButton.setImageDrawable(getResources().getDrawable(DrawableIds.trigger));
        }
        languageButton.setOnClickListener(v-> onLanguageClicked(v));
        triggerButton.setOnClickListener(v -> onCaptureClicked(v));
        // rootLayout and textScannerLayout are bound last; both are used only by preview callbacks
        // that fire after onCreate.
        rootLayout = (RelativeLayout) findViewById(ViewIds.layout);
        textScannerLayout = (LinearLayout)findViewById(ViewIds.textScanner);
    }

    private void dismissAndFinish(){
        onDismiss();
        finish();
    }

    /**
     * Does nothing when the OCR language is unsupported, so another-to-main mode cannot be
     * selected for it.
     */
    public void switchLanguage(){
        String language = Settings.sharedInstance()
                .ocrLanguage;
        if(!isOcrLanguageSupported(language))
            return;
        // A two-way toggle: another-to-main becomes main-to-another, and any other mode becomes
        // another-to-main.
        TranslationMode newMod = Settings.sharedInstance()
                .translationMode == TranslationMode.MODE_ANOTHER_TO_MAIN ?
                TranslationMode.MODE_MAIN_TO_ANOTHER :
                TranslationMode.MODE_ANOTHER_TO_MAIN;
        Settings.sharedInstance()
                .translationMode = newMod;
        // Copies the new mode into languageMode. The mode is supported here, so the notice is not
        // shown.
        checkOcrLanguage();
        updateLanguageIcon(Settings.sharedInstance()
                .translationMode);
    }

//endregion
}
