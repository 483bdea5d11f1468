/*
 * Serves as the ActionMode callback for a selected range: it builds a four-item menu and reads the
 * range from the TextView at the moment an item is tapped. Copy goes to the clipboard; every other
 * item goes to the LangTextViewSelectable's actionListener. The range is set by init and replaced
 * by onTextChanged, and it must lie within the text's length because it is used as subSequence
 * bounds. When the mode ends, a SelectableTextView loses its highlight.
 */
package com.eltefen.codebhak.selector;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import app.core.R;
import app.core.main.settings.Settings;

/**
 * Action mode over the range [start, end) of a LangTextViewSelectable's text: offers copying that
 * text, hands searching and sharing it to the view's SelectionActionListener, and takes the
 * highlight away when the mode ends.
 */
public class TextSelectionHelper implements ActionMode.Callback {

    /**
     * These are the item IDs of the two search entries; copy and share use android.R.id values.
     */
    private static final int SEARCH_ENGLISH = 1;
    private static final int SEARCH_ANOTHER = 2;

    private final TextView textView;
    private final Context context;
    private int start;
    private int end;

    /**
     * The constructor is private, so instances come only from init.
     */
    private TextSelectionHelper(TextView textView, Context context, int start, int end) {
        this.textView = textView;
        this.context = context;
        this.start = start;
        this.end = end;
    }

    public static TextSelectionHelper init(TextView textView, Context context, int start, int end) {
        return new TextSelectionHelper(textView, context, start, end);
    }

    /**
     * Replaces the range that the next tapped item reads.
     */
    public void onTextChanged(int start, int end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        menu.add(Menu.NONE, android.R.id.copy, Menu.NONE, android.R.string.copy);
        menu.add(Menu.NONE, SEARCH_ENGLISH, Menu.NONE, context.getString(R.string.selection_search, "English"));
        menu.add(Menu.NONE, SEARCH_ANOTHER, Menu.NONE,
                context.getString(R.string.selection_search, Settings.sharedInstance().LANGUAGE_NAME));
        menu.add(Menu.NONE, android.R.id.shareText, Menu.NONE, R.string.selection_share);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false means the menu is never changed after creation.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // subSequence throws if the stored range no longer fits the current text.
        String selection = textView.getText().subSequence(start, end).toString();
        if (item.getItemId() == android.R.id.copy) {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText(selection, selection));
            // Only copy ends the mode, which in turn runs onDestroyActionMode and removes the
            // highlight; the other items leave the mode open.
            mode.finish();
            return true;
        }
        // The cast means every item except copy requires textView to be a LangTextViewSelectable
        // with a non-null actionListener.
        LangTextViewSelectable.SelectionActionListener listener = ((LangTextViewSelectable) textView).actionListener;
        // A whitespace-only selection such as "  " goes to onCalledEmptySelection, whichever item
        // was tapped.
        if (selection.trim().isEmpty()) {
            listener.onCalledEmptySelection();
        } else if (item.getItemId() == SEARCH_ENGLISH) {
            listener.onSearchEnglishWord(selection);
        } else if (item.getItemId() == SEARCH_ANOTHER) {
            listener.onSearchAnotherWord(selection);
        } else {
            // Any other ID reaches this branch, including shareText.
            listener.onCalledSharedSelection(selection);
        }
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // The check lets a plain TextView be used as well, since it has no highlight to remove.
        if (textView instanceof SelectableTextView) {
            ((SelectableTextView) textView).hideCursor();
        }
    }
}
