/*
 * Answers a game's settings queries and manages on-screen setting buttons keyed by a buttonId the
 * game chooses. getSetting builds a fixed authSetting map in which only scope.record depends on a
 * live permission check, and openSetting just reports success. createOpenSettingButton builds a
 * WXButton, stores it in buttons and makes this object its click listener. The show, hide and
 * destroy handlers find the button again by the same id. A tap sends onWXButtonTap back with that
 * id; result code 0 marks success and 1 a JSON failure.
 */
package com.vallavan.lib.leto.api.setting;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.vallavan.lib.leto.config.GameInfo;
import com.vallavan.lib.leto.api.AbsModule;
import com.vallavan.lib.leto.api.ApiModule;
import com.vallavan.lib.leto.interfaces.ValueStore;
import com.vallavan.lib.leto.utils.WXButtonUtil;
import com.vallavan.lib.leto.widget.WXButton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@ApiModule(names = {
        "getSetting",
        "openSetting",
        "createOpenSettingButton",
        "OpenSettingButton_show",
        "OpenSettingButton_hide",
        "OpenSettingButton_destroy"
})
public class OpenSettingApi extends AbsModule implements View.OnClickListener {
    // Game configuration handed to WXButtonUtil whenever a button is built.
    private GameInfo host;

    public OpenSettingApi(Context context, GameInfo host) {
        super(context);
        this.host = host;
    }

    public void getSetting(String appId, String params, ValueStore onResult) {
        JSONObject object = new JSONObject();
        try {
            JSONObject authSetting = new JSONObject();
            // From API 23 audio permission is granted at run time, so only there is scope.record
            // read live; below that level every scope reports true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                authSetting.put("scope.userInfo", true);
                authSetting.put("scope.userLocation", true);
                authSetting.put("scope.address", true);
                authSetting.put("scope.invoiceTitle", true);
                authSetting.put("scope.werun", true);
                // Only RECORD_AUDIO is checked, so every other scope reports true whatever the
                // device state.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                    authSetting.put("scope.record", true);
                } else {
                    authSetting.put("scope.record", false);
                }
                authSetting.put("scope.writePhotosAlbum", true);
                authSetting.put("scope.camera", true);
            } else {
                authSetting.put("scope.userInfo", true);
                authSetting.put("scope.userLocation", true);
                authSetting.put("scope.address", true);
                authSetting.put("scope.invoiceTitle", true);
                authSetting.put("scope.werun", true);
                authSetting.put("scope.record", true);
                authSetting.put("scope.writePhotosAlbum", true);
                authSetting.put("scope.camera", true);
            }
            object.put("authSetting", authSetting);
            // Replies with an object holding authSetting under code 0; a JSON failure instead
            // replies code 1 with no data.
            onResult.setValue(buildResult(appId, 0, object));
        } catch (JSONException e) {
            onResult.setValue(buildResult(appId, 1, null));
            e.printStackTrace();
        }
    }

    public void openSetting(String appId, String params, ValueStore onResult) {
        onResult.setValue(buildResult(appId, 0, null));
    }

    // Buttons by buttonId, filled only by createOpenSettingButton and emptied only by destroy, so
    // show or hide with an unknown id change nothing yet still reply code 0.
    private Map<Integer, WXButton> buttons = new HashMap<>();

    public void createOpenSettingButton(String appId, String params, ValueStore onResult) {
        try {
            JSONObject data = new JSONObject(params);
            // optInt yields 0 when buttonId is missing, so all such buttons share id 0; a repeated
            // id overwrites the map entry and later calls reach only the newest button.
            int id = data.optInt("buttonId");
            // context is cast to Activity here, so this module must be built with an Activity.
            WXButton button = WXButtonUtil.createButton((Activity) context, host, data, null);
            buttons.put(id, button);
            // The tag carries the id to onClick, which receives only the view.
            button.setTag(id);
            button.setOnClickListener(OpenSettingApi.this);
            onResult.setValue(buildResult(appId, 0, null));
        } catch (JSONException e) {
            onResult.setValue(buildResult(appId, 1, null));
            e.printStackTrace();
        }
    }

    public void destroy(String appId, String params, ValueStore onResult) {
        try {
            JSONObject data = new JSONObject(params);
            int id = data.optInt("buttonId");
            // An id that is not in the map still answers code 0.
            if(buttons.containsKey(id)){
                WXButton button  = buttons.get(id);
                ((ViewGroup)button.getParent()).removeView(button);
                // Dropping the entry after detaching the view keeps the map in step with what is
                // on screen.
                buttons.remove(id);
            }
            onResult.setValue(buildResult(appId, 0, null));
        } catch (JSONException e) {
            onResult.setValue(buildResult(appId, 1, null));
            e.printStackTrace();
        }
    }


    public void hide(String appId, String params, ValueStore onResult) {
        try {
            JSONObject data = new JSONObject(params);
            int id = data.optInt("buttonId");
            if(buttons.containsKey(id)){
                // INVISIBLE keeps the button's layout space, unlike GONE.
                buttons.get(id).setVisibility(View.INVISIBLE);
            }
            onResult.setValue(buildResult(appId, 0, null));
        } catch (JSONException e) {
            onResult.setValue(buildResult(appId, 1, null));
            e.printStackTrace();
        }
    }

    public void show(String appId, String params, ValueStore onResult) {
        try {
            JSONObject data = new JSONObject(params);
            int id = data.optInt("buttonId");
            if(buttons.containsKey(id)){
                buttons.get(id).setVisibility(View.VISIBLE);
            }
            onResult.setValue(buildResult(appId, 0, null));
        } catch (JSONException e) {
            onResult.setValue(buildResult(appId, 1, null));
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        try {
            // Unboxes the Integer tag set at creation; a JSON failure while building the event
            // drops the tap silently.
            int id = (int)view.getTag();
            JSONObject data = new JSONObject();
            data.put("buttonId",id);
            sendEventSync("onWXButtonTap",data);
        } catch (JSONException e) {
        }

    }
}
