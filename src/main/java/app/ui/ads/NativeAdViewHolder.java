package app.ui.ads;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.data.AdItem;

/**
 * The phrase-list row that holds a native ad. It shows only when an ad was loaded for its slot.
 */
public class NativeAdViewHolder extends RecyclerView.ViewHolder {

    public NativeAdViewHolder(View itemView, Context context) {
        super(itemView);
    }

    /**
     * Shows the row when adItems holds an ad at index, and hides it otherwise.
     */
    public void load(List<AdItem> adItems, int index) {
        // Any index outside adItems, negative included, means no ad for this slot; GONE then takes
        // no room in the list.
        boolean loaded = index >= 0 && index < adItems.size();
        itemView.setVisibility(loaded ? View.VISIBLE : View.GONE);
    }
}
