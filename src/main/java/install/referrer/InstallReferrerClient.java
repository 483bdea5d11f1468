package install.referrer;

import android.content.Context;
import android.os.RemoteException;

/**
 * Callers get instances only through newBuilder, which checks the context before building.
 */
public abstract class InstallReferrerClient {

    /**
     * Creates new instance of {@code Builder}
     *
     * @param context Application context.
     * @return InstallReferrerClient builder instance.
     */
    public static Builder newBuilder(Context context) {
        // A null context is accepted here and rejected later, in build().
        return new Builder(context);
    }

    /**
     * Results arrive through the listener, not as a return value, so callers must wait for
     * onInstallReferrerSetupFinished.
     */
    public abstract void startConnection(InstallReferrerStateListener stateListener);

    /**
     * May throw RemoteException, so callers must handle a failed remote call.
     */
    public abstract ReferrerDetails getInstallReferrer() throws RemoteException;

    /**
     * Builder class for InstallReferrerClient.
     */
    public static final class Builder {

        private final Context context;

        private Builder(Context context) {
            this.context = context;
        }

        /**
         * @return Configured instance of {@code InstallReferrerClient}
         * @throws IllegalArgumentException if application context is null
         */
        public InstallReferrerClient build() {
            // Fails fast here, because a null context would otherwise surface later inside the
            // implementation.
            if (this.context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            return new InstallReferrerClientImpl(this.context);
        }
    }

}
