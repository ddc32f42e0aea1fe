/*
 * Receives a list of log lines with the name of the adapter that produced them.
 */
package com.ironsource.mediationsdk.adunit.adapter.internal;

import java.util.List;

public interface AdapterReportListener {
    void onListReceived(String adapterName, List<String> logs);
}
