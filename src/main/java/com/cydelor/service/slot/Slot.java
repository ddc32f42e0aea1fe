/*
 * Carries one slot entry whose text fields are kept URL-encoded as set and are decoded on every
 * read, while equals and hashCode work on the raw encoded values.
 */
package com.cydelor.service.slot;

import com.cydelor.advanceditor.editbase.util.LocalizedText;

import java.net.URLDecoder;
import java.util.Locale;

public class Slot {
    private int code;
    private int flag;
    private String title;
    private String imgurl;
    private String weburl;
    private String country;
    private String description;
    private int version;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    /**
     * Like the other string getters, this decodes with the platform default charset on each call;
     * the setter stores input unchanged, so a literal plus sign read back becomes a space.
     */
    public String getWeburl() {
        return URLDecoder.decode(weburl);
    }

    public void setWeburl(String weburl) {
        this.weburl = weburl;
    }

    public String getDescription() {
        return URLDecoder.decode(description);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getCountry() {
        return URLDecoder.decode(country);
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * Takes the text after the last slash of the decoded image URL, e.g. a/b/pic.png gives
     * pic.png; split drops trailing empty parts, so a/b/ gives b, and a URL with no slash is
     * returned whole.
     */
    public String getImageFileName() {
        String[] strings = getImgurl().split("/");
        return strings[strings.length - 1];
    }

    public String getImgurl() {
        return URLDecoder.decode(imgurl);
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    /**
     * Decodes the title and lets LocalizedText choose the text through its no-argument getText;
     * getDefaultTitle below asks it for the English entry instead.
     */
    public String getTitle() {
        return new LocalizedText(URLDecoder.decode(title)).getText();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDefaultTitle() {
        return new LocalizedText(URLDecoder.decode(title)).getText(Locale.ENGLISH);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        Slot slot = (Slot) o;

        if (code != slot.code)
            return false;
        if (flag != slot.flag)
            return false;
        if (version != slot.version)
            return false;
        if (title != null ? !title.equals(slot.title) : slot.title != null)
            return false;
        if (imgurl != null ? !imgurl.equals(slot.imgurl) : slot.imgurl != null)
            return false;
        if (weburl != null ? !weburl.equals(slot.weburl) : slot.weburl != null)
            return false;
        if (description != null ? !description.equals(slot.description) : slot.description != null)
            return false;
        return country != null ? country.equals(slot.country) : slot.country == null;

    }

    @Override
    public int hashCode() {
        // Mixes in the same eight fields that equals compares, with null strings counting as 0, so
        // equal slots always hash alike.
        int result = code;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + flag;
        result = 31 * result + (imgurl != null ? imgurl.hashCode() : 0);
        result = 31 * result + (weburl != null ? weburl.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (country != null ? country.hashCode() : 0);
        result = 31 * result + version;
        return result;
    }
}
