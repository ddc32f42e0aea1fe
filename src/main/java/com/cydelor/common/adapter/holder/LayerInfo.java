package com.cydelor.common.adapter.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** A list row's holder that binds its views and its data item. */
public abstract class LayerInfo extends RecyclerView.ViewHolder {

    public LayerInfo(View itemView) {
        super(itemView);
    }

    public abstract void bindView(int selectPosition);

    public abstract void bindData(int viewType, Object data, int selectPosition);
}
