/*
 * Feeds the settings RecyclerView: the constructor fixes the list of SettingsAction rows,
 * onBindViewHolder gives every row the same icon plus a title chosen by titleOf, and a tap passes
 * that row's action to the listener set with setOnClickListener. The row list is built once, so
 * the rows follow the Constant.isPurchased value read at construction.
 */
package app.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.core.R;
import app.core.common.Constant;
import app.core.model.SettingsAction;

/**
 * The rows of the settings screen: an icon and a title per action. The purchase row is listed
 * only while the app is not purchased; a tap hands the row's action to the click listener.
 */
public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.SettingsViewHolder> {

    private final Context context;
    /**
     * List order is row order: position 0 is RATE_APP, and SHARE is the last row.
     */
    private final List<SettingsAction> actions = new ArrayList<>();
    private OnClickListener onClickListener;

    public SettingsAdapter(Context context) {
        this.context = context;
        actions.add(SettingsAction.RATE_APP);
        actions.add(SettingsAction.FACEBOOK);
        actions.add(SettingsAction.TEXT_SIZE);
        actions.add(SettingsAction.CLEAR_HISTORY);
        actions.add(SettingsAction.CLEAR_FAVORITES);
        // Constant.isPurchased is read only here, so changing the flag later leaves the BILLING
        // row in place until a new adapter is built. With the flag false there are seven rows and
        // SHARE is at position 6; with it true there are six and SHARE is at 5.
        if (!Constant.isPurchased) {
            actions.add(SettingsAction.BILLING);
        }
        actions.add(SettingsAction.SHARE);
    }

    public void setOnClickListener(OnClickListener listener) {
        onClickListener = listener;
    }

    @Override
    public SettingsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false keeps the row's layout params, while the
        // RecyclerView itself attaches the view.
        View view = LayoutInflater.from(context).inflate(R.layout.item_settings, parent, false);
        return new SettingsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SettingsViewHolder holder, int position) {
        final SettingsAction action = actions.get(position);
        // Every row gets the same icon; only the title tells the actions apart.
        holder.icon.setImageResource(R.drawable.ic_settings_item);
        holder.title.setText(titleOf(action));
        // The lambda reads onClickListener at tap time, so a listener set after binding is still
        // used; one must be set before any row is tapped.
        holder.itemView.setOnClickListener(v -> onClickListener.onClick(action));
    }

    @Override
    public int getItemCount() {
        return actions.size();
    }

    /**
     * The default branch gives SHARE its title, and it also covers any action without its own
     * case.
     */
    private static int titleOf(SettingsAction action) {
        switch (action) {
            case RATE_APP:
                return R.string.settings_rate;
            case FACEBOOK:
                return R.string.settings_facebook;
            case TEXT_SIZE:
                return R.string.settings_text_size;
            case CLEAR_HISTORY:
                return R.string.settings_clear_history;
            case CLEAR_FAVORITES:
                return R.string.settings_clear_favorites;
            case BILLING:
                return R.string.settings_remove_ads;
            default:
                return R.string.settings_share;
        }
    }

    public interface OnClickListener {
        void onClick(SettingsAction action);
    }

    public static class SettingsViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;

        SettingsViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.settingsIcon);
            title = itemView.findViewById(R.id.settingsTitle);
        }
    }
}
