/*
 * Names the component kinds, each tied through value to a fully qualified class name string,
 * mostly of the form package.XxxApplication, while several kinds carry an empty string instead.
 * Nothing in the enum loads or checks these classes, so a misspelled name only fails in whatever
 * code resolves it.
 */
package com.calnonex.component.base

enum class EnumComponentType(val value: String) {
    STATIC_EDIT("com.calnonex.component.staticedit.StaticEditApplication"),
    BLUR("com.calnonex.component.blur.BlurApplication"),
    FILER("com.calnonex.filter.component.FilterApplication"),
    STROKE("com.calnonex.component.stroke.StrokeApplication"),
    TEXT("com.calnonex.text.component.DynamicTextApplication"),
    STICKER("com.calnonex.sticker.component.StickerApplication"),
    SEGMENT("com.calnonex.component.segment.SegmentApplication"),
    BACKGROUND(""),
    MUSIC("com.calnonex.music.component.MusicApplication"),
    SAVE_PREVIEW("com.calnonex.player.component.PlayerApplication"),
    TRANSFORM("com.calnonex.transform.component.TransformApplication"),
    TEST("com.calnonex.component.test.TestComponentApplication"),
    MAKEUP("com.calnonex.makeup.component.MakeupApplication"),
    BEAUTY("com.calnonex.beauty.component.BeautyApplication"),
    MULTIEXP("com.calnonex.multiexp.component.MultiexpApplication"),
    RES("com.calnonex.res.component.ResApplication"),
    SPLITCOLORS("com.lanrovo.splitcolorscomponent.SplitColorsApplication"),
    INPAINT("com.lanrovo.inpaint.InpaintApplication"),
    RETRO("com.lanrovo.retro.RetroApplication"),
    SKETCH("com.lanrovo.sketch.SketchApplication"),
    NEON("com.lanrovo.neon.NeonApplication"),
    CARTOON3D(""),
    GENDERCHANGE(""),
    AGECHANGE(""),
    DISPERSION("com.lanrovo.dispersion.DispersionApplication"),
    SEGMENT_SKY(""),
    FACE_CARTOON_PIC(""),
    BARBIE(""),
    VIDEO_SEGMENT(""),
    SEGMENT_FACE(""),
    BIG_HEAD("")
}
