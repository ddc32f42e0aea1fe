package com.melnetor.gallery.messageevent;

import java.util.List;

/**
 * Pictures to delete, by path, chosen in the gallery list; or, from the photo browser, the news
 * that it already deleted one.
 */
public class DeleteImageEvent {
    private String[] delStringArray;
    private boolean browseActDeleteImg;

    public DeleteImageEvent() {
    }

    public DeleteImageEvent(List<String> paths) {
        delStringArray = paths.toArray(new String[0]);
    }

    public String[] getDelStringArray() {
        return delStringArray;
    }

    public void setBrowseActDeleteImg(boolean browseActDeleteImg) {
        this.browseActDeleteImg = browseActDeleteImg;
    }
}
