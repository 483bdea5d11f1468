/*
 * Holds named int constants, with the textSize and typeface names each paired as _entries and
 * _values.
 */
package app.core;

public final class PreferenceIds {
  public static final int countries_in_latin=2130903040;

  public static final int pref_textSize_entries=2130903041;

  public static final int pref_textSize_values=2130903042;

  public static final int pref_typeface_entries=2130903043;

  public static final int pref_typeface_values=2130903044;
}
