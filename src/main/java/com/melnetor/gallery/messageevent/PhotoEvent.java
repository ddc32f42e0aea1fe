package com.melnetor.gallery.messageevent;

import android.net.Uri;

import com.melnetor.gallery.Style;
import com.melnetor.gallery.data.PhotoInfo;

import java.io.File;

/** A photo picked in the gallery, with how it was picked (single, multi, edit, delete). */
public class PhotoEvent {
    private final Style style;
    private final PhotoInfo photoInfo;

    public PhotoEvent(Style style, PhotoInfo photoInfo) {
        this.style = style;
        this.photoInfo = photoInfo;
    }

    public Style getStyle() {
        return style;
    }

    public PhotoInfo getPhotoInfo() {
        return photoInfo;
    }

    /** The photo's content uri, or a file uri of its path when it has none. */
    public Uri getUri() {
        if (photoInfo.uri != null) {
            return photoInfo.uri;
        }
        return photoInfo._data == null ? null : Uri.fromFile(new File(photoInfo._data));
    }
}
