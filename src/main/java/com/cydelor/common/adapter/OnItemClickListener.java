/*
 * Callback receiving the clicked view and its data index from BaseRecyclerAdapter.
 */
package com.cydelor.common.adapter;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
