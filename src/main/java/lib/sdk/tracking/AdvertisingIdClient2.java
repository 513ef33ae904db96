/*
 * Reads the advertising id and the limit-ad-tracking flag by binding to the Google Play services
 * advertising id service and issuing raw binder transactions. getAdvertisingInfo blocks, so it
 * must run off the main thread. It binds with an AdServiceConnection and waits on a one-slot queue
 * until onServiceConnected delivers the binder. It then wraps the binder in AdvertisingIdProxy for
 * two transactions and unbinds in a finally block.
 */
package lib.sdk.tracking;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Provides access to Advertising ID apis.
 */
public final class AdvertisingIdClient2 {
    /**
     * Provides Advertising Id info.
     */
    public static final class AdvertisingInfo {
        private final String advertisingId;
        private final boolean limitAdTracking;

        AdvertisingInfo(String advertisingId, boolean limitAdTracking) {
            this.advertisingId = advertisingId;
            this.limitAdTracking = limitAdTracking;
        }

        /**
         * @return Advertising Id
         */
        public String getId() {
            return this.advertisingId;
        }

        /**
         * @return Whether user has limit Ad Tracking enabled
         */
        public boolean isLimitAdTracking() {
            return this.limitAdTracking;
        }
    }

    /**
     * Get the device's Advertising Id & tracking preference.
     *
     * @throws IOException
     *             if unable to connect to Google Play Services.
     * @throws IllegalStateException
     *             if called from the main thread.
     */
    public static AdvertisingInfo getAdvertisingInfo(Context ctx) throws Exception {
        // onServiceConnected is delivered on the main looper, so waiting for the binder from the
        // main thread could never finish.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }
        try {
            PackageManager pm = ctx.getPackageManager();
            // getPackageInfo throws NameNotFoundException when the com.android.vending package is
            // absent, and that exception reaches the caller unchanged.
            pm.getPackageInfo("com.android.vending", 0);
        }
        catch (Exception e) {
            throw e;
        }

        AdServiceConnection connection = new AdServiceConnection();
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        // Setting the package restricts the bind to that one app's service.
        intent.setPackage("com.google.android.gms");
        // A failed bind unbinds and throws before any wait, so getBinder never blocks forever in
        // that case.
        if (!ctx.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            ctx.unbindService(connection);
            throw new IOException("Google Play connection failed");
        }
        try {
            // getBinder blocks until the service connects. Both values are read over that binder
            // before the finally block unbinds, which runs on success and failure alike.
            AdvertisingIdProxy adInterface = new AdvertisingIdProxy(connection.getBinder());
            return new AdvertisingInfo(adInterface.getId(), adInterface.isLimitAdTracking(true));
        }
        catch (Exception e) {
            throw e;
        }
        finally {
            ctx.unbindService(connection);
        }
    }

    private static final class AdServiceConnection implements ServiceConnection {
        boolean connected = false;
        /**
         * Capacity one matches the single binder handed over by onServiceConnected and taken once
         * by getBinder.
         */
        private final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<IBinder>(1);

        AdServiceConnection() {}

        public IBinder getBinder() throws InterruptedException {
            // A second call throws, because the one queued binder has already been taken.
            if (this.connected) {
                throw new IllegalStateException();
            }
            this.connected = true;
            return this.binderQueue.take();
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // If the thread is interrupted while putting, the binder is dropped and getBinder
                // keeps waiting.
                this.binderQueue.put(service);
            }
            catch (InterruptedException e) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {}
    }

    private static final class AdvertisingIdProxy implements IInterface {
        private IBinder binder;

        public AdvertisingIdProxy(IBinder pBinder) {
            this.binder = pBinder;
        }

        @Override
        public IBinder asBinder() {
            return this.binder;
        }

        public String getId() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                // The remote side checks this interface token before acting. Transaction 1 replies
                // with a string that becomes the id.
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                this.binder.transact(1, data, reply, 0);
                // Rethrows any exception the service wrote into the reply, before the payload is
                // read.
                reply.readException();
                return reply.readString();
            }
            finally {
                // Parcels are obtained from a pool, so both are recycled whether the call succeeds
                // or throws.
                reply.recycle();
                data.recycle();
            }
        }

        public boolean isLimitAdTracking(boolean defaultHint) throws RemoteException {
            boolean limited = true;
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                // The hint is sent as 1 or 0. In the reply, 0 means not limited and any other
                // value means limited.
                data.writeInt(defaultHint ? 1 : 0);
                this.binder.transact(2, data, reply, 0);
                reply.readException();
                if (0 == reply.readInt()) {
                    limited = false;
                }
                return limited;
            }
            finally {
                reply.recycle();
                data.recycle();
            }
        }
    }
}
