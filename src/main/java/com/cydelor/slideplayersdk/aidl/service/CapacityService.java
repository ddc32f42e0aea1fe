/*
 * Bound service that exposes the capacity stub to other processes. onBind hands back one stub,
 * held in a field, whose computeCapacity passes the width and height on to
 * CodecCapacityDetector.detectMaxInstances. Creating and destroying the service only logs.
 */
package com.cydelor.slideplayersdk.aidl.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.cydelor.slideplayersdk.aidl.CapacityInterface;
import com.cydelor.slideplayersdk.manager.CodecCapacityDetector;

public final class CapacityService extends Service {
    private static final String TAG = "CapacityService";

    @Override public void onCreate() {
        super.onCreate();
        Log.e(TAG, "capacity service onCreate!");
    }

    @Override public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "capacity service onDestroy!");
    }

    /**
     * Every bind gets the same binder instance, whatever the intent contains.
     */
    @Override public IBinder onBind(Intent intent) {
        return capacityBinder;
    }

    /** Binder that communicates with the host program and implements AIDL interface methods */
    private CapacityInterface.CapacityStub capacityBinder = new CapacityInterface.CapacityStub() {
        @Override
        public int computeCapacity(int width, int height) throws RemoteException {
            // Reached through the stub's onTransact for code 1; the int returned here is what the
            // caller reads from the reply.
            return CodecCapacityDetector.detectMaxInstances(width, height);
        }
    };
}
