/*
 * Builds one IN query for the lookup classes and reads the single requested column into a list of
 * strings.
 */
package com.eltefen.codebhak.data.lookup;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * The query the look-ups share: one column of the rows whose column matches one of the values.
 */
class LookupQuery {

    static List<String> select(Activity activity, Uri uri, String column, String whereColumn, List<String> values) {
        List<String> result = new ArrayList<>();
        // When there is nothing to match, the provider is not queried, so a chain with no ids ends
        // with an empty list.
        if (values.isEmpty()) {
            return result;
        }
        // Three values give "?,?,?", which makes, for example, PHRASE_ID IN (?,?,?), with the
        // values bound as arguments rather than written into the SQL. A repeated value matches its
        // rows only once.
        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < values.size(); i++) {
            placeholders.append(i == 0 ? "?" : ",?");
        }
        Cursor cursor = activity.getContentResolver().query(
                uri,
                new String[]{column},
                whereColumn + " IN (" + placeholders + ")",
                values.toArray(new String[0]),
                null);
        // A null cursor gives an empty list instead of an exception.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                result.add(cursor.getString(0));
            }
            cursor.close();
        }
        return result;
    }
}
