/*
 * Binder plumbing for one callback, onEventMap, which sends an event name and a Map under code 1.
 * Stub.asInterface wraps a binder from another process in a Proxy, which writes the name and then
 * the map and waits for the reply. The receiving Stub.onTransact reads them in the same order and
 * calls the implementing subclass.
 */
package com.cydelor.baseevent.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

public interface IEventMapListener extends IInterface {

	void onEventMap(String eventName, Map maps) throws RemoteException;

	abstract class Stub extends Binder implements IEventMapListener {

		private static class Proxy implements IEventMapListener {
			private IBinder remote;

			Proxy(IBinder binder) {
				remote = binder;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public void onEventMap(String eventName, Map maps) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("com.cydelor.baseevent.service.IEventMapListener");
					_data.writeString(eventName);
					// The map is written after the name and arrives as a HashMap, so its values
					// must be types a Parcel can write.
					_data.writeMap(maps);
					boolean _result = this.remote.transact(1, _data, _reply, 0) || getDefaultImpl() == null;
					if (!_result) {
						getDefaultImpl().onEventMap(eventName, maps);
						return;
					}
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			/**
			 * Shared by every Proxy of this interface, and used only when transact returns false.
			 */
			public static IEventMapListener defaultImpl;
		}

		public static IEventMapListener getDefaultImpl() {
			return Proxy.defaultImpl;
		}

		public static IEventMapListener asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface obj = binder.queryLocalInterface("com.cydelor.baseevent.service.IEventMapListener");
			if (obj != null && (obj instanceof IEventMapListener)) {
				return (IEventMapListener) obj;
			}
			return new Proxy(binder);
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
				case 1:
					data.enforceInterface("com.cydelor.baseevent.service.IEventMapListener");
					// The name is read before the map to match the write order, and the map's
					// values are read with the class loader of the runtime subclass.
					onEventMap(data.readString(), data.readHashMap(getClass().getClassLoader()));
					reply.writeNoException();
					return true;
				case IBinder.INTERFACE_TRANSACTION:
					reply.writeString("com.cydelor.baseevent.service.IEventMapListener");
					return true;
				default:
					return super.onTransact(code, data, reply, flags);
			}
		}
	}
}
