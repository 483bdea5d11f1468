/*
 * Serves as the shared base for wordbook providers. A subclass passes in its table name, which
 * also names the database file, and its content URI. Queries register that URI on the cursor they
 * return, and every write notifies it, so open cursors and observers of the list hear about any
 * insert, delete or update.
 */
package com.eltefen.codebhak.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * A wordbook list (favorites or history) in an app-private SQLite database: one table with _id,
 * wordbookID (the phrase id), word and wordLanguage (a translation mode name such as "English").
 */
public abstract class WordbookProvider extends ContentProvider {

    private final String table;
    private final Uri contentUri;
    private SQLiteOpenHelper helper;

    protected WordbookProvider(String table, Uri contentUri) {
        this.table = table;
        this.contentUri = contentUri;
    }

    @Override
    public boolean onCreate() {
        // The database file is named after the table, such as favorites.db. At version 1, onCreate
        // builds the table only when the file does not exist yet.
        helper = new SQLiteOpenHelper(getContext(), table + ".db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE table " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "wordbookID INTEGER, word TEXT, wordLanguage TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The uri argument is not used here or in the write methods: every call goes to this
        // provider's single table, with the caller's selection, arguments and sort order passed
        // through.
        Cursor cursor = helper.getReadableDatabase()
                .query(table, projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), contentUri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert(table, null, values);
        getContext().getContentResolver().notifyChange(contentUri, null);
        // The returned URI is the content URI with the new row id appended. SQLiteDatabase.insert
        // returns -1 on failure, which gives a URI ending in /-1.
        return ContentUris.withAppendedId(contentUri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(table, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(contentUri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update(table, values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(contentUri, null);
        return count;
    }
}
