/*
 * Binder interface with one call that maps a width and height to an integer capacity, plus an
 * abstract stub that receives the call on the service side. The stub registers itself under a
 * descriptor string and answers descriptor queries. For transaction code 1 it reads two ints,
 * calls the subclass's computeCapacity, then writes a no-exception marker followed by the result.
 * A caller must therefore write the descriptor, the width and the height in that order.
 */
package com.cydelor.slideplayersdk.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Interface for a capacity calculation
 */
public interface CapacityInterface extends IInterface {

    /**
     * Capacity corresponding to the input specifications.
     */
    public int computeCapacity(int width, int height) throws RemoteException;

    /**
     * Local-side default implementation stub class
     */
    public static abstract class CapacityStub extends Binder implements CapacityInterface {
        public CapacityStub() {
            // Binding the descriptor to this object lets queryLocalInterface with the same string
            // return this stub directly to callers in the same process.
            this.attachInterface(this, "com.cydelor.slideplayersdk.aidl.ICapacityInterface");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Depending on the incoming code, select what you want to execute
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("com.cydelor.slideplayersdk.aidl.ICapacityInterface");
                    return true;
                case 1:
                    // The caller must have written this same descriptor first; on a mismatch the
                    // call fails before any int is read.
                    data.enforceInterface("com.cydelor.slideplayersdk.aidl.ICapacityInterface");
                    int width = data.readInt();
                    int height = data.readInt();
                    int result = this.computeCapacity(width, height);
                    // The marker must come before the result, because the client reads the
                    // exception status before it reads the int.
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
