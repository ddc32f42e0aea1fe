/*
 * Collects event names, parameter keys and parameter values for usage statistics, plus two helpers
 * and one mutable static field. The helpers turn a numeric resource category into a readable value
 * string. They read the VALUE_RESOURCE_ constants declared further down, which works regardless of
 * declaration order because those are compile-time constants.
 */
package com.melnetor.onevent;

public class OnEvent_2_61 extends OnEventBase{
    public static final String EVENT_KEY_SHAREPAGE_BACKBTN_CLICK = "sharepage_backbtn_click";
    public static final String EVENT_KEY_GALLERYPAGE_ITEM_CLICK = "gallery_item_click";
    /**
     * Same "type" text as KEY_SUB_TYPE, so in one HashMap the two keys would overwrite each other.
     */
    public static final String KEY_GALLERY_ITEM_CLICKTYPE = "type";
    public static final String VALUE_GALLERY_ITEM_CLICKTYPE_IMAGE = "image";
    public static final String VALUE_GALLERY_ITEM_CLICKTYPE_EXPAND = "expand";
    
    public static final String EVENT_KEY_BROWSEPAGE_PV = "gallery_item_imagebrowse_onresume";
    public static final String EVENT_KEY_EDITPAGE_STAMPCATE_CLICK = "editpage_stickcateex_click";
    public static final String KEY_STICKCATE_ID = "stickcate_id";
    
    public static final String EVENT_KEY_EDITPAGE_COLLAGEEX_CLICK = "editpage_colllageex_click";
    public static final String KEY_COLLAGENAME_NAME = "collage_name";
    
    public static final String EVENT_KEY_SHOPPAGE_COLLAGEEX_TAB = "shop_collageex_tab";

    public static final String EVENT_KEY_SHOPPAGE_DETAILPV = "shop_detail_onresume";
    public static final String KEY_RESOURCE_CATEGORY = "category";
    /**
     * Maps the four known codes 4, 7, 16 and 9 to their names and falls back to the decimal text
     * of any other code, so it never returns null. For example, 7 gives "sticker", 16 gives
     * "photoboothv2", 5 gives "5" and -1 gives "-1".
     */
    public static String getCategoryString(int category){
    	switch (category){
        	case 4:
        		return VALUE_RESOURCE_FILTER;
        	case 7:
        		return VALUE_RESOURCE_STAMP;
        	case 16:
        		return VALUE_RESOURCE_MAKEUP;
        	case 9:
        		return VALUE_RESOURCE_COLLAGEEX;
        	default:
        		return String.valueOf(category);
    	}
    }
    
    /**
     * Uses the same four codes and the same fallback as getCategoryString, so an id of 9 yields
     * "collageex" and 12 yields "12". Changing one mapping without the other makes the two helpers
     * disagree.
     */
    public static String getCategoryStringById(int id){
    	switch (id){
        	case 4:
        		return VALUE_RESOURCE_FILTER;
        	case 7:
        		return VALUE_RESOURCE_STAMP;
        	case 16:
        		return VALUE_RESOURCE_MAKEUP;
        	case 9:
        		return VALUE_RESOURCE_COLLAGEEX;
        	default:
        		return String.valueOf(id);
    	}
    }
    
    
    public static final String VALUE_RESOURCE_FILTER = "filter";
    public static final String VALUE_RESOURCE_STAMP = "sticker";
    public static final String VALUE_RESOURCE_MAKEUP = "photoboothv2";
    public static final String VALUE_RESOURCE_COLLAGEEX = "collageex";
    
    public static final String EVENT_KEY_SHOPPAGE_THUMB2DETAIL_CLICK = "shop_thumb_2detail_click";

    public static final String EVENT_KEY_SHOPPAGE_THUMBDOWNLOAD_CLICK = "shop_thumb_download_click";
    public static final String EVENT_KEY_SHOPPAGE_THUMBUSE_CLICK = "shop_thumb_use_click";

    public static final String EVENT_KEY_SHOPPAGE_DETAILDOWNLOAD_CLICK = "shop_detail_download_click";
    public static final String EVENT_KEY_SHOPPAGE_DETAILUSE_CLICK = "shop_detail_use_click";
    public static final String EVENT_KEY_SHOPPAGE_SUBSCRIBE_CLICK = "shop_addlg_default_subscribe_click";
    public static final String KEY_SUB_TYPE = "type";

    public static final String EVENT_KEY_SHOPPAGE_CATEGORY_SHOW = "shop_category_show";
    
    public static final String KEY_SHOPPAGE_COLLAGEEX_TAB_NUMB = "shop_collageex_tab_number";
    /**
     * Not final, unlike the rest of the class, and shared through the class itself. A value
     * written by one caller stays visible to every other caller until resetCollageTab runs.
     */
    public static String COLLAGE_TAB_NUMBER = "2";
    
    public static final String HOME_BK_ACTIVITY_EX_SHOW = "home_bk_activity_ex_show";
    public static final String HOME_BK_ENTER_ACTIVITY_EX_SHOW = "home_bk_enter_activity_ex_click";
    
    public static final String WATERMARK_PAGE_ONRESUME = "watermark_page_onresume";
    public static final String KEY_WATERMARK_NAME = "watermark_name";
    public static final String WATERMARK_PAGE_SAVE = "watermark_page_save";
    
    public static final String VALUE_OPEN_PRO = "SweetSelfiePro";
    public static final String VALUE_OPEN_MARKET = "Market";
    public static final String SHARE_INTRODUCE_PROBTN_SHOW = "share_introduce_probtn_show";
    public static final String SHARE_INTRODUCE_PROBTN_CLICK = "share_introduce_probtn_click";
    /**
     * KEY_FROM_PRO and KEY_LOGINPAGE_FROM are both "from", so they name the same map key.
     */
    public static final String KEY_FROM_PRO = "from";
    public static final String VALUE_FROM_HOME = "homepage";
    public static final String VALUE_FROM_SHARE = "sharepage";
    public static final String KEY_LINK_ID = "link";
    public static final String KEY_OPEN_ID = "open";
    
    public static final String INTRODUCE_PROPAGE_SHOW = "introduce_propage_show";
    public static final String INTRODUCE_PROPAGE_BTN_CLICK = "introduce_propage_btn_click";
    
    public static final String KEY_LOGINPAGE_FROM = "from";
    public static final String EVENT_KEY_LOGINPAGE_FROM = "loginpage_from";
    public static final String VALUE_LOGINPAGE_FROM_HOMEPAGE = "homepage";
    public static final String VALUE_LOGINPAGE_FROM_SOCIALPAGE = "socialpage";
    public static final String VALUE_LOGINPAGE_FROM_CHALLENGEPAGE = "challengepage";
    
    /**
     * Same text as OnEvent_2_62.SUBSCRIBE_PAGE_SHOW, so either constant yields an identical event
     * name string.
     */
    public static final String SUBSCRIBE_PAGE_SHOW = "subscribe_page_show";
    public static final String SUBSCRIBE_PAGE_BUYBTN_CLICK = "subscribe_page_buybtn_click";
    
    /**
     * Restores the "2" from the field initializer. The two literals must be kept equal for a reset
     * to return the starting state.
     */
    public static void resetCollageTab(){
    	COLLAGE_TAB_NUMBER = "2";
    }
    
}
