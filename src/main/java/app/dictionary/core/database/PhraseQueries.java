package app.dictionary.core.database;

import android.app.Activity;
import android.database.Cursor;

import com.eltefen.codebhak.data.phrase.PhraseUris;

public class PhraseQueries {

    /**
     * Rows (_id, phrase) of the phrases starting with word, ordered by phrase.
     */
    public static Cursor getCursorFromQuery(Activity activity, String word) {
        // "id AS _id" supplies the _id column that CursorAdapter requires. word + "%" matches
        // phrases that start with word.
        return activity.getContentResolver().query(
                PhraseUris.uriPhrasesMeaning,
                new String[]{"id AS _id", "phrase"},
                "phrase LIKE ?",
                new String[]{word + "%"},
                "phrase");
    }
}
