/*
 * Serves the dictionary tables through one authority, where the URI path chooses both the file and
 * the table. read() opens that file read-only for a single query. The rows are copied as strings
 * into a MatrixCursor, so the returned cursor still works after the database is closed in read()'s
 * finally block. The suggestions path builds its own prefix query, while writes are accepted but
 * change nothing.
 */
package com.eltefen.codebhak.data.phrase;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.eltefen.codebhak.data.DatabaseConfig;

import java.io.File;

/**
 * Read-only access to the downloaded dictionary files. Each query opens its file, copies the rows
 * into a MatrixCursor and closes the file again; a file not yet downloaded gives an empty cursor.
 */
public class PhraseProvider extends ContentProvider {

    public static final String AUTHORITY = "com.eltefen.codebhak.data.phrase.PhraseProvider";

    /** Rows (_id, suggest_text_1) of the phrases starting with selectionArgs[0]; the selection is not used. */
    public static final Uri SUGGESTIONS_URI = Uri.parse("content://" + AUTHORITY + "/suggestions");

    /**
     * These are the match codes for uriMatcher; any other path falls to the default branch and
     * throws IllegalArgumentException.
     */
    private static final int SUGGESTIONS = 1;
    private static final int PHRASES = 2;
    private static final int MEANINGS = 3;
    private static final int TRANSLATIONS = 4;
    private static final int GRAMMAR = 5;

    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI(AUTHORITY, "suggestions", SUGGESTIONS);
        uriMatcher.addURI(AUTHORITY, "phrases", PHRASES);
        uriMatcher.addURI(AUTHORITY, "meanings", MEANINGS);
        uriMatcher.addURI(AUTHORITY, "translations", TRANSLATIONS);
        uriMatcher.addURI(AUTHORITY, "grammar", GRAMMAR);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (uriMatcher.match(uri)) {
            case SUGGESTIONS:
                // The aliases supply the _id and suggest_text_1 columns that search suggestion
                // adapters read. For "ap" the pattern is "ap%", which SQLite LIKE matches
                // case-insensitively for ASCII, and results are sorted by phrase. selectionArgs
                // must hold at least one element, or this line throws before any file is opened.
                return read("/phrases.db", "phrases", new String[]{"id AS _id", "phrase AS suggest_text_1"},
                        "phrase LIKE ?", new String[]{selectionArgs[0] + "%"}, "phrase");
            case PHRASES:
                // The other paths pass the caller's projection, selection, arguments and order
                // straight through to the table of the same name.
                return read("/phrases.db", "phrases", projection, selection, selectionArgs, sortOrder);
            case MEANINGS:
                return read("/meanings.db", "meanings", projection, selection, selectionArgs, sortOrder);
            case TRANSLATIONS:
                return read("/translations.db", "translations", projection, selection, selectionArgs, sortOrder);
            case GRAMMAR:
                return read("/grammar.db", "grammar", projection, selection, selectionArgs, sortOrder);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    private Cursor read(String fileName, String table, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // phrases.db and meanings.db live under the en-en folder and the other files under the
        // language folder, as DatabaseConfig.databasePath decides.
        File file = new File(DatabaseConfig.databasePath(getContext(), fileName));
        if (!file.exists()) {
            // This cursor has no columns and no rows, so moveToNext is false at once, which
            // LookupQuery turns into an empty list.
            return new MatrixCursor(new String[0]);
        }
        // NO_LOCALIZED_COLLATORS skips the locale collator setup, so the file does not need the
        // android_metadata table that setup uses.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null,
                SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        try {
            Cursor cursor = db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
            // Column names come from the real cursor, so aliases such as _id and suggest_text_1
            // are kept in the copy.
            MatrixCursor result = new MatrixCursor(cursor.getColumnNames());
            while (cursor.moveToNext()) {
                Object[] row = new Object[cursor.getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    // the dictionary holds text and integers, which MatrixCursor reads back from text
                    row[i] = cursor.getString(i);
                }
                result.addRow(row);
            }
            cursor.close();
            return result;
        } finally {
            // Runs whether query succeeds or throws, so a bad selection does not leave the
            // database open.
            db.close();
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Writes are ignored: insert returns null, and delete and update report zero rows, so the
        // dictionary files stay as installed.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
