/*
 * Talks to the Play Store's install referrer service through a raw binder. startConnection checks
 * that the store offers the service, then binds to it, keeps the binder in service and reports OK
 * or SERVICE_UNAVAILABLE. getInstallReferrer then builds the request parcel by hand and reads the
 * reply Bundle. The order matters: getInstallReferrer throws IllegalStateException until
 * onServiceConnected has stored the binder, and again after a disconnect clears it.
 */
package install.referrer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Binds to the Play Store's install referrer service and asks it for the referrer over its
 * binder interface.
 */
public class InstallReferrerClientImpl extends InstallReferrerClient {

    /** Response codes given to InstallReferrerStateListener.onInstallReferrerSetupFinished. */
    public static final int OK = 0;
    /**
     * This code is reported both when no service matches the intent and when bindService returns
     * false.
     */
    public static final int SERVICE_UNAVAILABLE = 1;

    private static final String STORE_PACKAGE = "com.android.vending";
    private static final String SERVICE_ACTION = "com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE";
    private static final String SERVICE_DESCRIPTOR = "com.google.android.finsky.externalreferrer.IGetInstallReferrerService";
    /**
     * FIRST_CALL_TRANSACTION is the code AIDL gives an interface's first method.
     */
    private static final int TRANSACTION_GET_INSTALL_REFERRER = IBinder.FIRST_CALL_TRANSACTION;

    private final Context context;
    private IBinder service;

    InstallReferrerClientImpl(Context context) {
        // The application context is kept so that the client holds no reference to an activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public void startConnection(final InstallReferrerStateListener stateListener) {
        Intent intent = new Intent(SERVICE_ACTION);
        // Naming the package makes the intent resolve only to the store, which is what binding
        // requires.
        intent.setPackage(STORE_PACKAGE);
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        // An empty or null result means the device has no store, or its store offers no such
        // service.
        if (services == null || services.isEmpty()) {
            stateListener.onInstallReferrerSetupFinished(SERVICE_UNAVAILABLE);
            return;
        }
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // The field is written here and read by getInstallReferrer; OK is reported only
                // once the binder exists.
                service = binder;
                stateListener.onInstallReferrerSetupFinished(OK);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
                stateListener.onInstallReferrerServiceDisconnected();
            }
        };
        // When bindService returns true, the result arrives later through onServiceConnected
        // instead.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            stateListener.onInstallReferrerSetupFinished(SERVICE_UNAVAILABLE);
        }
    }

    @Override
    public ReferrerDetails getInstallReferrer() throws RemoteException {
        if (service == null) {
            throw new IllegalStateException("Service not connected. Please start a connection before using the service.");
        }
        Bundle params = new Bundle();
        params.putString("package_name", context.getPackageName());
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The layout follows an AIDL proxy: the interface token, then 1 to mark a non-null
            // Bundle, then the Bundle itself.
            data.writeInterfaceToken(SERVICE_DESCRIPTOR);
            data.writeInt(1);
            params.writeToParcel(data, 0);
            service.transact(TRANSACTION_GET_INSTALL_REFERRER, data, reply, 0);
            // readException rethrows any exception the service wrote into the reply.
            reply.readException();
            // A leading 0 marks a null Bundle, and ReferrerDetails then receives null.
            Bundle result = reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
            return new ReferrerDetails(result);
        } finally {
            // The parcels are recycled in finally, so they return to the pool even when transact
            // throws.
            reply.recycle();
            data.recycle();
        }
    }
}
