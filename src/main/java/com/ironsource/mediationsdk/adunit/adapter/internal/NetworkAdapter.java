/*
 * Contract every network adapter fulfills: report its version and name, and initialize with
 * parameters, an Android context and a listener for later rewards and errors.
 */
package com.ironsource.mediationsdk.adunit.adapter.internal;

import android.content.Context;

import com.ironsource.mediationsdk.adunit.adapter.listener.AdapterShowListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterParams;

public interface NetworkAdapter {

  String getVersion();

  String getName();

  /**
   * This method is used to init network provider
   * @param adapterParams
   * @param context
   * @param adCallback
   */
  void initialize(AdapterParams adapterParams, Context context, AdapterShowListener adCallback);


}
