/*
 * Base for one item type in a mixed gallery grid; subclasses supply the view type, adapter
 * position, PhotoInfo and matching view holder.
 */
package com.melnetor.gallery.version2;

import android.app.Activity;
import android.view.ViewGroup;

import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.gallery.viewholder.BaseViewHolder;

public abstract class AbstractTypeItem {

    public abstract int getViewType();

    /**
     * By default the item spans 3 grid cells; subclasses may override this.
     */
    public int getSpanSize() {
        return 3;
    }

    public abstract PhotoInfo createPhotoInfo();

    public abstract BaseViewHolder createViewHolder(Activity activity, ViewGroup parent, int viewType);

    public abstract int getPosition();
}
