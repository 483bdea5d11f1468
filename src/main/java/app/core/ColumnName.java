/*
 * Maps each constant to a column-name string that toString returns in place of the constant's own
 * name; the three TRANSCRIPTION_ constants all give "PHRASE_ID", and the two GRAMMAR_MEANING_
 * constants give "GRAMMAR_PHRASE_ID".
 */
package app.core;

public enum ColumnName {
    MEANING_ID(0,"MEANING_ID"),
    MEANING_WORD(1,"MEANING_WORD"),
    TRANSLATED_WORD(2,"TRANSLATED_WORD"),
    GRAMMAR_PHRASE_ID(3,"GRAMMAR_PHRASE_ID"),
    PHRASE_ID(4,"PHRASE_ID"),
    TRANSCRIPTION_PHRASE_ID(5,"PHRASE_ID"),
    TRANSCRIPTION_MEANING_ID(6,"PHRASE_ID"),
    TRANSCRIPTION_MEANING_WORD(7,"PHRASE_ID"),
    GRAMMAR_MEANING_ID(8,"GRAMMAR_PHRASE_ID"),
    GRAMMAR_MEANING_WORD(9,"GRAMMAR_PHRASE_ID");

    private final String name;

    ColumnName(int num, String name){
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }

}
