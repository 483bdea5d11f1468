package com.eltefen.codebhak.data.history;

import android.net.Uri;

import com.eltefen.codebhak.data.WordbookProvider;

/**
 * The wordbook's history, table history in history.db.
 */
public class WordbookHistoryProvider extends WordbookProvider {

    public static final String AUTHORITY = "com.eltefen.codebhak.data.history.WordbookHistoryProvider";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/history");

    private static WordbookHistoryProvider instance;

    public WordbookHistoryProvider() {
        super("history", CONTENT_URI);
    }

    /**
     * The provider created last, or null before the system has created one.
     */
    public static WordbookHistoryProvider Instance() {
        return instance;
    }

    @Override
    public boolean onCreate() {
        instance = this;
        return super.onCreate();
    }
}
