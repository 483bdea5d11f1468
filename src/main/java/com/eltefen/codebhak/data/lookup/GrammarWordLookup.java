/*
 * Turns grammar ids into GRAMMAR_WORD notes, the last step of the grammar chain. It runs one IN
 * query on GRAMMAR_ID and hands the list to the callback on the calling thread, which needs that
 * callback set before run(). Rows come back in the provider's order, which need not follow the
 * order of the ids.
 */
package com.eltefen.codebhak.data.lookup;

import android.app.Activity;

import com.eltefen.codebhak.data.phrase.PhraseUris;

import java.util.List;

/**
 * Gives the grammar notes (GRAMMAR_WORD, HTML) of the grammar ids.
 */
public class GrammarWordLookup {

    public interface GrammarWordCallback {
        void onGrammarWordCallback(List<String> grammarWords);
    }

    private final Activity activity;
    private final List<String> grammarIds;
    private GrammarWordCallback callback;

    public GrammarWordLookup(Activity activity, List<String> grammarIds) {
        this.activity = activity;
        this.grammarIds = grammarIds;
    }

    public void setOnGrammarWordCallBack(GrammarWordCallback callback) {
        this.callback = callback;
    }

    public void run() {
        callback.onGrammarWordCallback(
                LookupQuery.select(activity, PhraseUris.uriGrammar, "GRAMMAR_WORD", "GRAMMAR_ID", grammarIds));
    }
}
