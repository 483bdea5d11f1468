package app.dictionary.core.listeners;

public interface ListAdapterListener {
    void onClick(String word, int position);
    void onStartLoadRow(int position);
}
