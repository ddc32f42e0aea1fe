/*
 * Base for RecyclerView adapters whose subclasses fill the shared items list and bind rows. A null
 * list counts as zero items, so the adapter can be attached before any data is set.
 */
package com.rendalia.selfie.mv.music.adapter;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class BaseListAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    protected List<T> items = null;
    //region 变量声明
    protected Context context;
    //endregion

    //region 公共函数
    public BaseListAdapter(Context ctx) {
        context = ctx;
    }
    //endregion

    //region 函数声明
    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
    //endregion
}
