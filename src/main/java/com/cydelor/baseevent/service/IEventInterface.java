/*
 * Carries event-logging calls from one process to another over a Binder connection. A caller gets
 * an IEventInterface from Stub.asInterface, and when the binder belongs to another process that is
 * a Proxy. The Proxy writes each call's arguments into a Parcel under a numeric code and sends it
 * synchronously. On the receiving side, Stub.onTransact reads the arguments back in the same order
 * and calls the matching abstract method on the implementing subclass. The listener methods send
 * the binders of IEventListener and IEventMapListener objects, so the receiving side can call back
 * into the registering process.
 */
package com.cydelor.baseevent.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;
import java.util.Map;

/**
 * Each method travels under a fixed transaction code, 1 to 12 in declaration order, and that code
 * is hardcoded in both the Proxy and onTransact, so a change to one must be mirrored in the other.
 */
public interface IEventInterface extends IInterface {

	void logEvent(String eventName) throws RemoteException;

	void setDebugMode(boolean isDebug) throws RemoteException;
	void setReportEnabled(boolean isReport) throws RemoteException;

	void logEventWithValue(String eventName, String param) throws RemoteException;
	void logEventWithFlags(String eventName, boolean appsflyer, boolean yumeng, boolean firebase, boolean abtaseq, boolean amplitude) throws RemoteException;
	/**
	 * The map is sent with writeMap and arrives as a HashMap, so its keys and values must be types
	 * a Parcel can write, or writing it throws.
	 */
	void logEventWithParams(String eventName, Map param, boolean appsflyer, boolean yumeng, boolean firebase, boolean abtaseq, boolean amplitude) throws RemoteException;
	void setBlockedEvents(List<String> blocks) throws RemoteException;
	void setEnabled(boolean enabled) throws RemoteException;
	void addListener(IEventListener listener) throws RemoteException;
	void removeListener(IEventListener listener) throws RemoteException;
	void addMapListener(IEventMapListener listener) throws RemoteException;
	void removeMapListener(IEventMapListener listener) throws RemoteException;

	/**
	 * Base class for the receiving side: a subclass implements the interface methods, and this
	 * class itself is the IBinder that is handed out and unpacks incoming transactions.
	 */
	abstract class Stub extends Binder implements IEventInterface {

		/**
		 * Used by the caller when the binder is remote; each method turns a call into one
		 * synchronous transact on the held binder.
		 */
		private static class Proxy implements IEventInterface {
			private IBinder remote;

			Proxy(IBinder binder) {
				remote = binder;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public void logEvent(String eventName) throws RemoteException {
				// Both parcels come from the platform pool and go back to it in the finally block,
				// even when transact or readException throws.
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					// The token must be the first thing written, because enforceInterface on the
					// receiving side reads it first and throws SecurityException if it does not
					// match.
					_data.writeInterfaceToken("com.cydelor.baseevent.service.IEventInterface");
					_data.writeString(eventName);
					// If transact returns true, or returns false while no defaultImpl is set,
					// _result is true and the reply is checked. If transact returns false and a
					// defaultImpl is set, _result is false and the call is passed to defaultImpl
					// in this process instead, and the reply is never read.
					boolean _result = this.remote.transact(1, _data, _reply, 0) || getDefaultImpl() == null;
					if (!_result) {
						getDefaultImpl().logEvent(eventName);
						return;
					}
					// Rethrows any exception the receiving side recorded in the reply, and returns
					// normally after writeNoException.
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			/**
			 * A public static field that every Proxy of this interface shares; it is null unless
			 * something assigns it, and it is read only through getDefaultImpl.
			 */
			public static IEventInterface defaultImpl;

			@Override
			public void setDebugMode(boolean isDebug) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("com.cydelor.baseevent.service.IEventInterface");
					// A boolean travels as the int 1 or 0, and the receiver treats any nonzero
					// value as true.
					_data.writeInt(isDebug ? 1 : 0);
					boolean _result = this.remote.transact(2, _data, _reply, 0) || getDefaultImpl() == null;
					if (!_result) {
						getDefaultImpl().setDebugMode(isDebug);
						return;
					}
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void setReportEnabled(boolean isReport) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("com.cydelor.baseevent.service.IEventInterface");
					_data.writeInt(isReport ? 1 : 0);
					boolean _result = this.remote.transact(3, _data, _reply, 0) || getDefaultImpl() == null;
					if (!_result) {
						getDefaultImpl().setReportEnabled(isReport);
						return;
					}
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void logEventWithValue(String eventName, String param) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("com.cydelor.baseevent.service.IEventInterface");
					_data.writeString(eventName);
					// The write order must match case 4 in onTransact, which reads the event name
					// first and then param.
					_data.writeString(param);
					boolean _result = this.remote.transact(4, _data, _reply, 0) || getDefaultImpl() == null;
					if (!_result) {
						getDefaultImpl().logEventWithValue(eventName, param);
						return;
					}
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void logEventWithFlags(String eventName, boolean appsflyer, boolean yumeng, boolean firebase, boolean abtaseq, boolean amplitude) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("com.cydelor.baseevent.service.IEventInterface");
					_data.writeString(eventName);
					// The five flags go as five ints in this order, and case 5 reads them left to
					// right, so swapping two writes here would swap the flags on the other side.
					_data.writeInt(appsflyer ? 1 : 0);
					_data.writeInt(yumeng ? 1 : 0);
					_data.writeInt(firebase ? 1 : 0);
					_data.writeInt(abtaseq ? 1 : 0);
					_data.writeInt(amplitude ? 1 : 0);
					boolean _result = this.remote.transact(5, _data, _reply, 0) || getDefaultImpl() == null;
					if (!_result) {
						getDefaultImpl().logEventWithFlags(eventName, appsflyer, yumeng, firebase, abtaseq, amplitude);
						return;
					}
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void logEventWithParams(String eventName, Map param, boolean appsflyer, boolean yumeng, boolean firebase, boolean abtaseq, boolean amplitude) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("com.cydelor.baseevent.service.IEventInterface");
					_data.writeString(eventName);
					_data.writeMap(param);
					_data.writeInt(appsflyer ? 1 : 0);
					_data.writeInt(yumeng ? 1 : 0);
					_data.writeInt(firebase ? 1 : 0);
					_data.writeInt(abtaseq ? 1 : 0);
					_data.writeInt(amplitude ? 1 : 0);
					boolean _result = this.remote.transact(6, _data, _reply, 0) || getDefaultImpl() == null;
					if (!_result) {
						getDefaultImpl().logEventWithParams(eventName, param, appsflyer, yumeng, firebase, abtaseq, amplitude);
						return;
					}
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void setBlockedEvents(List<String> blocks) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("com.cydelor.baseevent.service.IEventInterface");
					// A null list is written as length -1, and createStringArrayList on the
					// receiving side turns it back into null.
					_data.writeStringList(blocks);
					boolean _result = this.remote.transact(7, _data, _reply, 0) || getDefaultImpl() == null;
					if (!_result) {
						getDefaultImpl().setBlockedEvents(blocks);
						return;
					}
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void setEnabled(boolean enabled) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("com.cydelor.baseevent.service.IEventInterface");
					_data.writeInt(enabled ? 1 : 0);
					boolean _result = this.remote.transact(8, _data, _reply, 0) || getDefaultImpl() == null;
					if (!_result) {
						getDefaultImpl().setEnabled(enabled);
						return;
					}
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void addListener(IEventListener listener) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("com.cydelor.baseevent.service.IEventInterface");
					// Sends the listener's binder rather than the object; a null listener goes as
					// a null binder, which asInterface on the receiving side turns back into null.
					_data.writeStrongBinder(listener != null ? listener.asBinder() : null);
					boolean _result = this.remote.transact(9, _data, _reply, 0) || getDefaultImpl() == null;
					if (!_result) {
						getDefaultImpl().addListener(listener);
						return;
					}
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void removeListener(IEventListener listener) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("com.cydelor.baseevent.service.IEventInterface");
					_data.writeStrongBinder(listener != null ? listener.asBinder() : null);
					boolean _result = this.remote.transact(10, _data, _reply, 0) || getDefaultImpl() == null;
					if (!_result) {
						getDefaultImpl().removeListener(listener);
						return;
					}
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void addMapListener(IEventMapListener listener) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("com.cydelor.baseevent.service.IEventInterface");
					_data.writeStrongBinder(listener != null ? listener.asBinder() : null);
					boolean _result = this.remote.transact(11, _data, _reply, 0) || getDefaultImpl() == null;
					if (!_result) {
						getDefaultImpl().addMapListener(listener);
						return;
					}
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void removeMapListener(IEventMapListener listener) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("com.cydelor.baseevent.service.IEventInterface");
					_data.writeStrongBinder(listener != null ? listener.asBinder() : null);
					boolean _result = this.remote.transact(12, _data, _reply, 0) || getDefaultImpl() == null;
					if (!_result) {
						getDefaultImpl().removeMapListener(listener);
						return;
					}
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}

		public static IEventInterface getDefaultImpl() {
			return Proxy.defaultImpl;
		}

		/**
		 * A null binder gives null. If the binder belongs to this process and has an object
		 * attached under this descriptor, that object is returned and calls skip parceling.
		 * Otherwise a new Proxy is built on each call, with no caching.
		 */
		public static IEventInterface asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface obj = binder.queryLocalInterface("com.cydelor.baseevent.service.IEventInterface");
			if (obj != null && (obj instanceof IEventInterface)) {
				return (IEventInterface) obj;
			}
			return new Proxy(binder);
		}

		/**
		 * Registers this object under the descriptor so that queryLocalInterface in asInterface
		 * can find it in the same process.
		 */
		public Stub() {
			attachInterface(this, "com.cydelor.baseevent.service.IEventInterface");
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		/**
		 * In each numbered case, the code checks the token, reads the arguments in the order the
		 * Proxy wrote them, calls the implementation, and then writes the no-exception header that
		 * the Proxy's readException expects.
		 */
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			boolean _result;
			switch (code) {
				case 1:
					data.enforceInterface("com.cydelor.baseevent.service.IEventInterface");
					logEvent(data.readString());
					reply.writeNoException();
					return true;
				case 2:
					data.enforceInterface("com.cydelor.baseevent.service.IEventInterface");
					// For example, 1 gives true and 0 gives false.
					if (data.readInt() != 0) {
						_result = true;
					} else {
						_result = false;
					}
					setDebugMode(_result);
					reply.writeNoException();
					return true;
				case 3:
					data.enforceInterface("com.cydelor.baseevent.service.IEventInterface");
					if (data.readInt() != 0) {
						_result = true;
					} else {
						_result = false;
					}
					setReportEnabled(_result);
					reply.writeNoException();
					return true;
				case 4:
					data.enforceInterface("com.cydelor.baseevent.service.IEventInterface");
					logEventWithValue(data.readString(), data.readString());
					reply.writeNoException();
					return true;
				case 5:
					data.enforceInterface("com.cydelor.baseevent.service.IEventInterface");
					// Java evaluates the arguments left to right, so the reads follow the write
					// order: the name, then the five flag ints.
					logEventWithFlags(data.readString(), data.readInt() != 0, data.readInt() != 0, data.readInt() != 0, data.readInt() != 0, data.readInt() != 0);
					reply.writeNoException();
					return true;
				case 6:
					data.enforceInterface("com.cydelor.baseevent.service.IEventInterface");
					// getClass() returns the runtime subclass, so the map's values are read with
					// that subclass's class loader.
					logEventWithParams(data.readString(), data.readHashMap(getClass().getClassLoader()), data.readInt() != 0, data.readInt() != 0, data.readInt() != 0, data.readInt() != 0, data.readInt() != 0);
					reply.writeNoException();
					return true;
				case 7:
					data.enforceInterface("com.cydelor.baseevent.service.IEventInterface");
					// This builds a new ArrayList from the parcel, or gives null when the sender
					// wrote a null list.
					setBlockedEvents(data.createStringArrayList());
					reply.writeNoException();
					return true;
				case 8:
					data.enforceInterface("com.cydelor.baseevent.service.IEventInterface");
					if (data.readInt() != 0) {
						_result = true;
					} else {
						_result = false;
					}
					setEnabled(_result);
					reply.writeNoException();
					return true;
				case 9:
					data.enforceInterface("com.cydelor.baseevent.service.IEventInterface");
					// The received binder becomes the same listener object if it lives in this
					// process, or an IEventListener proxy whose calls go back across the
					// connection.
					addListener(IEventListener.Stub.asInterface(data.readStrongBinder()));
					reply.writeNoException();
					return true;
				case 10:
					data.enforceInterface("com.cydelor.baseevent.service.IEventInterface");
					removeListener(IEventListener.Stub.asInterface(data.readStrongBinder()));
					reply.writeNoException();
					return true;
				case 11:
					data.enforceInterface("com.cydelor.baseevent.service.IEventInterface");
					addMapListener(IEventMapListener.Stub.asInterface(data.readStrongBinder()));
					reply.writeNoException();
					return true;
				case 12:
					data.enforceInterface("com.cydelor.baseevent.service.IEventInterface");
					removeMapListener(IEventMapListener.Stub.asInterface(data.readStrongBinder()));
					reply.writeNoException();
					return true;
				// Answers a descriptor query by writing the descriptor, without checking a token.
				case IBinder.INTERFACE_TRANSACTION:
					reply.writeString("com.cydelor.baseevent.service.IEventInterface");
					return true;
				default:
					// Binder's own onTransact handles the codes not listed here, and for an
					// unknown code it returns false, so the Proxy's transact returns false and can
					// fall back to defaultImpl.
					return super.onTransact(code, data, reply, flags);
			}
		}
	}
}
