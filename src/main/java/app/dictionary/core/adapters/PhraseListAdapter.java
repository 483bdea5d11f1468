/*
 * Feeds the home word list: each row shows one Phrase's text. A tap reports the phrase text and id
 * to the ListAdapterListener, and every bind reports its position through onStartLoadRow. The list
 * can be replaced with setPhrases, or redrawn in full after in-place edits with
 * notifyChangeHomeList.
 */
package app.dictionary.core.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.core.R;
import app.data.Phrase;
import app.dictionary.core.listeners.ListAdapterListener;

/**
 * The home page's word list; a tap hands the word and its phrase id to the listener.
 */
public class PhraseListAdapter extends RecyclerView.Adapter<PhraseListAdapter.ViewHolder> {
    private List<Phrase> phrases;
    private final Activity activity;
    private ListAdapterListener listener;

    public PhraseListAdapter(List<Phrase> phrases, Activity activity) {
        // A null list is replaced with an empty one, so getItemCount returns 0 instead of failing.
        this.phrases = phrases == null ? new ArrayList<>() : phrases;
        this.activity = activity;
    }

    public void setListAdapterListener(ListAdapterListener listener) {
        this.listener = listener;
    }

    public void setPhrases(List<Phrase> phrases) {
        // Unlike the constructor, null is not replaced here, so a null list is kept as given.
        this.phrases = phrases;
        notifyDataSetChanged();
    }

    public void notifyChangeHomeList() {
        // This redraws every row, so edits made in place to the shared list become visible without
        // passing a new list.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_phrase, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Phrase phrase = phrases.get(position);
        holder.text.setText(phrase.getPhrase());
        // The listener is checked at tap time, so rows bound before setListAdapterListener still
        // report taps once a listener is set.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onClick(phrase.getPhrase(), phrase.getId());
        });
        // This runs on every bind, including rebinds while scrolling, so a position can be
        // reported more than once.
        if (listener != null) listener.onStartLoadRow(position);
    }

    @Override
    public int getItemCount() {
        return phrases.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView text;

        ViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.phraseText);
        }
    }
}
