/*
 * Parses a reply for a single resource package. load runs from the constructor and checks rc; on
 * rc 0 it maps the whole top-level object, rc included, onto one ResourcePackage with Gson.
 */
package com.cydelor.advanceditor.editbase.shop.server.response;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydelor.advanceditor.editbase.shop.model.ResourcePackage;
import com.cydelor.advanceditor.editbase.util.LogUtil;

import org.json.JSONObject;

public class ResDetailsResponse extends Response {
    private String TAG = "ResDetailsResponse";
    private ResourcePackage mShopResource = null;

    public ResDetailsResponse(String status) {
        super(status);
        load();
    }

    @Override
    protected void load() {
        if(mIsLoaded){
            return;
        }

        try {
            JSONObject object = new JSONObject(mJson);
            mRc = object.getInt("rc");
            // On an error code, mShopResource stays null and the server message is kept in the
            // inherited mMsg.
            if(mRc != 0){
                mMsg = object.getString("message");
                LogUtil.logError(TAG, mMsg);
                return;
            }
            Gson mGson = new Gson();
            mShopResource = mGson.fromJson(object.toString(), new TypeToken<ResourcePackage>(){}.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }

        mIsLoaded = true;
    }

    /**
     * Returns null when the reply carried an error code or failed to parse.
     */
    public ResourcePackage getShopResource() {
        return mShopResource;
    }
}
