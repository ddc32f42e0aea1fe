/*
 * Callback a host app implements to receive messages sent from games.
 */
package com.vallavan.lib.leto.api.mgc;

import androidx.annotation.Keep;

@Keep
public interface IMGCMessageListener {
    void onMGCMessageReceived(String event, Object data);
}
