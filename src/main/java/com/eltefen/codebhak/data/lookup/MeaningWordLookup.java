/*
 * Turns meaning ids into MEANING_WORD values with one IN query on MEANING_ID, passing them to the
 * callback on the calling thread once run() is called. Ids that match no row are dropped, so the
 * list can be shorter than the input, and it follows the provider's row order.
 */
package com.eltefen.codebhak.data.lookup;

import android.app.Activity;

import com.eltefen.codebhak.data.phrase.PhraseUris;

import java.util.List;

/**
 * Gives the meanings (MEANING_WORD, HTML) of the meaning ids.
 */
public class MeaningWordLookup {

    public interface MeaningWordCallback {
        void onMeaningWordCallback(List<String> meaningWords);
    }

    private final Activity activity;
    private final List<String> meaningIds;
    private MeaningWordCallback callback;

    public MeaningWordLookup(Activity activity, List<String> meaningIds) {
        this.activity = activity;
        this.meaningIds = meaningIds;
    }

    public void setOnMeaningWordCallBack(MeaningWordCallback callback) {
        this.callback = callback;
    }

    public void run() {
        callback.onMeaningWordCallback(
                LookupQuery.select(activity, PhraseUris.uriMeanings, "MEANING_WORD", "MEANING_ID", meaningIds));
    }
}
