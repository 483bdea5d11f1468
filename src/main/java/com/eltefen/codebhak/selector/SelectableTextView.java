/*
 * A TextView that maps touch points to text offsets and draws a selection as a BackgroundColorSpan
 * over [start, end). It reports each new selection to a SelectionChangeListener. Only one span is
 * tracked, because showSelectionControls first removes the previous one through hideCursor.
 */
package com.eltefen.codebhak.selector;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that shows a selection as a coloured background over [start, end) of its text.
 */
public class SelectableTextView extends TextView {

    /**
     * The int default of 0 is fully transparent, so highlights are invisible until
     * setDefaultSelectionColor is called.
     */
    private int selectionColor;
    private BackgroundColorSpan selectionSpan;
    private SelectionChangeListener selectionChangeListener;

    public SelectableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDefaultSelectionColor(int color) {
        selectionColor = color;
    }

    public void setOnSelectionChangedListener(SelectionChangeListener listener) {
        selectionChangeListener = listener;
    }

    /**
     * The text offset under the point (view coordinates), or -1 when the point is on no text.
     */
    public int getPreciseOffset(int x, int y) {
        Layout layout = getLayout();
        // There is no Layout before the first measure pass, and empty text has no offset to
        // return.
        if (layout == null || getText().length() == 0) {
            return -1;
        }
        // Converts view coordinates to layout coordinates by removing padding and adding scroll.
        // Example: y 50, top padding 10 and scrollY 100 give top 140.
        int top = y - getTotalPaddingTop() + getScrollY();
        int left = x - getTotalPaddingLeft() + getScrollX();
        if (top < 0 || top >= layout.getHeight()) {
            return -1;
        }
        int line = layout.getLineForVertical(top);
        // A point beyond the drawn part of a line, such as past the end of a short line, yields -1
        // rather than the nearest offset.
        if (left < layout.getLineLeft(line) || left > layout.getLineRight(line)) {
            return -1;
        }
        int offset = layout.getOffsetForHorizontal(line, left);
        // getOffsetForHorizontal can return the text length, the position after the last
        // character, which counts here as no text.
        return offset < getText().length() ? offset : -1;
    }

    /**
     * Highlights [start, end) and tells the listener the new bounds.
     */
    public void showSelectionControls(int start, int end) {
        hideCursor();
        CharSequence text = getText();
        // Plain text is wrapped in a SpannableString because only a Spannable can carry the span.
        Spannable spannable = text instanceof Spannable ? (Spannable) text : new SpannableString(text);
        selectionSpan = new BackgroundColorSpan(selectionColor);
        // start and end must satisfy 0 <= start <= end <= length, or setSpan throws
        // IndexOutOfBoundsException.
        spannable.setSpan(selectionSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // This is an identity check, so the text is set again only when a copy was made.
        // BufferType.SPANNABLE keeps getText a Spannable, which lets hideCursor remove the span
        // later.
        if (spannable != text) {
            setText(spannable, BufferType.SPANNABLE);
        }
        if (selectionChangeListener != null) {
            selectionChangeListener.onSelectionChanged(start, end);
        }
    }

    /**
     * Removes the selection highlight.
     */
    public void hideCursor() {
        // The span is removed only while the text is still Spannable, but the field is cleared
        // either way so a stale span is never reused.
        if (selectionSpan != null && getText() instanceof Spannable) {
            ((Spannable) getText()).removeSpan(selectionSpan);
        }
        selectionSpan = null;
    }
}
