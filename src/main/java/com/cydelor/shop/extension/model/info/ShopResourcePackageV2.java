/*
 * Describes one shop resource package as received, with text and URL fields kept in their
 * URL-encoded form. Getters URL-decode on read, and URL getters also pass the result through
 * getTransformedUrl, which turns relative shop/ or package/ paths into absolute URLs on the static
 * host. equals identifies packages by id for category 9 and by decoded eventname otherwise.
 * getResourceInfo copies the decoded values into the editor's ResourceInfo.
 */
package com.cydelor.shop.extension.model.info;

import android.text.TextUtils;

import com.cydelor.advanceditor.editbase.base.ResourceInfo;
import com.melnetor.util.Md5Utils;
import com.cydelor.shop.LocalizedTitle;
import com.cydelor.shop.c.LocalizedText;

import java.io.Serializable;
import java.net.URLDecoder;
import java.util.List;
import java.util.Locale;

public class ShopResourcePackageV2 implements Serializable {

	int id;
	int shoptype;
    String productId;
	String eventname;
	String title;
	String description;
	int tipType; // 1-hot, 2-new
	String indexImgUrl;
	String imgurl;
	String thumburl;
	String packageurl;
	String detailImgUrl;
	int isRecommended;
    int category;
    List<StickInfo> stickerThumbList;
	int shopTipType;
	int status;
	/**
	 * Set to true only by initDefaultValues.
	 */
	boolean defaultValue = false;
	private boolean isShowTargetMask = false;
		
	/**
	 * Blanks the text and URL fields to empty strings, so their getters return "" rather than
	 * null. Numeric fields, the sticker list and detailImgUrl are left as they were.
	 */
	public void initDefaultValues() {
		defaultValue = true;
		description = "";
		packageurl = "";
		thumburl = "";
		imgurl = "";
		indexImgUrl = "";
		description = "";
		title =  "";
		eventname = "";
	}
	
	public boolean isDefaultType() {
		return defaultValue;
	}
	
	public String toString() {
		// Prints the raw, still-encoded fields and shows the sticker list as its size.
		return "id = " + id + "，"
				+ " shoptype = " + shoptype + ","
				+ " eventname = " + eventname + ","
				+ " title = " + title + ","
				+ " description = " + description + ","
				+ " tipType = " + tipType + ","
				+ " indexImgUrl = " + indexImgUrl + ","
				+ " imgurl = " + imgurl + ","
				+ " thumburl = " + thumburl + ","
				+ " packageurl = " + packageurl + ","
				+ " detailImagUrl = " + detailImgUrl + ","
				+ " stickerThumbList = " + (stickerThumbList == null ? "null" : stickerThumbList.size());
	}
	
	public int getId() {
		return id;
	}
	public int getShoptype() {
		return shoptype;
	}
	public int getTipType() {
		return tipType;
	}
	public int getRecommended() {
		return isRecommended;
	}
    
    public String getEventname() {
        // The one-argument URLDecoder.decode uses the platform default charset and turns "+" into
        // a space, so "my+pack" reads as "my pack".
        return eventname != null ? URLDecoder.decode(eventname) : null;
    }
    
    public String getTitle() {
        // The raw title is handed to LocalizedText without URL-decoding here.
        return LocalizedText.getLocalizedText(title);
    }

	public String getCnTitle(){
		return LocalizedText.getLocalizedTextCn(title);
	}

    public String getENTitle() {
        // Decodes the title first, then takes its English entry.
        return title != null ? new LocalizedTitle(URLDecoder.decode(title)).getForLocale(Locale.ENGLISH) : null;
    }

    public String getDescription() {
        return description != null ? URLDecoder.decode(description) : null;
    }

	/**
	 * Reads tipType, so it shares values with isHotTag and isNewTag.
	 */
	public int getShopTipType() {
		return tipType;
	}

	public String getIndexImgUrl() {
		return indexImgUrl != null ? getTransformedUrl(URLDecoder.decode(indexImgUrl)) : null;
	}

	public String getImgurl() {
		return imgurl != null ? getTransformedUrl(URLDecoder.decode(imgurl)) : null;
	}
	
	public String getThumburl() {
		return thumburl != null ? getTransformedUrl(URLDecoder.decode(thumburl)) : null;
	}
	public String getPackageurl() {
		return packageurl != null ? getTransformedUrl(URLDecoder.decode(packageurl)) : null;
	}
	public String getDetailImgUrl() {
	    return detailImgUrl != null ? getTransformedUrl(URLDecoder.decode(detailImgUrl)) : null;
	}
	
	public List<StickInfo> getStickerThumbList() {
		return stickerThumbList;
	}
	public int getStatus() {
		return status;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public int getCategory() {
		return category;
	}
	
	/**
	 * Only this object's category decides the rule. Two category-9 packages with id 12 are equal
	 * even with different names. Otherwise two null eventnames also compare equal. The argument
	 * must be a ShopResourcePackageV2 or the cast throws.
	 */
	@Override
	public boolean equals(Object packageInfo) {
		if (packageInfo == null) {
			return false;
		}
		if (category == 9) {
			return (getId() == ((ShopResourcePackageV2)packageInfo).getId());
		} 
		return TextUtils.equals(getEventname(), ((ShopResourcePackageV2)packageInfo).getEventname());
	}
    
    /**
     * Null and empty input are returned as is, as are URLs not starting with those prefixes.
     * "shop/a.png" gets the static host prepended.
     */
    public static String getTransformedUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        if (url.startsWith("shop/") || url.startsWith("package/")) {
            return "https://statics.cydelor.com/" + url;
        }
        return url;
    }

    public boolean isRecommended() {
        return isRecommended == 1;
    }

    public boolean isNewTag() {
        return tipType == 2;
    }

    public boolean isHotTag() {
        return tipType == 1;
    }

    /**
     * shoptype values: 1 locked, 2 video, 3 consumption.
     */
    public boolean isResourceLocked() {
        return shoptype == 1;
    }

    public boolean isResourceVideo() {
        return shoptype == 2;
    }

    /**
     * Hashes the raw encoded packageurl, not the decoded or transformed URL.
     */
    public String getPackageUrlMd5() {
        if (TextUtils.isEmpty(packageurl)) {
            return "";
        }
        return Md5Utils.getMd5(packageurl);
    }

	/**
	 * Returns the same constant every time; the productId field is never read.
	 */
	public String getProductId() {
		return "effects_package_001";
	}

	public boolean isResourceConsumption() {
		return shoptype == 3;
	}
    
    /**
     * The title is copied raw, while the other strings go through their decoding getters.
     */
    public ResourceInfo getResourceInfo() {
        ResourceInfo resource = new ResourceInfo(id, shoptype, tipType, isRecommended, category);
        resource.setProductId(getProductId());
        resource.setEventname(getEventname());
        resource.title = title;
        resource.setDescription(getDescription());
		resource.setShopTipType(getShopTipType());
		resource.setIndexImgUrl(getIndexImgUrl());
		resource.setImgurl(getImgurl());
		resource.setThumburl(getThumburl());
		resource.setPackageurl(getPackageurl());
		resource.setDetailImgUrl(getDetailImgUrl());
        return resource;
    }
    
    public void setId(int id) {
        this.id = id;
    }

    public void setShopType(int shoptype) {
        this.shoptype = shoptype;
    }
    
    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setEventName(String eventname) {
        this.eventname = eventname;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Writes only shopTipType, which no getter in this class reads.
     */
    public void setShopTipType(int shoptype) {
    	this.shopTipType  = shoptype;
	}

    public void setTipType(int tipType) {
		this.tipType = tipType;
    }

    public void setIndexImgUrl(String indexImgUrl) {
        this.indexImgUrl = indexImgUrl;
    }

    public void setImgUrl(String imgurl) {
        this.imgurl = imgurl;
    }

    public void setThumbUrl(String thumburl) {
        this.thumburl = thumburl;
    }

    public void setPackageUrl(String packageurl) {
        this.packageurl = packageurl;
    }

    public void setDetailImgUrl(String detailImgUrl) {
        this.detailImgUrl = detailImgUrl;
    }

    public void setIsRecommend(int isRecommended) {
        this.isRecommended = isRecommended;
    }

    public boolean isShowTargetMask() {
        return isShowTargetMask;
    }

    public void setShowTargetMask(boolean showTargetMask) {
        isShowTargetMask = showTargetMask;
    }
    
}
