/*
 * Holds a thumbnail's numeric id, title and image URL. The id is read and written through getCode
 * and setCode. Both getters return "" for null, and only the image URL is URL-decoded.
 */
package com.cydelor.advanceditor.editbase.shop.model;

import java.net.URLDecoder;

public class ShopResThumb {
    private int id;
    private String title = "";
    private String imgurl = "";

    public int getCode() {
        return id;
    }

    public void setCode(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title == null ? "" : title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImgurl() {
        return imgurl == null ? "" : URLDecoder.decode(imgurl);
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }
}
