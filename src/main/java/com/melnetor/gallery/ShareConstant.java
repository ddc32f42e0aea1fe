/*
 * Constants shared between the share screen and the screens that open it: Intent extra keys and
 * marker strings naming the calling activity, return-type codes, request codes, caller ids and
 * destination type codes.
 */
package com.melnetor.gallery;

public class ShareConstant {
    public static final String KEY_SHARE_IMAGE_PATH = "shareImagePath";

    public static final String KEY_CALL_ACTIVITY = "shareActivityCallFrom";
    public static final String KEY_FROM_ACTIVITY = "share_from_activity";
    public static final String KEY_CAMERA_ACTIVITY = "cameratoshare";
    public static final String KEY_GALLERY_ACTIVITY = "shareActivityCallFromGallery";
    public static final String KEY_BROWSE_ACTIVITY = "shareActivityCallFromBrowse";
    public static final String KEY_BROWSEIMAGE_ACTIVITY = "shareActivityCallFromBrowseimage";
    public static final String KEY_COLLAGE_ACTIVITY = "shareActivityCallFromCollage";

    public final static String KEY_RETURN_TYPE = "shareActivityReturnType";
    //returntype
    public final static int RETURN_TYPE_NONE = 0;
    public final static int RETURN_TYPE_HOME = 1;
    public final static int RETURN_TYPE_CAMERA = 2;
    public final static int RETURN_TYPE_OPEN_STICKER = 3;
    public final static int RETURN_TYPE_OPEN_COLLAGE = 4;
    public final static int RETURN_TYPE_NEW_FILTER_SHOP = 5;
    public final static int RETURN_TYPE_COLLAGE = 6;
    /**
     * RETURN_TYPE_FIRST jumps to 8, so no return type here uses 7.
     */
    public final static int RETURN_TYPE_FIRST = 8;

    /**
     * The request codes 233, 11, 23 and 4931 differ from one another.
     */
    public static final int REQUEST_CODE = 233;
    /**
     * The FROM_ ids form a chain, each one more than the last: editor 0, camera 1, gallery 2,
     * collage 3, browse 4, browse image 5, makeup 6. Inserting a value into the chain shifts every
     * id after it.
     */
    public static final int FROM_EDITOR_ACTIVITY = 0;
    public static final int FROM_CAMERA_ACTIVITY = FROM_EDITOR_ACTIVITY + 1;

    public static final int REQUEST_GALLER = 11;

    public static final int START_EDITORACTIVITY = 23;

    public static final int FROM_GALLERY_ACTIVITY = FROM_CAMERA_ACTIVITY + 1;
    public static final int FROM_COLLAGE_ACTIVITY = FROM_GALLERY_ACTIVITY + 1;
    public static final int FROM_BROWSE_ACTIVITY = FROM_COLLAGE_ACTIVITY + 1;
    public static final int FROM_BROWSEIMAGE_ACTIVITY = FROM_BROWSE_ACTIVITY + 1;
    public static final int FROM_MAKEUP_ACTIVITY = FROM_BROWSEIMAGE_ACTIVITY + 1;

    public static final int NEW_FUNC_REQUEST_CODE = 4931;

    public static final int SHARE_ITEM_COUNT = 0;

    public final static String KEY_JUMP_TO_STICKER = "shareActivityJumpToSticker";

    /**
     * TO_EMPTY_TYPE, at -1, lies outside the destination codes, which cover 12 through 18 with
     * each value used once; 17 and 18 are listed out of order.
     */
    public static final int TO_EMPTY_TYPE = -1;
    //类型
    public static final int TO_EDITORACTIVITY = 12;
    public static final int TO_GALLERACTIVITY = 13;
    public static final int TO_COLLAGEACTIVITY = 14;
    public static final int TO_MAIN = 15;
    public static final int TO_EVENTACTIVITY = 16;
    public static final int TO_BEAUTYCONTEST_POST = 18;
    public static final int TO_MAKEUP = 17;
}
