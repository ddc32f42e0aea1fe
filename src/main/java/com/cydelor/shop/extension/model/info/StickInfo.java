/*
 * Describes one sticker in a package. getTitle and getImgurl URL-decode the stored values, and
 * getImgurl also expands relative paths through ShopResourcePackageV2.getTransformedUrl.
 */
package com.cydelor.shop.extension.model.info;

import java.io.Serializable;
import java.net.URLDecoder;

public class StickInfo implements Serializable {
	private static final long serialVersionUID = 3103481820587835767L;
	int id;
	String title;
	String imgurl;
	int version;
	
	public int getId() {
		return id;
	}
	public String getTitle() {
		// There is no null check here, so a null title makes decode throw.
		return URLDecoder.decode(title);
	}
	public String getImgurl() {
		return ShopResourcePackageV2.getTransformedUrl(URLDecoder.decode(imgurl));
	}
	public int getVersion() {
		return version;
	}
	
	public String toString() {
		return "id = " + id + ", title = " + title + ", imgurl = " + imgurl
				+ ", version = " + version;
	}
	
}
