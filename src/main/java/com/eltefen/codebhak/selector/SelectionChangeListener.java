package com.eltefen.codebhak.selector;

/**
 * Told the bounds of the selection of a SelectableTextView whenever they change.
 */
public interface SelectionChangeListener {
    /**
     * The bounds are [newStart, newEnd), as passed to showSelectionControls.
     */
    void onSelectionChanged(int newStart, int newEnd);
}
