package app.core.listeners;

/**
 * Told when a full-screen ad moment is over.
 */
public interface AdCloseListener {
    /**
     * ExitDialog.show calls this on the caller's thread, before show returns.
     */
    void onAdClose();
}
