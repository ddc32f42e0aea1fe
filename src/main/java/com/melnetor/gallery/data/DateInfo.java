package com.melnetor.gallery.data;

/** The date row above a day's photos in the gallery list. */
public class DateInfo extends PhotoInfo {

    public DateInfo(long dateAdded) {
        this.date_added = dateAdded;
    }

    @Override
    public int getType() {
        return Type.TYPE_DATE;
    }
}
