/*
 * The constructor turns the message into a JSON string of action, display and notify objects. It
 * hands that string to NotifyManager and calls doNotify at once, so creating an instance shows the
 * notification. Missing or non-numeric number fields fall back to defaults through parse.
 */
package com.cydelor.common.push.pushCore;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.messaging.RemoteMessage;
import com.cydelor.common.push.NotifyManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Shows a Firebase push: its data fields (actionType, appActivity or webUrl, viewType, iconUrl,
 * imageUrl, title, description, notifyType) become the push content NotifyManager displays, and
 * the notification is shown at once.
 */
public class FireBaseNotifyManager extends NotifyManager {

    public FireBaseNotifyManager(Context context, RemoteMessage message) {
        super(context, toContent(message), null);
        doNotify();
    }

    private static String toContent(RemoteMessage message) {
        Map<String, String> data = message.getData();
        try {
            // Type 3 takes its uri from appActivity. Any other type, including the default 1,
            // takes webUrl.
            int type = parse(data.get("actionType"), 1);
            JSONObject action = new JSONObject().put("type", type)
                    .put("uri", type == 3 ? data.get("appActivity") : data.get("webUrl"));
            String title = data.get("title");
            String desc = data.get("description");
            // Data fields win. The notification payload's title and body are used only when the
            // data title is null or empty, and then they replace both values.
            if (TextUtils.isEmpty(title) && message.getNotification() != null) {
                title = message.getNotification().getTitle();
                desc = message.getNotification().getBody();
            }
            JSONObject display = new JSONObject().put("icon", data.get("iconUrl")).put("title", title)
                    .put("description", desc).put("image", data.get("imageUrl"))
                    .put("model", parse(data.get("viewType"), 1));
            JSONObject notify = new JSONObject().put("type", parse(data.get("notifyType"), 0));
            return new JSONObject().put("action", action).put("display", display).put("notify", notify).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    private static int parse(String value, int defaultValue) {
        try {
            // parseInt also throws NumberFormatException on null, so a missing key gets the
            // default: parse(null, 1) is 1 and parse("2", 1) is 2.
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
