/*
 * A single-method contract that takes an action name, a string parameter and a RemoteCallback.
 */
package com.vallavan.lib.leto.remote;

public interface RemoteCallHandler {

  void call(String action,
      String param,
      RemoteCallback callback);
}
