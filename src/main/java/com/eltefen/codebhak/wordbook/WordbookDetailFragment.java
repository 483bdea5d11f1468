/*
 * Shows one wordbook entry: the word's HTML text, favorite toggles, text-to-speech and a helper
 * image. Setters supply the word and id, while fragment arguments supply the entry and progress
 * flag. onCreate reads the arguments and onCreateView renders them through upDateView.
 * onViewCreated then starts loadImages and adds a banner. Later bundles come through
 * setNewArguments and are held in static fields until a view exists. Favorite state lives in
 * WordbookFavoritesProvider, keyed by word id and a language name chosen from
 * NavigationState.currentScreen and the translation mode. Selected text goes back to the host
 * through TranslateCallback.
 */
package com.eltefen.codebhak.wordbook;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.eltefen.codebhak.activities.ImageGridActivity;
import com.eltefen.codebhak.data.DataConstants;
import com.eltefen.codebhak.data.state.NavigationState;
import com.eltefen.codebhak.data.state.TranslationMode;
import com.eltefen.codebhak.data.favorite.WordbookFavoritesProvider;

import app.core.AdFragment;
import app.core.main.DimenIds;
import app.core.main.ImageSearch;
import app.core.LayoutIds;
import app.core.PreferenceIds;
import app.core.StringIds;
import app.core.ViewIds;
import app.core.common.Constant;
import app.core.main.favorites.FavoritesBaseFragment;
import app.core.main.features.FeatureFlag;
import app.core.main.selection.TextSelectionCallback;
import app.core.main.settings.Settings;

import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class WordbookDetailFragment extends FavoritesBaseFragment
        implements View.OnClickListener, TextToSpeech.OnInitListener {

    public static WordbookDetailFragment instance = null;
    /**
     * Request code for the image grid; onActivityResult reloads images only for this code.
     */
    private static final Integer IMAGE_REQUEST_CODE = 1800;
    /**
     * Stays true unless onCreate finds an "entry" key in the arguments; while true, upDateView
     * does not render any text.
     */
    private boolean noEntry = true;
    private Integer wordId;
    private String word = "", entry = "";
    private TranslateCallback detailCallback;
    private TextView word_TxtView;
    private TextToSpeech textToSpeech;
    private List<String> imageUrls;
    // true while the helper image still has to come from the image search
    private boolean helperImageLoading = false;
    /**
     * Kept so that applyArguments and upDateView can reach the layout after onCreateView returns.
     */
    private View rootView;
    /**
     * Static, so a bundle passed before any view exists waits here until onViewCreated applies it;
     * applyArguments clears it after use.
     */
    private static Bundle newArguments;
    /**
     * Static flag that setNewArguments checks to decide whether to apply a bundle now or leave it
     * for onViewCreated.
     */
    private static boolean viewCreated = false;
    private Boolean show_progress = false;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The helper image uses this fragment's onClick, while the voice and favorite buttons get
        // lambdas in bindClickListeners.
        rootView = inflater.inflate(LayoutIds.fragment_item_detail, container, false);

        ImageView helperImageView = rootView.findViewById(ViewIds.helperImageView);
        helperImageView.setOnClickListener(this);

        // Favorite buttons take their starting state from the provider before any click can flip
        // them.
        updateFavoriteButtons(rootView);
        bindClickListeners(rootView);

        // Renders the entry that onCreate read from the arguments.
        upDateView();
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Stops any speech and releases the engine; textToSpeech stays null if neither auto-speak
        // nor a voice click created it.
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
        super.onDestroy();
    }

    private void bindClickListeners(final View root) {
        final ImageView voice = root.findViewById(ViewIds.voiceImage);
        final ImageView addFavorite = root.findViewById(ViewIds.addFavorite);
        final ImageView removeFavorite = root.findViewById(ViewIds.removeFavorite);

        voice.setOnClickListener((v) -> onVoiceClick(v));
        addFavorite.setOnClickListener((v) -> onAddFavoriteClick(root, v));
        removeFavorite.setOnClickListener((v) -> onRemoveFavoriteClick(root, v));
    }

    /**
     * Does nothing while wordId is null, so the buttons keep the visibility set in the layout.
     */
    private void updateFavoriteButtons(final View root) {
        final ImageView addFavorite = root.findViewById(ViewIds.addFavorite);
        final ImageView removeFavorite = root.findViewById(ViewIds.removeFavorite);
        if (wordId != null) {
            if (isFavorite(wordId)) {
                addFavorite.setVisibility(View.INVISIBLE);
                removeFavorite.setVisibility(View.VISIBLE);
            } else {
                addFavorite.setVisibility(View.VISIBLE);
                removeFavorite.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Starts showing a cached image and the image search before any pending bundle is applied.
        loadImages();
        viewCreated = true;

        // Applies a bundle that setNewArguments stored before the view existed.
        if (newArguments != null)
            applyArguments();

        // The banner is added only when nothing was purchased and banners are switched on.
        if (!Constant.isPurchased & Constant.isShowBanners) {
            if (getActivity() == null)
                return;
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            AdFragment admobFragment = new AdFragment();
            fragmentTransaction.replace(ViewIds.admobView, admobFragment);
            fragmentTransaction.commit();
        }
    }

    /**
     * Inserts a row with the word id, the word and the language from getWordLanguage. RESULT_OK
     * tells the calling activity that favorites changed, and invalidateOptionsMenu makes the menu
     * rebuild.
     */
    private void addFavorite(int wordId, String word) {
        Activity activity = getActivity();
        if (activity == null)
            return;

        ContentValues values = new ContentValues();
        values.put("wordbookID", wordId);
        values.put("word", word);
        values.put("wordLanguage", getWordLanguage());

        activity.getContentResolver().insert(WordbookFavoritesProvider.CONTENT_URI, values);
        activity.invalidateOptionsMenu();
        activity.setResult(Activity.RESULT_OK);
        displayToast(getString(StringIds.toast_favorite_added));
    }

    private void removeFavorite(int wordId) {
        Activity activity = getActivity();
        if (activity == null)
            return;

        String[] args;
        // On the favorites and history screens the row is matched with DEFAULT_LANGUAGE; on every
        // other screen, with the current translation mode's name.
        switch (NavigationState.currentScreen) {
            case WORDBOOK_FAVORITES:
            case WORDBOOK_HISTORY: {
                args = new String[]{Integer.toString(wordId), DataConstants.DEFAULT_LANGUAGE};
                break;
            }
            default: {
                String translationName = Settings.sharedInstance().translationMode.getmName();
                args = new String[]{Integer.toString(wordId), translationName};
            }
        }

        // Deletes with the same selection and arguments that isFavorite queries with.
        getActivity().getContentResolver().delete(
                WordbookFavoritesProvider.CONTENT_URI,
                "wordbookID = ? ANd wordLanguage = ?",
                args
        );

        getActivity().invalidateOptionsMenu();
        activity.setResult(Activity.RESULT_OK);
        displayToast(getString(StringIds.toast_favorite_removed));
    }

    /**
     * Returns true when the provider has at least one row for this id and language. It returns
     * false without an activity, with a null cursor or when no screen is set.
     */
    private boolean isFavorite(int aWordId) {
        Activity activity = getActivity();
        if (activity == null)
            return false;

        String[] projection = new String[]{"_id", "wordLanguage"};
        String[] args;
        if (NavigationState.currentScreen != null)
            switch (NavigationState.currentScreen) {
                case WORDBOOK_FAVORITES:
                case WORDBOOK_HISTORY: {
                    args = new String[]{Integer.toString(aWordId), DataConstants.DEFAULT_LANGUAGE};
                    break;
                }
                default: {
                    String translationName = Settings.sharedInstance().translationMode.getmName();
                    args = new String[]{Integer.toString(aWordId), translationName};
                }
            }
        else return false;

        String selection = "wordbookID = ? ANd wordLanguage = ?";

        Cursor cursor = activity.getContentResolver().query(
                WordbookFavoritesProvider.CONTENT_URI,
                projection,
                selection,
                args,
                null
        );

        if (cursor == null)
            return false;

        // Only the row count matters; the cursor is closed before the result is returned.
        boolean result = cursor.getCount() > 0;
        cursor.close();

        return result;
    }

    /**
     * Deletes first, then swaps the two buttons so that only "add" shows.
     */
    private void onRemoveFavoriteClick(View root, View view) {
        removeFavorite(wordId);

        ImageView removeFavorite = root.findViewById(ViewIds.removeFavorite);
        removeFavorite.setVisibility(View.INVISIBLE);

        ImageView addFavorite = root.findViewById(ViewIds.addFavorite);
        addFavorite.setVisibility(View.VISIBLE);
    }

    /**
     * Inserts first, then swaps the buttons so that only "remove" shows.
     */
    private void onAddFavoriteClick(View root, View view) {
        addFavorite(wordId, word);

        ImageView addFavorite = root.findViewById(ViewIds.addFavorite);
        addFavorite.setVisibility(View.INVISIBLE);

        ImageView removeFavorite = root.findViewById(ViewIds.removeFavorite);
        removeFavorite.setVisibility(View.VISIBLE);
    }

    /**
     * The first click creates the engine, and onInit speaks the word again once it is ready. Later
     * clicks speak right away with the existing engine.
     */
    private void onVoiceClick(View v) {
        if (textToSpeech == null) {
            textToSpeech = new TextToSpeech(getContext(), this);
        }
        speakWord();
    }

    /**
     * Called once the engine from onCreate or onVoiceClick is ready; it speaks the current word
     * whatever the status.
     */
    @Override
    public void onInit(int status) {
        speakWord();
    }

    private void speakWord() {
        // QUEUE_FLUSH drops any speech still playing, so repeated clicks restart the word instead
        // of queueing it.
        textToSpeech.speak(word, TextToSpeech.QUEUE_FLUSH, null);
    }

    /**
     * Applies the bundle at once if a view has been created; otherwise onViewCreated applies it
     * later.
     */
    public void setNewArguments(Bundle arguments) {
        newArguments = arguments;
        if (viewCreated)
            applyArguments();
    }

    /**
     * Without rootView the bundle stays stored. The entry is re-rendered only if onCreate already
     * cleared noEntry.
     */
    private void applyArguments() {
        if (rootView != null) {
            entry = newArguments.getString("entry");
            show_progress = newArguments.getBoolean("progressBar");
            upDateView();
            newArguments = null;
        }
    }

    public void setWordBookDetailInterface(TranslateCallback detailCallback) {
        this.detailCallback = detailCallback;
    }

    /**
     * Maps the stored text-size index to a pixel dimension: 0 is small, 1 is medium and 2 is
     * large. Any other index, including the -1 for no match, gives medium. Without a context it
     * returns 12.
     */
    private float getTextSize() {
        if (getContext() == null)
            return 12;
        Integer selectedTextSize = getTextSizeIndex();
        float textSize;
        switch (selectedTextSize) {
            case 0:
                textSize = getContext().getResources().getDimension(DimenIds.small);
                break;
            case 1:
                textSize = getContext().getResources().getDimension(DimenIds.medium);
                break;
            case 2:
                textSize = getContext().getResources().getDimension(DimenIds.large);
                break;
            default:
                textSize = getContext().getResources().getDimension(DimenIds.medium);
        }
        return textSize;
    }

    private void onTranslateClick(int menuItemId) {
        // The translate and english menu items translate toward the main language; any other item
        // passes false.
        Boolean translateToMain = menuItemId == ViewIds.translate || menuItemId == ViewIds.english;
        requestTranslate(translateToMain);
    }

    private void requestTranslate(Boolean translateToMainLanguage) {
        // The selection can run backwards, so min and max order the bounds: a start of 7 and an
        // end of 3 give substring(3, 7).
        int startPosition = word_TxtView.getSelectionStart();
        int endPosition = word_TxtView.getSelectionEnd();
        String originalText = word_TxtView.getText().toString();
        String textToTranslate = originalText.substring(Math.min(startPosition, endPosition), Math.max(startPosition, endPosition));

        boolean isAscii = false;
        // StandardCharsets exists only from KitKat on, so older devices always report false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            isAscii = isAscii(textToTranslate);

        detailCallback.startTranslate(textToTranslate, isAscii, translateToMainLanguage);
    }

    private static boolean isAscii(String text) {
        CharsetEncoder asciiEncoder = StandardCharsets.US_ASCII.newEncoder();
        return asciiEncoder.canEncode(text);
    }

    /**
     * Returns the index of the first size entry that contains the stored preference, which
     * defaults to the medium item. It returns -1 when no entry matches.
     */
    private Integer getTextSizeIndex() {
        String[] textSizeEntries = getResources().getStringArray(PreferenceIds.pref_textSize_entries);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
        String preferenceReference = getResources().getString(StringIds.pref_textSize_key);//The key to save your preference
        String value = sharedPref.getString(preferenceReference, getResources().getString(StringIds.pref_textSize_item_medium));
        Integer index = -1;
        for (int i = 0; i < textSizeEntries.length; i++) {
            if (textSizeEntries[i].contains(value)) {
                index = i;
                break;
            }
        }
        return index;
    }

    public void upDateView() {
        // Rendering needs an entry from onCreate. Html.fromHtml turns the entry's markup into
        // styled text.
        if (!noEntry) {
            ProgressBar progressBar = rootView.findViewById(ViewIds.progressBar);
            word_TxtView = rootView.findViewById(ViewIds.item_detail);
            float textSize = getTextSize();
            word_TxtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            word_TxtView.setText(Html.fromHtml(entry));
            registerForContextMenu(word_TxtView);

            // The selection callback passes the chosen action's menu id to onTranslateClick, which
            // sends the selected text to the host.
            TextSelectionCallback callback = new TextSelectionCallback(getContext());
            callback.setOnClick((id) ->
                    onTranslateClick(id)
            );

            word_TxtView.setCustomSelectionActionModeCallback(callback);

            // The progress bar follows the "progressBar" flag from the latest arguments.
            if (show_progress)
                progressBar.setVisibility(View.VISIBLE);
            else progressBar.setVisibility(View.GONE);
        }

        // When the image-search flag is off, the helper image is hidden; turning the flag back on
        // does not show it again here.
        if (getContext() != null) {
            SharedPreferences preferences = getContext().getSharedPreferences("PREFERENCES_KEY", Context.MODE_PRIVATE);
            FeatureFlag imageSearch = FeatureFlag.IMAGE_SEARCH;
            if (!preferences.getBoolean(
                    imageSearch.getKey(getContext()), imageSearch.isEnabledByDefault())
            ) {
                rootView.findViewById(ViewIds.helperImageView).setVisibility(View.GONE);
            }
        }

    }

    /**
     * Shows the image URL cached under this word's id, if there is one. Then, unless the
     * image-search flag is off, it runs a search for the word. The search fills imageUrls for the
     * grid and, only when no cached image was shown, loads a result into the helper view.
     */
    private void loadImages() {
        // Set before the cache lookup; a cache hit clears it so the search response does not
        // replace the cached image.
        helperImageLoading = true;
        Context context = getContext();
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(ImageGridActivity.imageKey, Context.MODE_PRIVATE);
            String imageKey = String.valueOf(wordId);
            String imageUrl = sharedPreferences.getString(imageKey, "");
            // An empty string means no cached URL for this word id.
            if (imageUrl.length() > 0 && getView() != null) {
                ImageView helperImageView = getView().findViewById(ViewIds.helperImageView);
                Glide.with(context).load(imageUrl).into(helperImageView);
                helperImageLoading = false;
            }

            SharedPreferences preferences = context.getSharedPreferences("PREFERENCES_KEY", Context.MODE_PRIVATE);
            FeatureFlag imageSearch = FeatureFlag.IMAGE_SEARCH;
            if (!preferences.getBoolean(
                    imageSearch.getKey(context), imageSearch.isEnabledByDefault())
            ) {
                // With the flag off no search runs, so imageUrls keeps its old value and clicks on
                // the helper image show the wait toast.
                return;
            }
        }


        ImageSearch.Builder builder = ImageSearch.Builder.newBuilder(getActivity());
        builder.query(word);
        ImageSearch search = builder.build();
        search.enqueue(new ImageSearch.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                // The fragment may have been detached by the time the search fails, so the toast
                // needs a live activity.
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(() ->
                        Toast.makeText(
                                context,
                                "Images are not loaded",
                                Toast.LENGTH_SHORT
                        ).show());
            }

            @Override
            public void onResponse(okhttp3.Call call, List<String> list) {
                // The list is kept whether or not it gets shown, so the helper image click can
                // open the grid with every result.
                imageUrls = list;
                View view = getView();
                // Loads a result only when no cached image was shown, a view still exists and the
                // list is not empty.
                if (helperImageLoading && view != null && list.size() > 0) {
                    if (context != null) {
                        // A one-element array, so the failure listener can swap in the second URL.
                        CharSequence[] url = new CharSequence[]{list.get(0)};
                        ImageView helperImageView = view.findViewById(ViewIds.helperImageView);
                        RequestBuilder<Drawable> builder = Glide.with(context)
                                .load(url[0]);
                        // With two or more results, Glide falls back to the second URL if the
                        // first one fails to load.
                        if (list.size() > 1)
                            builder.error(Glide.with(context).load(list.get(1)));
                        builder.listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(
                                            GlideException e,
                                            Object model,
                                            Target<Drawable> target,
                                            boolean isFirstResource
                                    ) {
                                        // Records the fallback URL; returning false lets Glide go
                                        // on to the error request and its normal failure handling.
                                        if (list.size() > 1)
                                            url[0] = list.get(1);
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(
                                            Drawable resource,
                                            Object model,
                                            Target<Drawable> target,
                                            DataSource dataSource,
                                            boolean isFirstResource
                                    ) {
                                        // Returning false lets Glide set the drawable on the view
                                        // itself.
                                        return false;
                                    }
                                });
                        builder.into(helperImageView);

                        // Stores url[0] under the word id, so the next loadImages for this word
                        // takes the cached path and skips the search result.
                        SharedPreferences sharedPreferences = context.getSharedPreferences(ImageGridActivity.imageKey, Context.MODE_PRIVATE);
                        String imageKey = String.valueOf(wordId);
                        sharedPreferences.edit()
                                .putString(imageKey, url[0].toString())
                                .apply();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.helperImageView) {
            // The grid opens only once a search has returned at least one URL; until then a wait
            // message is shown.
            if (imageUrls != null && imageUrls.size() > 0) {
                Intent intent = new Intent(getActivity(), ImageGridActivity.class);
                // The grid receives the URL list, the word id for its cache key, and a marker for
                // where it was opened from.
                intent.putExtra("urls", (Serializable) imageUrls);
                intent.putExtra("wordId", wordId);
                intent.putExtra("switchToHomeKey", "FromDetailsActivity");
                startActivityForResult(intent, IMAGE_REQUEST_CODE);
            } else
                Toast.makeText(getActivity(), getContext().getString(StringIds.please_wait_to_load), Toast.LENGTH_SHORT).show();
        }
    }

    public void setWord(String aWord) {
        word = aWord;
    }

    public void setWordId(Integer aWordId) {
        wordId = aWordId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this fragment add items to the options menu that addFavorite and removeFavorite
        // invalidate.
        setHasOptionsMenu(true);

        if (getArguments() != null) {
            // Only a bundle with an "entry" key turns rendering on; other bundles leave noEntry
            // true.
            if (getArguments().containsKey("entry")) {
                noEntry = false;
                entry = getArguments().getString("entry");
                show_progress = getArguments().getBoolean("progressBar");
            }
        }

        if (getContext() == null)
            return;

        SharedPreferences preferences = getContext().getSharedPreferences("PREFERENCES_KEY", Context.MODE_PRIVATE);
        FeatureFlag autoSpeak = FeatureFlag.AUTO_SPEAK;
        // With auto-speak on and any mode except MODE_ANOTHER_TO_MAIN, the engine is created here,
        // and onInit then speaks the word without a click.
        if (preferences.getBoolean(
                autoSpeak.getKey(getContext()), autoSpeak.isEnabledByDefault()
        ) && Settings.sharedInstance().translationMode != TranslationMode.MODE_ANOTHER_TO_MAIN) {
            textToSpeech = new TextToSpeech(getContext(), this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        // Coming back from the image grid re-reads the cached URL and runs the search again.
        if (requestCode == IMAGE_REQUEST_CODE) {
            loadImages();
        }
    }

    /**
     * Returns an empty string when no screen is set. On favorites and history, a mode name that is
     * not DEFAULT_LANGUAGE is swapped: the MODE_ANOTHER_TO_MAIN name becomes
     * MODE_MAIN_TO_ANOTHER's, and any other name becomes MODE_ANOTHER_TO_MAIN's. Other screens use
     * the current mode name as is.
     */
    private String getWordLanguage() {
        StringBuilder builder = new StringBuilder();
        if (NavigationState.currentScreen != null) {
            String translationName;
            switch (NavigationState.currentScreen) {
                case WORDBOOK_FAVORITES:
                case WORDBOOK_HISTORY: {
                    translationName = Settings.sharedInstance().translationMode.getmName();
                    if (!DataConstants.DEFAULT_LANGUAGE.equals(translationName)) {
                        TranslationMode defaultMode = TranslationMode.MODE_ANOTHER_TO_MAIN;
                        translationName =
                                translationName.equals(defaultMode.getmName()) ?
                                        TranslationMode.MODE_MAIN_TO_ANOTHER.getmName() :
                                        defaultMode.getmName();
                    }
                    break;
                }
                default: {
                    translationName = Settings.sharedInstance().translationMode.getmName();
                }
            }
            builder.append(translationName);
        }

        return builder.toString();
    }

    /**
     * Implemented by the host, which gets the selected text, whether it encodes as US-ASCII, and
     * the translation direction.
     */
    public interface TranslateCallback {
        void startTranslate(String text, boolean isAscii, Boolean translateToMainLanguage);
    }

}
