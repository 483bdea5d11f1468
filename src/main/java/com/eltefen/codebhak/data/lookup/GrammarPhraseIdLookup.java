package com.eltefen.codebhak.data.lookup;

import android.app.Activity;

import com.eltefen.codebhak.data.phrase.PhraseUris;

import java.util.Collections;
import java.util.List;

/**
 * Gives the ids of the phrases equal to the word, the ids the grammar rows are kept under
 * (GRAMMAR_PHRASE_ID).
 */
public class GrammarPhraseIdLookup {

    public interface GrammarPhraseIdCallback {
        void onGrammarPhraseIdCallback(List<String> phraseIds);
    }

    private final Activity activity;
    private final String word;
    private GrammarPhraseIdCallback callback;

    public GrammarPhraseIdLookup(Activity activity, String word) {
        this.activity = activity;
        this.word = word;
    }

    public void setOnGrammarPhraseIdCallBack(GrammarPhraseIdCallback callback) {
        this.callback = callback;
    }

    public void run() {
        // The word must equal a phrase exactly, with no prefix match as in suggestions. Runs on
        // the calling thread, calling back before returning; set the callback first.
        callback.onGrammarPhraseIdCallback(
                LookupQuery.select(activity, PhraseUris.uriPhrasesMeaning, "id", "phrase", Collections.singletonList(word)));
    }
}
