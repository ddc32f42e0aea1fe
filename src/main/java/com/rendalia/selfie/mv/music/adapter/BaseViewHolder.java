/*
 * Holds one row view and caches child lookups by id in a SparseArray, so findView calls
 * findViewById only until an id resolves to a view. The result is an unchecked cast, so callers
 * must ask for the view's real class.
 */
package com.rendalia.selfie.mv.music.adapter;

import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends  RecyclerView.ViewHolder {

    //region 变量声明

    private final SparseArray<View> views = new SparseArray();
    public View rootView;
    //endregion

    //region 公共函数

    public BaseViewHolder(View itemView) {
        super(itemView);
        rootView = itemView;
    }

    public <T extends View> T findView(int id) {
        View v = views.get(id);
        if (v == null) {
            v = rootView.findViewById(id);
            views.put(id, v);
        }
        return (T) v;
    }
    //endregion
}
