/*
 * Holds c, m and a list of ShopResourcePackageV2 in d, and only that list is exposed, through
 * getShopHomeResourceList.
 */
package com.cydelor.shop.extension.model.resp;

import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

import java.io.Serializable;
import java.util.List;

public class ShopHomeResourceResponse implements Serializable {
	
	int c;
	String m;
	List<ShopResourcePackageV2> d = null;
	
	public List<ShopResourcePackageV2> getShopHomeResourceList(){
		return d;
	}

}
