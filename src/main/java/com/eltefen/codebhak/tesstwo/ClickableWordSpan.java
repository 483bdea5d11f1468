/*
 * Marks one word in a TextView's text as tappable. updateDrawState paints the word with a fixed
 * background and a text colour that changes once the word has been tapped. onClick reads the word
 * between the span's own start and end and passes it to the listener.
 */
package com.eltefen.codebhak.tesstwo;

import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

/**
 * A tappable word: drawn in textColor over backgroundColor, and in clickedTextColor once it has
 * been tapped. A tap hands the spanned word to the OnSpanClickListener.
 */
public class ClickableWordSpan extends ClickableSpan {

    public interface OnSpanClickListener {
        void onSpanClick(String text);
    }

    private final int backgroundColor;
    private final int textColor;
    private final int clickedTextColor;
    /**
     * This is false until the first tap and is never reset afterwards.
     */
    private boolean clicked;
    private OnSpanClickListener onSpanClickListener;

    public ClickableWordSpan(int backgroundColor, int textColor, int clickedTextColor) {
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.clickedTextColor = clickedTextColor;
    }

    public void setOnSpanClickListener(OnSpanClickListener listener) {
        onSpanClickListener = listener;
    }

    @Override
    public void onClick(View widget) {
        clicked = true;
        // Invalidating the widget makes it redraw, so updateDrawState picks up clickedTextColor.
        widget.invalidate();
        // The widget must be a TextView holding Spanned text, and the listener must already be
        // set.
        Spanned text = (Spanned) ((TextView) widget).getText();
        onSpanClickListener.onSpanClick(
                text.subSequence(text.getSpanStart(this), text.getSpanEnd(this)).toString());
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.bgColor = backgroundColor;
        ds.setColor(clicked ? clickedTextColor : textColor);
        // The underline that ClickableSpan normally draws is switched off.
        ds.setUnderlineText(false);
    }
}
