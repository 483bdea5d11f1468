package install.referrer;

import android.os.Bundle;

/**
 * InstallReferrer details class.
 */
public class ReferrerDetails {
    private final Bundle bundle;

    /**
     * The bundle is kept as given; a null bundle makes getInstallReferrer throw.
     */
    public ReferrerDetails(Bundle bundle) {
        this.bundle = bundle;
    }

    /**
     * Gets InstallReferrer string.
     *
     * @return InstallReferrer string.
     */
    public String getInstallReferrer() {
        // Returns null when the bundle has no "install_referrer" key.
        return bundle.getString("install_referrer");
    }
}
