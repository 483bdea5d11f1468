package app.data;

/**
 * One native ad placed in the phrase list. No ad is ever served, so the list stays empty.
 */
public class AdItem {
}
