/*
 * Callback receiving the long-pressed view and its data index, from BaseRecyclerAdapter.
 */
package com.cydelor.common.adapter;

import android.view.View;

public interface OnItemLongClickListener {
    void onItemLongClick(View view, int position);
}
