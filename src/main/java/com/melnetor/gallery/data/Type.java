/*
 * Integer tags for the kinds of gallery entries; each tag is a distinct power of two.
 */
package com.melnetor.gallery.data;

public class Type {
    public static final int TYPE_PHOTO = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_DATE = 4;
    public static final int TYPE_CAMERA = 8;
    public static final int TYPE_AD = 16;

    /**
     * True for every tag except TYPE_AD; any other number, including 0, gives false.
     */
    public static boolean isTypicalType(int type) {
        return TYPE_PHOTO == type || TYPE_VIDEO == type || TYPE_DATE == type || TYPE_CAMERA == type;
    }
}
