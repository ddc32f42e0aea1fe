/*
 * Configuration carried by the gallery: selection type flags, media masks, string keys for
 * buttons, multi-select limits, feature switches, a result listener, Action entries keyed by
 * string, type items and a ViewBinder of layout and view ids. A ViewBinder comes from build()
 * through a private constructor, and each add call stores its ids and returns the same instance
 * for chaining. clone copies every instance field into a new Property, and copies the action map
 * and item list into that copy's own collections.
 */
package com.melnetor.gallery;

import android.view.View;

import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.gallery.version2.AbstractTypeItem;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Property
{
    /**
     * Single-bit flags (1, 2 and 4), so they can be OR-ed together and tested with a bitwise AND.
     */
    public static final int TYPE_GALLERY_OPTION_SINGLE = 1 << 0;
    public static final int TYPE_GALLERY_OPTION_MULTI = 1 << 1;
    public static final int TYPE_GALLERY_OPTION_MULTIBTM = 1 << 2;

    /**
     * The media masks use separate hex digits: 0x0001 for photos and 0x0010 for videos. ALL is
     * their OR, 0x0011, and NONE sets neither bit.
     */
    public static final int NONE = 0x0000;          //无
    public static final int ONLY_PHOTO = 0x0001;          //显示图片
    public static final int ONLY_VIDEOS = 0x0010;          //显示视频
    public static final int ALL = ONLY_PHOTO | ONLY_VIDEOS; //显示所有

    public static final String GALLERY_BACKICON = "gallerybackicon";             //按钮
    public static final String GALLERY_FOLDERICON = "galleryfoldericon";
    public static final String GALLERY_CAMERABTN = "gallerycamerabtn";
    public static final String GALLERY_DELETEBTN = "gallerydeletebtn";
    public static final String GALLERY_CUTOUT = "gallerycutout";
    public static final String BROWSE_DELETEBTN = "browsedeletebtn";
    public static final String BROWSE_SHAREBTN = "browsesharebtn";
    public static final String BROWSE_CONFIRMBTN = "browseconfirmbtn";
    public static final String BROWSE_EXTRABTN = "browseextrabtn";

    public static final String KEY = "uniquekey";

    public int type;
    public int multiLimitChooseNumber;
    public int multiMaxChooseNumber = Integer.MAX_VALUE;
    public boolean multiPlaceholder = false;
    public int multiLimitChooseTime= Integer.MAX_VALUE;

    public boolean enableAd;
    /**
     * enableBrowse is the only switch that starts true; all the other switches start false.
     */
    public boolean enableBrowse = true;
    public boolean enableCamera;
    public boolean enablePreset;
    public boolean enableShare;
    public boolean enableExtern;
    public boolean enableCutout;
    public boolean multiChoice;

    public OnResultListener listener = null;
    /**
     * Each instance creates its own map and list. Because clone copies entries into the copy's
     * collections, adding or removing entries on a copy leaves the source unchanged, while the
     * Action and item objects themselves stay shared.
     */
    public Map<String, Action> mapActions = new HashMap<>();
    public List<AbstractTypeItem> iTypeItemList = new ArrayList<>();

    public ViewBinder viewBinder = null;

    /**
     * Source-retention annotation with no members, so it is dropped at compile time; TYPEACTION
     * below is the same.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface MediaMode {}

    /**
     * Holds a root view and layout or view resource ids. Every id starts at 0, so a section whose
     * add method is never called keeps 0 for its ids.
     */
    public static class ViewBinder
    {
        public View rootLayout = null;
        public int headerLayoutId = 0;
        public int topLayoutId = 0;
        public int ivBackId = 0;
        public int tvTitleId = 0;
        public int ivFolderId = 0;
        public int ivAdBoxId = 0;

        public int galleryParentLayoutId = 0;

        public int tvMultiSelectHintId = 0;
        public int multiConfirmId = 0;
        public int tvMultiNumber = 0;

        public int gallerydelParentLayoutId = 0;

        public int browseLayoutId = 0;
        public int browse_position_tvId = 0;
        public int borwse_content_contianerId = 0;
        public int browse_btns_extraBtnId = 0;
        public int browse_single_deletebtnId = 0;
        public int browse_single_sharebtnId = 0;
        public int browse_single_confirmbtnId = 0;
        public int browse_multi_confirmbtnId = 0;

        /**
         * Private, so instances can only come from build().
         */
        private ViewBinder()
        {

        }

        public static ViewBinder build()
        {
            return new ViewBinder();
        }

        public ViewBinder addRoot(View rootLayout) //根layout
        {
            this.rootLayout = rootLayout;
            return this;
        }

        public ViewBinder addGalleryHeaderLayout(int headerLayoutId) //顶部header
        {
            this.headerLayoutId = headerLayoutId;
            return this;
        }

        public ViewBinder addTopLayout(int topLayoutId, int ivBackId, int tvTitleId, int ivFolderId, int ivAdBoxId) //顶部header
        {
            this.topLayoutId = topLayoutId;
            this.ivBackId = ivBackId;
            this.tvTitleId = tvTitleId;
            this.ivFolderId = ivFolderId;
            this.ivAdBoxId = ivAdBoxId;
            return this;
        }

        public ViewBinder addGalleryPhotoLayout(int galleryParentLayoutId) //正文
        {
            this.galleryParentLayoutId = galleryParentLayoutId;
            return this;
        }

        public ViewBinder addGalleryExtraMultiLayout(int gallerydelParentLayoutId, int tvMultiSelectHintId, int tvMultiNumber, int multiConfirmId) //正文
        {
            this.gallerydelParentLayoutId = gallerydelParentLayoutId;
            this.multiConfirmId = multiConfirmId;
            this.tvMultiSelectHintId = tvMultiSelectHintId;
            this.tvMultiNumber = tvMultiNumber;
            return this;
        }

        /**
         * addSingleBrowseLayout and addMultiBrowseLayout write the same layout, container,
         * position and extra-button fields, so whichever runs last decides them. Their parameter
         * order differs: the single form takes the extra-button id before the position id, and the
         * multi form takes position first.
         */
        public ViewBinder addSingleBrowseLayout(int browseLayoutId, int borwse_content_contianerId, int browse_btns_extraBtnId, int browse_position_tvId, int browse_single_deletebtnId, int browse_single_sharebtnId, int browse_single_confirmbtnId)
        {
            this.browseLayoutId = browseLayoutId;
            this.borwse_content_contianerId = borwse_content_contianerId;
            this.browse_position_tvId = browse_position_tvId;
            this.browse_btns_extraBtnId = browse_btns_extraBtnId;
            this.browse_single_deletebtnId = browse_single_deletebtnId;
            this.browse_single_sharebtnId = browse_single_sharebtnId;
            this.browse_single_confirmbtnId = browse_single_confirmbtnId;
            return this;
        }

        public ViewBinder addMultiBrowseLayout(int browseLayoutId, int borwse_content_contianerId, int browse_position_tvId, int browse_btns_extraBtnId, int browse_multi_confirmbtnId)
        {
            this.browseLayoutId = browseLayoutId;
            this.browse_position_tvId = browse_position_tvId;
            this.borwse_content_contianerId = borwse_content_contianerId;
            this.browse_btns_extraBtnId = browse_btns_extraBtnId;
            this.browse_multi_confirmbtnId = browse_multi_confirmbtnId;
            return this;
        }
    }

    /**
     * Pairs a resource id, 0 unless given, with an OnResultListener<PhotoInfo>, null unless given.
     * The three constructors cover the id alone, the listener alone, or both.
     */
    public static class Action
    {
        public OnResultListener<PhotoInfo> runnable = null; //执行
        public int resId = 0;                                  //资源id

        public Action(int res)
        {
            resId = res;
        }

        public Action(OnResultListener<PhotoInfo> run)
        {
            runnable = run;
        }

        public Action(int res, OnResultListener<PhotoInfo> run)
        {
            resId = res;
            runnable = run;
        }
    }


    @Retention(RetentionPolicy.SOURCE)
    public @interface TYPEACTION {}

    //复制属性，监听器和viewBinder共用同一对象
    @Override
    public Property clone() {
        // A new Property is filled field by field, covering every instance field of this class, so
        // any field added to Property must also be copied here or copies will hold its default
        // value.
        Property property = new Property();

        property.enableAd = enableAd;
        property.enableBrowse = enableBrowse;
        property.multiPlaceholder = multiPlaceholder;
        property.enableCamera = enableCamera;
        property.enablePreset = enablePreset;
        property.enableShare = enableShare;
        property.enableExtern = enableExtern;
        property.enableCutout = enableCutout;
        property.multiChoice = multiChoice;

        property.listener = listener;
        property.type = type;
        property.multiLimitChooseNumber = multiLimitChooseNumber;
        property.multiMaxChooseNumber = multiMaxChooseNumber;
        property.multiLimitChooseTime = multiLimitChooseTime;

        // putAll copies the entries into the new map, so keys added later to either map do not
        // reach the other.
        property.mapActions.putAll(mapActions);

        //viewBinder不做改变
        property.viewBinder = viewBinder;
        // Copies the list entries, so the copy's list can grow or shrink on its own while the
        // items stay shared.
        property.iTypeItemList.addAll(iTypeItemList);
        return property;
    }
}
