/*
 * Ties the shared wordbook provider to the history table. MainActivity.onItemSelected adds a row
 * here for every word opened, including repeats.
 */
package com.eltefen.codebhak.data.history;

import android.net.Uri;

import com.eltefen.codebhak.data.WordbookProvider;

/**
 * The wordbook's history, table history in history.db.
 */
public class WordbookHistoryProvider extends WordbookProvider {

    public static final String AUTHORITY = "com.eltefen.codebhak.data.history.WordbookHistoryProvider";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/history");

    public WordbookHistoryProvider() {
        super("history", CONTENT_URI);
    }
}
