/*
 * Describes one downloadable resource package: numeric fields are public, while text fields stay
 * URL-encoded as stored and are decoded by their getters on each call. Titles are decoded and then
 * passed to PurchaseStateHelper or LocalizedTitle for the title variants. Two packages are equal
 * when category and id match, whatever their other fields.
 */
package com.cydelor.shop.model;

import com.melnetor.util.PurchaseStateHelper;
import com.cydelor.shop.LocalizedTitle;

import java.net.URLDecoder;
import java.util.Locale;

/**
 * 资源包的数据结构
 */

public class ResourcePackage {
    public int id;
    public int version;
    /**
     * Holds one of the STATE_ constants below; the default 0 is STATE_UNPURCHASED.
     */
    public int state = 0;
    private String thumburl = "";
    private String title = "";
    public int category = 0;
    public String price = "";
    private String created = "";
    private String packageurl = "";
    public int shoptype = 0;
    public int label = 0;
    private String sku = "";
    private String eventname = "";
    private String imgurl = "";
    private String description = "";
    private String type = "unknow";

    /**
     * Stays null unless assigned, and getTipsUri needs it set.
     */
    public Tips tips;
    private static final String SKU_PRE_ADD = "test_filter_package_";


    public static final int STATE_UNPURCHASED = 0;
    public static final int STATE_FREE = 1;
    public static final int STATE_PURCHASED = 2;
    public static final int STATE_DOWNLOADED = 3;



    /**
     * URLDecoder.decode also turns plus signs into spaces, so New%20Pack+1 reads as New Pack 1;
     * the same holds for every decoding getter here.
     */
    public String getOriginalThumburl(){
        return URLDecoder.decode(thumburl);
    }

    public void setThumburl(String thumburl) {
        this.thumburl = thumburl;
    }


    /**
     * Each call decodes the stored title and builds a new helper; getDefaultTitle does the same
     * but asks for the default title.
     */
    public String getTitle() {
        PurchaseStateHelper helper = new PurchaseStateHelper(URLDecoder.decode(title));
        return helper.getLocalizedTitle();
    }
    
    
    public String getDefaultTitle(){
        PurchaseStateHelper helper = new PurchaseStateHelper(URLDecoder.decode(title));
        return helper.getDefaultTitle();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCreated() {
        return URLDecoder.decode(created);
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getPackageurl() {
        return URLDecoder.decode(packageurl);
    }

    public void setPackageurl(String packageurl) {
        this.packageurl = packageurl;
    }

    public String getSku() {
        return URLDecoder.decode(sku);
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getEventname() {
        return URLDecoder.decode(eventname);
    }

    public void setEventname(String eventname) {
        this.eventname = eventname;
    }

    public String getImgurl() {
        return URLDecoder.decode(imgurl);
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getDescription() {
        return URLDecoder.decode(description);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Throws NullPointerException when tips is null.
     */
    public String getTipsUri(){
        return URLDecoder.decode(tips.imgurl);
    }

    /**
     * Only category and id take part, matching hashCode; for example, category 2 and id 5 give 31
     * * 2 + 5 = 67.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ResourcePackage that = (ResourcePackage) o;

        if (category != that.category) return false;
        return id == that.id;
    }

    @Override
    public int hashCode() {
        int result = category;
        result = 31 * result + id;
        return result;
    }

    /**
     * Inner class, not static, so constructing one with new needs an enclosing ResourcePackage;
     * its getters return values as stored, unlike getTipsUri, which decodes imgurl.
     */
    public class Tips{
        public int id;
        public String title;
        public String imgurl;
        public String code;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getImgurl() {
            return imgurl;
        }

        public void setImgurl(String imgurl) {
            this.imgurl = imgurl;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        @Override
        public String toString() {
            return "Tips{" +
                    "id=" + id +
                    ", imgurl=" + imgurl +
                    ", title=" + title +
                    ", code=" + code +
                    '}';
        }
    }

	/**
	 * Returns the same decoded eventname as getEventname.
	 */
	public String getSaveDir() {
		return URLDecoder.decode(eventname);
	}

	/**
	 * Reads the title through LocalizedTitle instead of PurchaseStateHelper; getENName asks the
	 * same kind of object for the English name.
	 */
	public String getName() {
		LocalizedTitle title = new LocalizedTitle(URLDecoder.decode(this.title));
		return title.getName(); 
	}
	public String getENName() {
		LocalizedTitle title = new LocalizedTitle(URLDecoder.decode(this.title));
		return title.getName(Locale.ENGLISH);
	}
}
