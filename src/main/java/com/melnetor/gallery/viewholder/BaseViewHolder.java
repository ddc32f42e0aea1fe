/*
 * Base for the gallery holders: wraps an item view as a LayerInfo, keeps the hosting Activity for
 * subclasses, and offers a lazily created string-keyed map for attaching values to a holder.
 */
package com.melnetor.gallery.viewholder;

import android.app.Activity;
import android.view.View;

import com.melnetor.gallery.data.PhotoInfo;
import com.cydelor.common.adapter.holder.LayerInfo;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseViewHolder extends LayerInfo {
    public abstract void onBindViewHolder(PhotoInfo data, int position);
    private Map<String, Object> mMapDatas = null;
    protected Activity mActivity = null;

    public BaseViewHolder(View itemView, Activity activity) {
        super(itemView);
        mActivity = activity;
    }

    /**
     * Creates the map on first use, so holders that never store anything allocate nothing; putData
     * and getData both call it first, so getData on a fresh holder returns null.
     */
    private void ensureMapData(){
        if (mMapDatas == null) {
            mMapDatas = new HashMap<>();
        }
    }
    public Object putData(String key, Object data){
        ensureMapData();
        // Returns the value previously stored under this key, or null if there was none.
        return mMapDatas.put(key, data);
    }
    public Object getData(String key){
        ensureMapData();
        return mMapDatas.get(key);
    }

    @Override
    public void bindView(int selectPosition) {

    }

    @Override
    public void bindData(int viewType, Object data, int selectPosition) {

    }
}
