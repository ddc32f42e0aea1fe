/*
 * Manages user-info buttons for a game in the same way as the setting buttons:
 * createUserInfoButton builds a WXButton, files it in buttons under its buttonId and listens for
 * its clicks, while show, hide and destroy find it by that id. A tap sends onWXButtonTap with the
 * id, a fixed userInfo block and empty rawData, signature, encryptedData and iv strings. Result
 * code 0 marks success and 1 a params parse failure.
 */
package com.vallavan.lib.leto.api.setting;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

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
        "createUserInfoButton",
        "UserInfoButton_destroy",
        "UserInfoButton_hide",
        "UserInfoButton_show"
})
public class UserInfoButtonApi extends AbsModule implements View.OnClickListener {
    private GameInfo host;

    public UserInfoButtonApi(Context context, GameInfo host) {
        super(context);
        this.host = host;
    }


    // Filled only by createUserInfoButton and emptied only by destroy; show, hide and destroy for
    // an absent id still reply code 0.
    private Map<Integer, WXButton> buttons = new HashMap<>();

    public void createUserInfoButton(String appId, String params, ValueStore onResult) {
        try {
            JSONObject data = new JSONObject(params);
            // A missing buttonId becomes 0, and a repeated id replaces the earlier map entry, so
            // later calls reach only the newest button.
            int id = data.optInt("buttonId");
            // Requires context to be an Activity because of this cast.
            WXButton button = WXButtonUtil.createButton((Activity) context, host, data, null);
            buttons.put(id, button);
            // onClick reads this tag back to learn which button was tapped.
            button.setTag(id);
            button.setOnClickListener(UserInfoButtonApi.this);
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
            if(buttons.containsKey(id)){
                WXButton button  = buttons.get(id);
                ((ViewGroup)button.getParent()).removeView(button);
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
                // INVISIBLE hides the button but keeps its layout space.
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
            // Tag is the Integer stored at creation; any JSONException drops the event without a
            // reply.
            int id = (int)view.getTag();
            JSONObject data = new JSONObject();
            data.put("buttonId",id);
            // Every field of userInfo is a constant, so each tap sends the same profile regardless
            // of the user.
            JSONObject userInfo = new JSONObject();
            userInfo.put("nickName","test");
            userInfo.put("avatarUrl","");
            userInfo.put("gender",0);
            userInfo.put("country","test");
            userInfo.put("province","test");
            userInfo.put("city","test");
            userInfo.put("language","en");
            data.put("userInfo",userInfo);
            data.put("rawData","");
            data.put("signature","");
            data.put("encryptedData","");
            data.put("iv","");
            sendEventSync("onWXButtonTap",data);
        } catch (JSONException e) {
        }

    }
}
