package com.eltefen.codebhak.data.lookup;

import android.app.Activity;

import com.eltefen.codebhak.data.phrase.PhraseUris;

import java.util.List;

/**
 * Gives the translated words (TRANSLATED_WORD) of the phrase ids, in both directions: English
 * phrases give Bengali words, Bengali phrases English ones.
 */
public class TranslationLookup {

    public interface TranslationCallback {
        void onTranslationCallback(List<String> translations);
    }

    private final Activity activity;
    private final List<String> phraseIds;
    private TranslationCallback callback;

    public TranslationLookup(Activity activity, List<String> phraseIds) {
        this.activity = activity;
        this.phraseIds = phraseIds;
    }

    public void setTranslationCallBack(TranslationCallback callback) {
        this.callback = callback;
    }

    public void run() {
        // Ids missing from the translations file give nothing, and a file not yet downloaded gives
        // an empty list. The callback is called before run returns.
        callback.onTranslationCallback(
                LookupQuery.select(activity, PhraseUris.uriTranslations, "TRANSLATED_WORD", "PHRASE_ID", phraseIds));
    }
}
