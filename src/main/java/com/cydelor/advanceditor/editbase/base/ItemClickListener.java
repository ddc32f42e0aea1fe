/*
 * Click listener for list items, passing the view, position and typed item.
 */
package com.cydelor.advanceditor.editbase.base;

import android.view.View;

public interface ItemClickListener<T> {

    void onItemClick(View view, int position, T data);
}
