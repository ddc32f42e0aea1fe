package com.cydelor.advanceditor.editbase.shop.server;

import android.content.Context;

import com.cydelor.advanceditor.editbase.shop.server.response.ThumbMapResponse;
import com.cydelor.advanceditor.editbase.util.NetworkUtil;
import com.google.gson.Gson;

/**
 * Client of the shop server's thumbnail lists, on the server ShopApi talks to.
 */
public class ShopResourceServer {
    private final Context context;

    public ShopResourceServer(Context context) {
        this.context = context;
    }

    /** The thumbnail URL list of a resource id; a reply that can't be had or read is not successful. */
    public ThumbMapResponse fetchThumbMap(int id) {
        String url = com.cydelor.advanceditor.editbase.shop.ShopApi.getInstance().getBaseUrl()
                + "sweet/ncrnau/shop/thumb?id=" + id;
        String json = NetworkUtil.request(context, url, null, null);
        ThumbMapResponse response = null;
        try {
            response = json == null ? null : new Gson().fromJson(json, ThumbMapResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response != null ? response : new ThumbMapResponse();
    }
}
