/*
 * Constants for launching the pre-edit screen: request codes for its edit, share and filter-manage
 * results, a caller id, and the intent extra keys that carry camera state (face rectangle, top
 * offset, rotation, camera id) and effect settings such as beauty, filter, blur and vignette.
 */
package com.melnetor.config;

public class PreEditConstant {
    public static final int    CALLER_PREDITOR_ACTIVITY           = 2;

    /**
     * REQUEST_CODE_SHARE is 0 and REQUEST_CODE_EDIT is 1, so callers tell these two results apart
     * only by value.
     */
    public static final int       REQUEST_CODE_EDIT                       = 1;
    public static final int       REQUEST_CODE_SHARE                 = 0;
    public static final int       REQUEST_CODE_FILTER_MANAGE         = 0x0000006f;
    //effect start mode
    public static final String INTENT_EXTRA_START_MODE               = "camera_start_from_what_intent";
    public static final String INTENT_EXTRA_FACERECT                 = "faceRect";
    public static final String INTENT_EXTRA_TOP_OFFSET               = "height_top_offset";
    public static final String INTENT_EXTRA_DEVROTATE                = "deviceRotation";
    public static final String INTENT_EXTRA_CAMID                    = "cameraId";

    /**
     * These keys are plain strings that sender and receiver must both use, so changing one value
     * breaks the hand-off on the other side.
     */
    public static final String INTENT_EXTRA_BEAUTY                   = "beauty";
    public static final String INTENT_EXTRA_FILTER                   = "filter";
    public static final String INTENT_EXTRA_FILTER_DEGREE            = "filterDegree";
    public static final String INTENT_EXTRA_BRIGHTNESS               = "brightness";
    public static final String INTENT_EXTRA_BLUR                     = "blur";
    public static final String INTENT_EXTRA_STRENGTH                 = "strength";
    public static final String INTENT_EXTRA_PARTICLES                = "particles";
    public static final String INTENT_EXTRA_VIGNETTE                 = "vignette";

    public static final String INTENT_EXTRA_MIRROR                   = "mirror";
    public static final String INTENT_EXTRA_ASPECT                   = "aspect";
    public static final String INTENT_EXTRA_SETTING_OPENEFFECT       = "settingact_openeffect";
}
