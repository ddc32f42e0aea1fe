/*
 * Untyped item click listener passing the view, position and an Object item.
 */
package com.cydelor.advanceditor.editbase.base;

import android.view.View;

public interface SimpleItemClickListener {

    void onItemClick(View view, int position, Object data);
}
