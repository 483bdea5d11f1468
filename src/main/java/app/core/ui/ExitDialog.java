package app.core.ui;

import android.app.Activity;

import app.core.listeners.AdCloseListener;

/**
 * The full-screen ad moment shown when a screen is left. No ad is ever served, so showing it
 * closes it at once and tells the listener.
 */
public class ExitDialog {

    private final AdCloseListener listener;

    public ExitDialog(Activity activity, AdCloseListener listener) {
        this.listener = listener;
    }

    public void show() {
        // The listener runs synchronously, before show returns.
        listener.onAdClose();
    }
}
