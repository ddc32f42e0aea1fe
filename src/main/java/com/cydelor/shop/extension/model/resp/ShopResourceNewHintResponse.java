/*
 * Adds one ShopNewHint in d to BaseResponseV3; toString appends it after the base code, message
 * and timestamp.
 */
package com.cydelor.shop.extension.model.resp;

import com.cydelor.shop.extension.model.info.ShopNewHint;

public class ShopResourceNewHintResponse extends BaseResponseV3 {
	private static final long serialVersionUID = -825325837512743462L;

	ShopNewHint d = null;

	public ShopNewHint getData() {

		return d;
	}

	public String toString() {
		return super.toString() + ", d = " + d;
	}

}
