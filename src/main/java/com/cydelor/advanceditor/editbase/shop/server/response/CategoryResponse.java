/*
 * Parses a category-list reply into ShopCategory objects. The constructor passes the status to the
 * inherited Response and calls load at once. load reads the inherited JSON text, records rc, and
 * on success maps the "item" array with Gson.
 */
package com.cydelor.advanceditor.editbase.shop.server.response;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydelor.advanceditor.editbase.shop.model.ShopCategory;
import com.cydelor.advanceditor.editbase.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryResponse extends Response {
    private String TAG = "CategoryResponse";

    private List<ShopCategory> mShopCategorys = new ArrayList<>();

    public CategoryResponse(String status) {
        super(status);
        load();
    }

    @Override
    protected void load() {
        // Parsing runs only once, but the rc != 0 branch returns before mIsLoaded is set, so a
        // later load call would parse again.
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
            // If "item" is missing, getJSONArray throws and the cleared list stays empty;
            // otherwise Gson replaces it with a new list.
            mShopCategorys.clear();
            JSONArray categorys = object.getJSONArray("item");

            Gson mGson = new Gson();
            mShopCategorys = mGson.fromJson(categorys.toString(), new TypeToken<List<ShopCategory>>(){}.getType());

        }catch (Exception e){
            e.printStackTrace();
        }

        // Reached after success and after a caught exception alike, so a malformed reply is not
        // parsed twice.
        mIsLoaded = true;
    }

    public List<ShopCategory> getShopCategorys() {
        return mShopCategorys;
    }
}
