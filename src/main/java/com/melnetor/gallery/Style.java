package com.melnetor.gallery;

/**
 * Gallery interaction modes; LayoutAdapter treats only SINGLE as normal mode.
 */
public enum Style {
    SINGLE,  // 单选
    EDIT,    // 进入编辑
    MULTI,   // 多选
    DEL,

}
