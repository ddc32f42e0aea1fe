/*
 * Adds one ShopResourcePackageV2 payload in d to the code, message and timestamp of
 * BaseResponseV3; getData returns null when no payload was set.
 */
package com.cydelor.shop.extension.model.resp;

import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

public class ShopDetailResourceResponse extends BaseResponseV3 {
	private static final long serialVersionUID = 4312783430809659009L;
	
	ShopResourcePackageV2 d = null ;

	public ShopResourcePackageV2 getData() {
		return d;
	}
	
	public String toString() {
		return super.toString()
				+ ", data = " + d
				;
	}
}
