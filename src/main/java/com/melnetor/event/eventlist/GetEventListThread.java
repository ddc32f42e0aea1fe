package com.melnetor.event.eventlist;

import android.content.Context;
import android.text.TextUtils;

import com.cydelor.advanceditor.editbase.util.NetworkUtil;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Downloads the event list (a JSON array of events) from the event server, stores it in
 * EventListSharedPreferences under "eventGson" and tells the caller through updateSucceed, or
 * updateFailed when the server gives no list. The system property event.server points it at
 * another server.
 */
public abstract class GetEventListThread extends Thread {
    private static final String EVENT_LIST_PATH = "/event/list";
    private final Context mContext;

    public GetEventListThread(Context context) {
        mContext = context;
    }

    @Override
    public void run() {
        String url = System.getProperty("event.server", "https://service.example") + EVENT_LIST_PATH;
        String body = NetworkUtil.request(mContext, url, null, null);
        if (TextUtils.isEmpty(body)) {
            updateFailed();
            return;
        }
        try {
            new JSONArray(body);
        } catch (JSONException e) {
            updateFailed();
            return;
        }
        new EventListSharedPreferences(mContext).putString("eventGson", body);
        updateSucceed();
    }

    public abstract void updateSucceed();

    public abstract void updateFailed();
}
