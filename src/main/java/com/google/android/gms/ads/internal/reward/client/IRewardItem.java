/*
 * Defines a remote reward item with a type string and an integer amount, and an abstract stub that
 * serves it over Binder. The stub's dispatchTransaction maps transaction code 1 to getType and
 * code 2 to getAmount. In each case it writes the no-exception marker before the result, which is
 * the order the reading side expects.
 */
package com.google.android.gms.ads.internal.reward.client;

import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.ads.zzfn;

public interface IRewardItem extends IInterface {
    int getAmount() throws RemoteException;

    String getType() throws RemoteException;

    public static abstract class zza extends zzfn implements IRewardItem {
        public zza() {
            super("com.google.android.gms.ads.internal.reward.client.IRewardItem");
        }

        @Override
        protected final boolean dispatchTransaction(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            int amount;
            switch (i) {
                case 1:
                    String type = getType();
                    parcel2.writeNoException();
                    parcel2.writeString(type);
                    break;
                case 2:
                    amount = getAmount();
                    parcel2.writeNoException();
                    parcel2.writeInt(amount);
                    break;
                // Any other code returns false, which reports the transaction as not handled by
                // this method.
                default:
                    return false;
            }
            return true;
        }
    }
}
