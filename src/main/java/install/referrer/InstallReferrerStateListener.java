/*
 * Receives two callbacks: setup finished with an int code, or disconnected.
 */
package install.referrer;

public interface InstallReferrerStateListener {
    void onInstallReferrerSetupFinished(int responseCode);
    void onInstallReferrerServiceDisconnected();
}
