/*
 * Turns phrase ids into MEANING_ID values, the first step of the meaning chain. It runs one IN
 * query on the meanings table's PHRASE_ID column and passes the list to the callback on the
 * calling thread. The callback must be set before run(), and an empty id list gives an empty list.
 */
package com.eltefen.codebhak.data.lookup;

import android.app.Activity;

import com.eltefen.codebhak.data.phrase.PhraseUris;

import java.util.List;

/**
 * Gives the meaning ids (MEANING_ID) of the phrase ids.
 */
public class MeaningIdLookup {

    public interface MeaningIdCallback {
        void onMeaningIdCallback(List<String> meaningIds);
    }

    private final Activity activity;
    private final List<String> phraseIds;
    private MeaningIdCallback callback;

    public MeaningIdLookup(Activity activity, List<String> phraseIds) {
        this.activity = activity;
        this.phraseIds = phraseIds;
    }

    public void setOnMeaningIdCallBack(MeaningIdCallback callback) {
        this.callback = callback;
    }

    public void run() {
        callback.onMeaningIdCallback(
                LookupQuery.select(activity, PhraseUris.uriMeanings, "MEANING_ID", "PHRASE_ID", phraseIds));
    }
}
