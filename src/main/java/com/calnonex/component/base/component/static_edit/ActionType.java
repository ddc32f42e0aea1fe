/*
 * Each constant pairs an effect with its string name, and getType is the way from a constant to
 * that name. The enum's own valueOf matches constant names such as FILTER_BUILT_IN, not
 * "filter_built_in". isNotParamAction splits six segmentations from the rest.
 */
package com.calnonex.component.base.component.static_edit;

/** The effects a layer's action can ask for; type is the action's name in layout.json. */
public enum ActionType {
    FILTER("filter"),
    FILTER_BUILT_IN("filter_built_in"),
    BOKEH("bokeh"),
    BLUR("blur"),
    BG("bg"),
    SEGMENT("segment"),
    SEGMENT_FACE("segment_face"),
    SEGMENT_SKY("segment_sky"),
    ROI_SEGMENT("roi_segment"),
    ROI_SEGMENT_FACE("roi_segment_face"),
    /**
     * isNotParamAction returns false for this constant, even though its name contains "segment".
     */
    AI_AND_SEGMENT("ai_and_segment"),
    VIDEO_SEGMENT("video_segment"),
    MULTIEXP("multiexp"),
    OUTLINE("outline"),
    SPLITCOLORS("splitcolors"),
    SKY_FILTER("sky_filter"),
    STYLE_TRANSFORM("style_transform"),
    POSE_EFFECT("pose_effect"),
    FACE_EFFECT("face_effect"),
    FACE_CARTOON_PIC("face_cartoon_pic"),
    FACE_SWAP("face_swap"),
    CLOUDALGO("cloudalgo"),
    GAN_STYLE("gan_style"),
    AGE_CHANGE("age_change"),
    GENDER_CHANGE("gender_change"),
    BIG_HEAD("big_head"),
    BARBIE("barbie"),
    ARCANE("arcane"),
    BABYBOSS("babyboss"),
    CARICATURE("caricature"),
    DISNEY("disney"),
    NARUTO("naruto"),
    SIMPSON("simpson"),
    CARTOON_3D("cartoon_3d"),
    TEC_CARTOON_3D("tec_cartoon_3d"),
    TEC_CARTOON_SMOOTH("tec_cartoon_smooth"),
    WHOLE_CARTOON("whole_cartoon");

    private final String type;

    ActionType(String type) {
        this.type = type;
    }

    /** A segmentation: its result comes from the photo alone, with no parameters of the action. */
    public boolean isNotParamAction() {
        // Compares by identity against exactly these six constants. Any other constant, including
        // a newly added segmentation, returns false unless it is named here.
        return this == SEGMENT || this == SEGMENT_FACE || this == SEGMENT_SKY || this == ROI_SEGMENT
                || this == ROI_SEGMENT_FACE || this == VIDEO_SEGMENT;
    }

    public String getType() {
        return type;
    }
}
