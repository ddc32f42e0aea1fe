/*
 * Carries a list of ShopHomePageBanner on top of BaseResponseV2, with a setter as well as a getter
 * for that list.
 */
package com.cydelor.shop.extension.model.resp;

import com.cydelor.shop.extension.model.info.ShopHomePageBanner;

import java.util.List;

public class ShopHomePageBannerResourceResponse extends BaseResponseV2 {
	
	List<ShopHomePageBanner> data = null;
	
	public List<ShopHomePageBanner> getData() {
		return data;
	}
	
	public void setData(List<ShopHomePageBanner> data) {
		this.data = data;
	}
	
	public String toString(){
		// Prints the list size instead of its items, or the word null when no list is set.
		return super.toString()
				+", data.size = " + (data == null ? "null" : data.size())
				;
	}
	
	
}
