/*
 * Parses a resource-list reply. load is called from the constructor and again from each getter; it
 * checks rc, maps the "shoplist" array to ResourcePackage objects with Gson and records their
 * count. The error branch returns before mIsLoaded is set, so on an error reply every getter call
 * parses the JSON and logs the message again.
 */
package com.cydelor.advanceditor.editbase.shop.server.response;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydelor.advanceditor.editbase.shop.model.ResourcePackage;
import com.cydelor.advanceditor.editbase.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResListsResponse extends Response {
    private String TAG = "ResListsResponse";

    private List<ResourcePackage> mShopResources = new ArrayList<>();

    /**
     * Equals the size of mShopResources after a successful parse, and stays 0 after an error code
     * or exception.
     */
    private int totalCount = 0;

    public ResListsResponse(String status) {
        super(status);
        load();
    }

    @Override
    protected void load() {
        if(mIsLoaded){
            return;
        }

        try{
            JSONObject object = new JSONObject(mJson);
            mRc = object.getInt("rc");
            if(mRc != 0){
                mMsg = object.getString("message");
                LogUtil.logError(TAG, mMsg);
                return;
            }
            mShopResources.clear();
            JSONArray resources = object.getJSONArray("shoplist");
            Log.v("JSONArray array", resources.toString());
            Log.v(TAG, resources.toString());
            Gson mGson = new Gson();
            mShopResources = mGson.fromJson(resources.toString(), new TypeToken<List<ResourcePackage>>(){}.getType());
            Log.v("ResListsResponse",mShopResources.toString());

        }catch (Exception e){
            e.printStackTrace();
        }

        // Protects the size call in case Gson produced null; totalCount then keeps 0.
        if (mShopResources != null) {
            totalCount = mShopResources.size();
        }

        mIsLoaded = true;
    }

    public List<ResourcePackage> getShopResourceList(){
        // Costs only a flag check once a successful parse has set mIsLoaded.
        load();
        return mShopResources;
    }

    public int getTotalCount(){
        load();
        return totalCount;
    }
}
