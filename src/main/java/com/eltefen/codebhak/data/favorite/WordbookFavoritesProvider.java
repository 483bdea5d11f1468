package com.eltefen.codebhak.data.favorite;

import android.net.Uri;

import com.eltefen.codebhak.data.WordbookProvider;

/**
 * The wordbook's favorites, table favorites in favorites.db.
 */
public class WordbookFavoritesProvider extends WordbookProvider {

    public static final String AUTHORITY = "com.eltefen.codebhak.data.favorite.WordbookFavoritesProvider";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/favorites");

    private static WordbookFavoritesProvider instance;

    public WordbookFavoritesProvider() {
        super("favorites", CONTENT_URI);
    }

    /**
     * The provider created last, or null before the system has created one.
     */
    public static WordbookFavoritesProvider Instance() {
        return instance;
    }

    @Override
    public boolean onCreate() {
        instance = this;
        return super.onCreate();
    }
}
