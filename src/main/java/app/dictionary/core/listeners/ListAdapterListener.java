/*
 * Callbacks from the phrase list: a tap gives the word and its phrase id, and each row bind gives
 * its position.
 */
package app.dictionary.core.listeners;

public interface ListAdapterListener {
    void onClick(String word, int phraseId);
    void onStartLoadRow(int position);
}
