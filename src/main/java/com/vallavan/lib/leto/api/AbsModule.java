package com.vallavan.lib.leto.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vallavan.lib.leto.interfaces.ILetoContainerProvider;
import com.vallavan.lib.leto.interfaces.LetoContainer;
import com.vallavan.lib.leto.interfaces.ValueStore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JS module: each API name of its ApiModule annotation is a method (appId, params, result).
 * A result is JSON: errMsg "name:ok" or "name:fail", the code (0 success) and the data's fields.
 */
public abstract class AbsModule {
    protected Context context;
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AbsModule(Context context) {
        this.context = context;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public static String buildResultWithCode(int code, JSONObject data) {
        JSONObject result = data == null ? new JSONObject() : data;
        try {
            result.put("code", code);
        } catch (JSONException ignored) {
        }
        return result.toString();
    }

    public String buildResult(String name, int code, JSONObject data) {
        JSONObject result = data == null ? new JSONObject() : data;
        try {
            result.put("errMsg", name + (code == 0 ? ":ok" : ":fail"));
        } catch (JSONException ignored) {
        }
        return buildResultWithCode(code, result);
    }

    /** Answers the call on the main thread. */
    public void postResult(final ValueStore onResult, final String name, final int code, final JSONObject data) {
        mainHandler.post(() -> onResult.setValue(buildResult(name, code, data)));
    }

    /** Sends an event to the game's page through the container of the screen that runs it. */
    public void sendEventSync(String event, JSONObject data) {
        if (!(context instanceof ILetoContainerProvider)) return;
        LetoContainer container = ((ILetoContainerProvider) context).getLetoContainer();
        if (container != null) container.callJsWithInt(event, data == null ? "{}" : data.toString(), 0);
    }
}
