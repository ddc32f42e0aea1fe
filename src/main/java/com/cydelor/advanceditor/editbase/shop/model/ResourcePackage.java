/*
 * Holds one shop resource package as the shop reports it. Setters store the raw string fields
 * unchanged, and each getter URL-decodes its field on every call. Title getters also pass the
 * decoded text through LocalizedText or MultiLangText. Identity rests only on category and id, so
 * packages can serve as map keys or set members. The inner Tips type carries an extra image, title
 * and code attached through the public tips field.
 */
package com.cydelor.advanceditor.editbase.shop.model;

import com.cydelor.advanceditor.editbase.shop.MultiLangText;
import com.cydelor.advanceditor.editbase.util.LocalizedText;

import java.net.URLDecoder;
import java.util.Locale;

public class ResourcePackage {
    /**
     * A new package starts as STATE_UNPURCHASED; the four state constants below take the values 0
     * to 3.
     */
    public int state = STATE_UNPURCHASED;
    /**
     * String fields keep exactly what the setter received, which may be null; each getter maps
     * null to "" before decoding.
     */
    private String thumburl = "";
    private String title = "";
    public int category = 0;
    public String price = "";
    private String created = "";
    private String packageurl = "";
    public int id;
    public int shoptype = 0;

    public int label = 0;

    private String sku = "";
    private String eventname = "";
    private String imgurl = "";

    private String description = "";
    private String type = "unknow";
    public int version;
    public Tips tips;

    public static final int STATE_UNPURCHASED = 0;
    public static final int STATE_FREE = 1;
    public static final int STATE_PURCHASED = 2;
    public static final int STATE_DOWNLOADED = 3;

    public String getOriginalThumburl() {
        // URLDecoder.decode turns '+' into a space and %XX escapes into characters using the
        // platform default charset; a malformed escape such as a trailing '%' makes it throw
        // IllegalArgumentException.
        return URLDecoder.decode(thumburl == null ? "" : thumburl);
    }

    public void setThumburl(String thumburl) {
        this.thumburl = thumburl;
    }

    public String getTitle() {
        // The whole decoded title goes to LocalizedText, and getText chooses the returned string.
        return new LocalizedText(URLDecoder.decode(title == null ? "" : title)).getText();

    }

    public String getDefaultTitle() {
        // Same decoding as getTitle, but asks LocalizedText for its English text.
        return new LocalizedText(URLDecoder.decode(title == null ? "" : title)).getEnglishText();

    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCreated() {
        return URLDecoder.decode(created == null ? "" : created);
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getPackageurl() {
        return URLDecoder.decode(packageurl == null ? "" : packageurl);
    }

    public void setPackageurl(String packageurl) {
        this.packageurl = packageurl;
    }

    public String getSku() {
        return URLDecoder.decode(sku == null ? "" : sku);
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getEventname() {
        return URLDecoder.decode(eventname == null ? "" : eventname);
    }

    public void setEventname(String eventname) {
        this.eventname = eventname;
    }

    public String getImgurl() {
        return URLDecoder.decode(imgurl == null ? "" : imgurl);
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getDescription() {
        return URLDecoder.decode(description == null ? "" : description);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The tips field is dereferenced directly, so it must be set before this call; only its imgurl
     * is null-checked.
     */
    public String getTipsUri() {
        return URLDecoder.decode(tips.imgurl == null ? "" : tips.imgurl);
    }

    /**
     * Only category and id are compared, so packages that differ in title, state or URLs are still
     * equal; getClass also keeps subclasses from being equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ResourcePackage rp = (ResourcePackage) o;

        if (category != rp.category) {
            return false;
        }
        return id == rp.id;

    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals; for example, category 4 and id 10 give 4 * 31 + 10 =
        // 134.
        return category * 31 + id;
    }


    /**
     * Non-static inner class, so each instance needs an enclosing package, as in pkg.new Tips();
     * its getters return fields raw, without the decoding the outer getters do.
     */
    public class Tips {
        public int id;
        public String imgurl;
        public String title;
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
     * Returns exactly what getEventname returns.
     */
    public String getSaveDir() {
        return URLDecoder.decode(eventname == null ? "" : eventname);
    }

    private static final String SKU_PRE_ADD = "test_filter_package_";


    /**
     * Uses MultiLangText rather than the LocalizedText used by getTitle; getENName asks it for
     * Locale.ENGLISH.
     */
    public String getName() {
        return new MultiLangText(URLDecoder.decode(title == null ? "" : title)).getText();
    }

    public String getENName() {
        return new MultiLangText(URLDecoder.decode(title == null ? "" : title)).getTextFor(Locale.ENGLISH);
    }
}
