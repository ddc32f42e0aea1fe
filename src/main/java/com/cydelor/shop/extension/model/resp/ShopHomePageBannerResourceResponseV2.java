/*
 * Exposes only the banner list held in d; the code c and message m have no getters here.
 */
package com.cydelor.shop.extension.model.resp;

import com.cydelor.shop.extension.model.info.ShopHomePageBannerV2;

import java.util.List;

public class ShopHomePageBannerResourceResponseV2 {

	int c;
	String m;
	
	List<ShopHomePageBannerV2> d;
	
	public List<ShopHomePageBannerV2> getHomeBannersInfoList() {
		return d;
	}

	

}
