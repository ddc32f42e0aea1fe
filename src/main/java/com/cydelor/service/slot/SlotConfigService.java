/*
 * Fetches the slot configuration from the server, sending the device language as the lan query
 * parameter, and returns it already parsed as a SlotConfigResponse.
 */
package com.cydelor.service.slot;

import android.content.Context;

import com.cydelor.advanceditor.editbase.shop.mvp.model.QueryParam;
import com.melnetor.util.Trace;
import com.cydelor.service.BaseServer;

import java.util.LinkedList;
import java.util.Locale;

public class SlotConfigService extends BaseServer {

    public SlotConfigService(Context context) {
        super(context);
    }

    public SlotConfigResponse getMi(){

        Trace.debug(TAG, "getSlotConfig <-----");

        LinkedList<QueryParam> queryParams = new LinkedList<QueryParam>();
        QueryParam queryParam = new QueryParam("lan", Locale.getDefault().getLanguage());
        queryParams.add(queryParam);

        // The raw body from BaseServer.get goes straight to SlotConfigResponse, whose constructor
        // parses it.
        String response = get("config.example", "/app/spread", queryParams);

        Trace.debug(TAG, "getSlotConfig -----> " +  response);

        return new SlotConfigResponse(response);
    }

}
