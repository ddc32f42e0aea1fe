package com.melnetor.gallery.messageevent;

import com.melnetor.gallery.data.PhotoInfo;

/** A photo to open full screen in the browser. */
public class BrowseEvent {
    private final PhotoInfo photoInfo;

    public BrowseEvent(PhotoInfo photoInfo) {
        this.photoInfo = photoInfo;
    }

    public PhotoInfo getPhotoInfo() {
        return photoInfo;
    }
}
