package com.eltefen.codebhak.tesstwo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.List;

/**
 * Dialog listing phrases. A tapped phrase goes to Listener.onItemClick (the dialog closes
 * itself); closing it without a choice (back, touch outside) calls Listener.onDismiss.
 * Phrases and listener are kept in plain fields, so a fragment recreated by the system has them
 * null.
 */
public class PopUpList extends DialogFragment {

    public interface Listener {
        void onDismiss();

        void onItemClick(String text);
    }

    private List<String> phrases;
    private Listener listener;

    public static PopUpList newInstance(List<String> phrases, Listener listener) {
        PopUpList popUpList = new PopUpList();
        popUpList.phrases = phrases;
        popUpList.listener = listener;
        return popUpList;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // A tap is looked up by index in the same list, so phrases must not change while the
        // dialog shows.
        builder.setItems(phrases.toArray(new String[0]),
                (dialog, which) -> listener.onItemClick(phrases.get(which)));
        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // An item tap dismisses without cancelling, so it never reaches here.
        super.onCancel(dialog);
        listener.onDismiss();
    }
}
