/*
 * Holds one page of ShopResourcePackageV2 with its page index, page size and total count, as
 * nested under ShopResourceResponseV3.
 */
package com.cydelor.shop.extension.model.resp;

import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

import java.io.Serializable;
import java.util.List;

public class ShopResourceResponseV3Data implements Serializable {
	
	private static final long serialVersionUID = -5493652482308734119L;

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
	 * The super call is Object's toString, so the text starts with the class name and hash code; a
	 * missing list prints null instead of a size.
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
