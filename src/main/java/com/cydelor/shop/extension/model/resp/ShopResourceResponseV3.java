/*
 * Keeps the paging data in a nested ShopResourceResponseV3Data under d and forwards each getter to
 * it, returning null for the list and 0 for the numbers when d is absent.
 */
package com.cydelor.shop.extension.model.resp;

import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

import java.util.List;

public class ShopResourceResponseV3 extends BaseResponseV3 {
	
	private static final long serialVersionUID = 9135268455858714676L;
	
	ShopResourceResponseV3Data d;
	
	public List<ShopResourcePackageV2> getShoplist() {
		return d == null ? null : d.getShoplist();
	}
	
	public int getPageindex(){
		return d == null ? 0 : d.getPageindex();
	}
	
	public int getPagesize(){
		return d == null ? 0 : d.getPagesize();
	}
	
	public int getTotalnum(){
		return d == null ? 0 : d.getTotalnum();
	}
	
	/**
	 * Prints only the nested data, or null, and leaves out the code, message and timestamp.
	 */
	public String toString(){
		return d == null ? "null" : d.toString();
	}
}
