/*
 * Binds to the Google Play services advertising id service and waits up to ten seconds for its
 * binder. It then sends one raw binder transaction and reads the id string from the reply. Any
 * wait that fails gives "". The finally block recycles both parcels and unbinds, whichever return
 * is taken after a successful bind.
 */
package com.dalrevex.sdk.adid.gp;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Reads the Google advertising id from the Google Play services advertising id service. Blocks,
 * so it must run off the main thread; returns "" when the service is not there.
 */
public class GpsAdIdClient {

    public static String getAdId(Context context, String gameId) throws Exception {
        // A one-element array lets the anonymous connection hand the binder back to the waiting
        // thread; the latch's countDown before await returns makes that write visible here.
        final IBinder[] binder = new IBinder[1];
        final CountDownLatch connected = new CountDownLatch(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binder[0] = service;
                connected.countDown();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
        // When bindService returns false nothing was bound, so the method returns before obtaining
        // parcels and never reaches the unbind in finally.
        if (!context.getApplicationContext().bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            return "";
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // A timeout and a connection that delivered a null binder both end as "" instead of an
            // exception.
            if (!connected.await(10, TimeUnit.SECONDS) || binder[0] == null) {
                return "";
            }
            data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
            binder[0].transact(1, data, reply, 0);
            // readException rethrows an exception the service wrote into the reply, so a remote
            // failure leaves getAdId by throwing rather than returning "".
            reply.readException();
            String id = reply.readString();
            return id == null ? "" : id;
        } finally {
            data.recycle();
            reply.recycle();
            // Unbinding sits in finally so it also runs when transact or readException throws.
            context.getApplicationContext().unbindService(connection);
        }
    }
}
