package app.core.util.ads;

import android.os.SystemClock;

/**
 * Keeps the time an interstitial ad may next be shown from. No ad is ever served, so the time is
 * only recorded.
 */
public class AdManager {

    private static long activeTimeStart;

    /**
     * Starts the interstitial timer from now.
     */
    public static void ActivateActiveTimeInterestical() {
        // elapsedRealtime keeps counting through deep sleep and ignores wall-clock changes, so
        // differences from this start time stay valid.
        activeTimeStart = SystemClock.elapsedRealtime();
    }
}
