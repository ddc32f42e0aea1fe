/*
 * Supplies extra payload entries per event; the wrapper merges them over the caller's entries.
 */
package com.ironsource.mediationsdk.adunit.events;

import java.util.Map;

public interface EventDataProvider {
  Map<String, Object> getEventData(AdUnitEvents adUnitEvent);
}
