package com.melnetor.gallery;

import android.app.Activity;
import android.view.ViewGroup;

import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.gallery.data.Type;
import com.melnetor.gallery.version2.AbstractTypeItem;
import com.melnetor.gallery.viewholder.BaseViewHolder;

/**
 * A preset sample picture of the template picker: a photo of the grid (the adapter puts the presets
 * before the album's photos and marks them with the preset icon), read from its file.
 */
public class PresetTypeItem extends AbstractTypeItem {

    private final String mPath;

    public PresetTypeItem(String path) {
        mPath = path;
    }

    @Override
    public int getViewType() {
        return Type.TYPE_PHOTO;
    }

    @Override
    public int getSpanSize() {
        return 1;
    }

    @Override
    public PhotoInfo createPhotoInfo() {
        return PhotoInfo.build().setData(mPath);
    }

    @Override
    public BaseViewHolder createViewHolder(Activity activity, ViewGroup parent, int viewType) {
        // a photo: the adapter's own photo holder shows it
        return null;
    }

    @Override
    public int getPosition() {
        return 0;
    }
}
