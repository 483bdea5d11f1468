package com.eltefen.codebhak.data.phrase;

import android.net.Uri;

/**
 * The tables of the downloaded dictionary, served by PhraseProvider. Each URI takes the caller's
 * projection, selection, selectionArgs and sortOrder as they are.
 */
public class PhraseUris {

    /** phrases.db, table phrases: id, phrase (English and Bengali words). */
    public static final Uri uriPhrasesMeaning = Uri.parse("content://" + PhraseProvider.AUTHORITY + "/phrases");

    /** meanings.db, table meanings: MEANING_ID, PHRASE_ID, MEANING_WORD. */
    public static final Uri uriMeanings = Uri.parse("content://" + PhraseProvider.AUTHORITY + "/meanings");

    /** translations.db, table translations: PHRASE_ID, TRANSLATED_WORD. */
    public static final Uri uriTranslations = Uri.parse("content://" + PhraseProvider.AUTHORITY + "/translations");

    /** grammar.db, table grammar: GRAMMAR_ID, GRAMMAR_PHRASE_ID, GRAMMAR_WORD. */
    public static final Uri uriGrammar = Uri.parse("content://" + PhraseProvider.AUTHORITY + "/grammar");
}
