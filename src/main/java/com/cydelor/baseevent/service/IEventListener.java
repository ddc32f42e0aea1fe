/*
 * Binder plumbing for a callback with two calls: onEvent, which carries an event name under code
 * 1, and flush, which carries no arguments under code 2. Stub.asInterface wraps a binder from
 * another process in a Proxy, which parcels each call and waits for the reply. The receiving
 * Stub.onTransact unpacks the call and runs the implementing subclass.
 */
package com.cydelor.baseevent.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IEventListener extends IInterface {

	void onEvent(String eventName) throws RemoteException;

	void flush() throws RemoteException;

	abstract class Stub extends Binder implements IEventListener {

		private static class Proxy implements IEventListener {
			private IBinder remote;

			Proxy(IBinder binder) {
				remote = binder;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public void onEvent(String eventName) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("com.cydelor.baseevent.service.IEventListener");
					_data.writeString(eventName);
					// If transact returns false while a defaultImpl is set, the call runs on
					// defaultImpl in this process and the reply is not read; in every other case
					// readException checks the reply.
					boolean _result = this.remote.transact(1, _data, _reply, 0) || getDefaultImpl() == null;
					if (!_result) {
						getDefaultImpl().onEvent(eventName);
						return;
					}
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			/**
			 * A public static field that every Proxy of this interface shares, and it stays null
			 * unless something assigns it.
			 */
			public static IEventListener defaultImpl;

			@Override
			public void flush() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("com.cydelor.baseevent.service.IEventListener");
					// Only the token is written, so case 2 in onTransact reads nothing after
					// enforceInterface.
					boolean _result = this.remote.transact(2, _data, _reply, 0) || getDefaultImpl() == null;
					if (!_result) {
						getDefaultImpl().flush();
						return;
					}
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}

		public static IEventListener getDefaultImpl() {
			return Proxy.defaultImpl;
		}

		/**
		 * Returns null for a null binder, the local object when one is attached under this
		 * descriptor, and otherwise a new Proxy.
		 */
		public static IEventListener asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface obj = binder.queryLocalInterface("com.cydelor.baseevent.service.IEventListener");
			if (obj != null && (obj instanceof IEventListener)) {
				return (IEventListener) obj;
			}
			return new Proxy(binder);
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
				case 1:
					data.enforceInterface("com.cydelor.baseevent.service.IEventListener");
					onEvent(data.readString());
					reply.writeNoException();
					return true;
				case 2:
					data.enforceInterface("com.cydelor.baseevent.service.IEventListener");
					flush();
					reply.writeNoException();
					return true;
				case IBinder.INTERFACE_TRANSACTION:
					reply.writeString("com.cydelor.baseevent.service.IEventListener");
					return true;
				default:
					return super.onTransact(code, data, reply, flags);
			}
		}
	}
}
