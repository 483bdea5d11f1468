/*
 * Turns phrase ids into grammar ids in the middle step of the grammar chain. It runs one IN query
 * on the grammar table's GRAMMAR_PHRASE_ID column, on the calling thread.
 */
package com.eltefen.codebhak.data.lookup;

import android.app.Activity;

import com.eltefen.codebhak.data.phrase.PhraseUris;

import java.util.List;

/**
 * Gives the grammar ids (GRAMMAR_ID) of the phrase ids.
 */
public class GrammarIdLookup {

    public interface GrammarIdCallback {
        void onGrammarIdCallback(List<String> grammarIds);
    }

    private final Activity activity;
    private final List<String> phraseIds;
    private GrammarIdCallback callback;

    public GrammarIdLookup(Activity activity, List<String> phraseIds) {
        this.activity = activity;
        this.phraseIds = phraseIds;
    }

    public void setOnGrammarIdCallBack(GrammarIdCallback callback) {
        this.callback = callback;
    }

    /**
     * The callback must be set before run(); an empty id list reaches it as an empty list.
     */
    public void run() {
        callback.onGrammarIdCallback(
                LookupQuery.select(activity, PhraseUris.uriGrammar, "GRAMMAR_ID", "GRAMMAR_PHRASE_ID", phraseIds));
    }
}
