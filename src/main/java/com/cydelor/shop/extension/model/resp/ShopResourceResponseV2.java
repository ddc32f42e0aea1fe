/*
 * Adds one page of ShopResourcePackageV2 and its paging numbers to BaseResponseV1's rc and
 * message, all read as flat fields.
 */
package com.cydelor.shop.extension.model.resp;

import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

import java.util.List;

public class ShopResourceResponseV2 extends BaseResponseV1 {
	
	private static final long serialVersionUID = -5973847507233749560L;

	List<ShopResourcePackageV2> shoplist = null;
	
	int pageindex;
	int pagesize;
	int totalnum;
	
	public List<ShopResourcePackageV2> getShoplist() {
		return shoplist;
	}
	
	public int getPageindex(){
		return pageindex;
	}
	
	public int getPagesize(){
		return pagesize;
	}
	
	public int getTotalnum(){
		return totalnum;
	}
	
	/**
	 * Prints rc and message first, then the paging numbers and the list size, with null in place
	 * of a size when no list is set.
	 */
	public String toString() {
		return super.toString()
				+ ", pageIndex = " + pageindex
				+ ", pagesize = " + pagesize
				+ ", totalnum = " + totalnum
				+", shoplist.size = " + (shoplist == null ? "null" : shoplist.size())
				;
	}
}
