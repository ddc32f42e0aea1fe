/*
 * String keys for Intent extras that carry camera and effect settings to the pre-edit screen, plus
 * a caller id and request codes.
 */
package com.melnetor.gallery;

public class PreEditConstant {
    public static final int CALLER_PREDITOR_ACTIVITY = 0x0002;

    /**
     * Several key strings, this one among them, differ from their constant names, so senders and
     * readers should both go through the constant.
     */
    public static final String INTENT_EXTRA_START_MODE = "camera_start_from_what_intent";
    public static final String INTENT_EXTRA_SETTING_OPENEFFECT = "settingact_openeffect";

    public static final String INTENT_EXTRA_CAMID = "cameraId";
    public static final String INTENT_EXTRA_STRENGTH = "strength";
    public static final String INTENT_EXTRA_BEAUTY = "beauty";
    public static final String INTENT_EXTRA_FILTER = "filter";
    public static final String INTENT_EXTRA_FILTER_DEGREE = "filterDegree";
    public static final String INTENT_EXTRA_VIGNETTE = "vignette";
    public static final String INTENT_EXTRA_PARTICLES = "particles";
    public static final String INTENT_EXTRA_BRIGHTNESS = "brightness";
    public static final String INTENT_EXTRA_BLUR = "blur";
    public static final String INTENT_EXTRA_ASPECT = "aspect";
    public static final String INTENT_EXTRA_TOP_OFFSET = "height_top_offset";
    public static final String INTENT_EXTRA_FACERECT = "faceRect";
    public static final String INTENT_EXTRA_DEVROTATE = "deviceRotation";
    public static final String INTENT_EXTRA_MIRROR = "mirror";

    /**
     * The three request codes are distinct (1, 0 and 111), so a result can be told apart by its
     * code alone.
     */
    public static final int REQUEST_CODE_EDIT = 0x0001;
    public static final int REQUEST_CODE_SHARE = 0x0000;
    public static final int REQUEST_CODE_FILTER_MANAGE = 0x006F;
}
