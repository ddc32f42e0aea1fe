package com.melnetor.gallery;

import com.melnetor.gallery.data.PhotoInfo;

import java.util.List;

/**
 * Lets the gallery screen ask its current style whether browsing, long press and edit mode are
 * allowed, and keep the list of photos in editing.
 */
public interface IStyleController {

    Style getStyle();

    /**
     * 获取编辑列表
     */
    List<PhotoInfo> getEditList();

    /**
     * 是否支持浏览模式 即点击预览大图
     * @return true 支持 false 不支持
     */
    boolean enableBrowse();

    /**
     * 是否支持长按操作图片
     * @return true 支持 false 不支持
     */
    boolean enableLongClick();


    /**
     * 动态改变GalleryActivity显示的状态
     */
    boolean changeMode();

    /**
     * 是否处于普通模式
     */
    boolean isNormalMode();

    /**
     * Adds, removes and checks membership in the list returned by getEditList.
     */
    void addIntoEditList(PhotoInfo info);

    void removeFromEditList(PhotoInfo info);

    boolean containsInEditList(PhotoInfo info);
}
