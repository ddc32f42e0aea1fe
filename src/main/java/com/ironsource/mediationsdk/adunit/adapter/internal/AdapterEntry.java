/*
 * Pairs a network adapter with its provider settings; the fields are non-final and
 * package-visible, so classes in this package can reassign them.
 */
package com.ironsource.mediationsdk.adunit.adapter.internal;

import com.ironsource.mediationsdk.model.ProviderSettings;

public class AdapterEntry {

  NetworkAdapter adapter;
  ProviderSettings config;

  public AdapterEntry(NetworkAdapter adapter, ProviderSettings config) {
    this.adapter = adapter;
    this.config = config;
  }

  public NetworkAdapter getAdapter() {
    return adapter;
  }

  public ProviderSettings getConfig() {
    return config;
  }
}
