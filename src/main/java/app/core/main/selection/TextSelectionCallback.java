package app.core.main.selection;

import android.content.Context;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import app.core.MenuIds;

/**
 * Action mode of a selectable TextView: its menu is MenuIds.context_menu. Copy and share carry the
 * platform's ids, so the TextView itself copies or shares the selection; any other item (translate)
 * is handed to the OnClick listener with its id.
 */
public class TextSelectionCallback implements ActionMode.Callback {

    private final Context context;
    private OnClick onClick;

    public interface OnClick {
        void onClick(int id);
    }

    public TextSelectionCallback(Context context) {
        this.context = context;
    }

    public void setOnClick(OnClick onClick) {
        this.onClick = onClick;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // The platform's default items are removed first, so only context_menu's items appear.
        menu.clear();
        new MenuInflater(context).inflate(MenuIds.context_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // false tells the platform the menu was not changed after creation.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.copy || id == android.R.id.shareText) {
            // Returning false leaves copy and share to the TextView, which acts on the current
            // selection.
            return false;
        }
        if (onClick != null) {
            onClick.onClick(id);
        }
        // The selection ends after one of the app's own items, whether or not a listener is set.
        mode.finish();
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
    }
}
