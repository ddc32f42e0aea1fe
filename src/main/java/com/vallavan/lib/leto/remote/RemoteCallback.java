/*
 * An interface with no methods; its instances are passed as the callback argument of
 * RemoteCallHandler.call.
 */
package com.vallavan.lib.leto.remote;

public interface RemoteCallback {
}
