/*
 * Builds a holder for a view type by asking the first type item in the property's list whose view
 * type matches; it returns null when property is null or no item matches.
 */
package com.melnetor.gallery.viewholder;

import android.app.Activity;
import android.view.ViewGroup;

import com.melnetor.gallery.Property;
import com.melnetor.gallery.version2.AbstractTypeItem;

public class ViewHolderBuilder {
    public static BaseViewHolder builder(Property property, Activity activity, ViewGroup parent, int viewType) {
        BaseViewHolder holder = null;
        if (null != property) {
            for (AbstractTypeItem item : property.iTypeItemList) {
                if (item.getViewType() == viewType) {
                    holder = item.createViewHolder(activity, parent, viewType);
                    break;
                }
            }
        }
        return holder;
    }
}
