/*
 * Ties the shared wordbook provider to the favorites table. Resolvers reach it only when AUTHORITY
 * matches the authority it is registered under.
 */
package com.eltefen.codebhak.data.favorite;

import android.net.Uri;

import com.eltefen.codebhak.data.WordbookProvider;

/**
 * The wordbook's favorites, table favorites in favorites.db.
 */
public class WordbookFavoritesProvider extends WordbookProvider {

    public static final String AUTHORITY = "com.eltefen.codebhak.data.favorite.WordbookFavoritesProvider";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/favorites");

    public WordbookFavoritesProvider() {
        super("favorites", CONTENT_URI);
    }
}
