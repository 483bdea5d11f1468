package app.dictionary.core.listeners;

/**
 * Told when a word is picked from a list; id is the phrase id, language the favorite's language or null.
 */
public interface ItemSelectionListener {
    /**
     * language may be null, so check it before use.
     */
    void onItemSelected(String tag, int id, String word, String language);
}
