/*
 * Describes one shop resource: id, shop type, tip tag, recommended flag and category, plus
 * product, text and image fields, a status, a local resource name, an action code and an optional
 * typed extra payload. The boolean helpers read the raw ints: shop type 1 means locked, 2 video
 * and 3 paid, while tipType 1 is hot and 2 is new. getTitle URL-decodes the stored title and
 * localizes it. copy() duplicates the listing fields only.
 */
package com.cydelor.advanceditor.editbase.base;

import com.cydelor.advanceditor.editbase.util.LocalizedText;

import java.net.URLDecoder;

@SuppressWarnings({"UnusedDeclaration", "unused", "SameParameterValue", "FieldCanBeLocal"})
public class ResourceInfo<T> {
    // -------------------------------------------------------------------------
    // Resource shop type
    // -------------------------------------------------------------------------
    public static final int SHOP_RESOURCE_TYPE_NORMAL = 0;
    public static final int SHOP_RESOURCE_TYPE_SHARE = 1;
    public static final int SHOP_RESOURCE_TYPE_PAY = 2;
    // FREE and RECOMMEND reuse the values 0 and 1 of NORMAL and SHARE, so a raw int alone cannot
    // tell these pairs apart.
    public static final int SHOP_RESOURCE_TYPE_FREE = 0;
    public static final int SHOP_RESOURCE_TYPE_RECOMMEND = 1;

    // Action codes held in the action field, which starts at ACTION_RESOURCE_NONE.
    public static final int ACTION_RESOURCE_NONE = 0;
    public static final int ACTION_RESOURCE_NOTIFY = 1;
    public static final int ACTION_RESOURCE_USE = 2;


    // -------------------------------------------------------------------------
    // Resource purchase id
    // -------------------------------------------------------------------------
    public static final String PURCHASEID = "effects_package_001";

    // VIP is shop type 3, the value isResourceConsumption tests for; ResourceOrderUtil keeps VIP
    // names under their own purchase key.
    public static final int SHOP_RESOURCE_TYPE_VIP = 3;

    // -------------------------------------------------------------------------
    // Resource category type
    // -------------------------------------------------------------------------

    public static final int CUT_RESOURCE_CATE_BACKGROUND = 18; // 背景
    // Category codes; several overlap CategoryChecker's sets. For example, 14, 17, 18 and 25 are
    // primary there, while 4, 5, 16, 20, 21, 22 and 23 are secondary.
    public static final int SHOP_RESOURCE_CATE_FILTER = 4;
    public static final int SHOP_RESOURCE_CATE_GRAFFITI = 14;
    public static final int SHOP_RESOURCE_CATE_BLUSH = 25;
    public static final int SHOP_RESOURCE_CATE_PARTICLE = 17; // 粒子
    public static final int SHOP_RESOURCE_CATE_COLLAGE = 5;
    public static final int SHOP_RESOURCE_CATE_COLLAGE_EX = 9;
    // Font category 12 is in neither CategoryChecker set, so isAnyCategory(12) is false.
    public static final int SHOP_RESOURCE_CATE_FONT = 12;
    public static final int SHOP_RESOURCE_CATE_STYLE = 20; // 风格化
    public static final int SHOP_RESOURCE_CATE_LIPS = 23;
    public static final int SHOP_RESOURCE_CATE_EYEBROW = 22;
    public static final int SHOP_RESOURCE_CATE_EYESHADOW = 21;
    public static final int SHOP_RESOURCE_CATE_MAKEUP = 16; // 美妆
    public static final int SHOP_RESOURCE_CATE_STICKER = 7;
    public static final int SHOP_RESOURCE_CATE_TRIMMING = 24;

    // -------------------------------------------------------------------------
    // Shop resource tag type
    // -------------------------------------------------------------------------
    public static final int SHOP_RESOURCE_TAG_NORMAL = 0;
    public static final int SHOP_RESOURCE_TAG_HOT = 1;
    public static final int SHOP_RESOURCE_TAG_NEW = 2;

    // These fields are package-private, so classes in this package can read and write them
    // directly; only title is public.
    int id;
    int shoptype;
    int tipType;
    int isRecommended;
    int category;

    String productId;
    String eventname;
    public String title;
    String description;
    int shopTipType;
    String indexImgUrl;
    String imgurl;
    String thumburl;
    String packageurl;
    String detailImgUrl;
    int status;

    // Caller-defined payload attached through addExtraData; it stays null until set.
    T mExtraData = null;
    private String resourceName = null;
    private int action = ACTION_RESOURCE_NONE;

    // Constructor for listed resources: string fields start null and status starts at 0 until the
    // setters fill them.
    public ResourceInfo(int id, int shoptype, int tipType, int isRecommended, int category) {
        this.id = id;
        this.shoptype = shoptype;
        this.tipType = tipType;
        this.isRecommended = isRecommended;
        this.category = category;
    }

    // Constructor for a resource known only by category and local name. id, shoptype, tipType and
    // isRecommended stay 0, which the helpers read as a normal, untagged, not recommended item.
    public ResourceInfo(int category, String resourceName) {
        this.category = category;
        this.resourceName = resourceName;
    }

    public int getId() {
        return id;
    }

    public int getShoptype() {
        return shoptype;
    }

    public int getCategory() {
        return category;
    }

    /**
     * 是否推荐
     */
    public boolean isRecommended() {
        // Only the exact value 1 counts; 0, 2 or any other value gives false.
        return this.isRecommended == 1;
    }

    /**
     * 是否最新
     */
    public boolean isNewTag() {
        return tipType == SHOP_RESOURCE_TAG_NEW;
    }

    /**
     * 是否热门
     */
    public boolean isHotTag() {
        return tipType == SHOP_RESOURCE_TAG_HOT;
    }

    /**
     * 是否需要锁定图标
     */
    public boolean isResourceLocked() {
        // Only shop type 1 (SHARE) gets the lock icon; types 2 and 3 are handled by the two checks
        // below.
        return shoptype == SHOP_RESOURCE_TYPE_SHARE;
    }

    /**
     * 是否需要视频解锁
     */
    public boolean isResourceVideo() {
        // Compares with 2, the same value as SHOP_RESOURCE_TYPE_PAY.
        return shoptype == 2;
    }

    /**
     * 是否需要支付解锁
     */
    public boolean isResourceConsumption() {
        // Compares with 3, the same value as SHOP_RESOURCE_TYPE_VIP.
        return shoptype == 3;
    }

    // Returns the raw ResourceInfo type rather than ResourceInfo<T>, so a chained call after it
    // loses the type argument.
    public ResourceInfo addExtraData(T data) {
        mExtraData = data;
        return this;
    }

    public T getExtraData() {
        return mExtraData;
    }

    public ResourceInfo<T> setAction(int action) {
        this.action = action;
        return this;
    }

    public int getAction() {
        return action;
    }

    public ResourceInfo<T> setResourceName(String resourceName) {
        this.resourceName = resourceName;
        return this;
    }

    public String getResourceName() {
        return resourceName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getEventname() {
        return eventname;
    }

    public void setEventname(String eventname) {
        this.eventname = eventname;
    }

    public String getTitle() {
        // A null title is treated as empty, so decode never sees null. The platform-charset
        // overload then decodes it, turning Hello%20World into Hello World, and LocalizedText's
        // getText result is returned.
        String decoded = URLDecoder.decode(title == null ? "" : title);
        LocalizedText text = new LocalizedText(decoded);
        return text.getText();
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getShopTipType() {
        return shopTipType;
    }

    public void setShopTipType(int shopTipType) {
        this.shopTipType = shopTipType;
    }

    public String getIndexImgUrl() {
        return indexImgUrl;
    }

    public void setIndexImgUrl(String indexImgUrl) {
        this.indexImgUrl = indexImgUrl;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getThumburl() {
        return thumburl;
    }

    public void setThumburl(String thumburl) {
        this.thumburl = thumburl;
    }

    public String getPackageurl() {
        return packageurl;
    }

    public void setPackageurl(String packageurl) {
        this.packageurl = packageurl;
    }

    public String getDetailImgUrl() {
        return detailImgUrl;
    }

    public void setDetailImgUrl(String detailImgUrl) {
        this.detailImgUrl = detailImgUrl;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setShoptype(int shoptype) {
        this.shoptype = shoptype;
    }

    public int getTipType() {
        return tipType;
    }

    public void setTipType(int tipType) {
        this.tipType = tipType;
    }

    public int getIsRecommended() {
        return isRecommended;
    }

    public void setIsRecommended(int isRecommended) {
        this.isRecommended = isRecommended;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    // Copies id, types, flags, category, title, texts and URLs. status, resourceName, action and
    // mExtraData are not copied, so the copy has status 0, a null name, action NONE and no extra
    // data.
    public ResourceInfo copy() {
        ResourceInfo resInfo = new ResourceInfo<>(id, shoptype, tipType, isRecommended, category);
        resInfo.setProductId(getProductId());
        resInfo.setEventname(getEventname());
        resInfo.title = title;
        resInfo.setDescription(getDescription());
        resInfo.setShopTipType(getShopTipType());
        resInfo.setIndexImgUrl(getIndexImgUrl());
        resInfo.setImgurl(getImgurl());
        resInfo.setThumburl(getThumburl());
        resInfo.setPackageurl(getPackageurl());
        resInfo.setDetailImgUrl(getDetailImgUrl());
        return resInfo;
    }
}
