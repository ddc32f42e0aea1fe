/*
 * Callback for an item click, carrying the clicked view, its position and its data object.
 */
package com.melnetor.base;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position, Object data);
}
