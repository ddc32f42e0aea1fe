/*
 * Tip for a filter item, with type id 4; its key is built from the filter's name.
 */
package com.cydelor.shop.model;

import com.melnetor.filter.FilterItem;

public class FilterTip extends TipBase{
	private FilterItem filter;
	public FilterTip(){
		typeId = 4;
	}
	public void setFilter(FilterItem e){
		filter = e;
	}
	public FilterItem getFilter(){
		return filter;
	}
	@Override
	public String key() {
		// A filter named "warm" gives "filter_warm"; without a filter the key is empty.
		return filter!=null? "filter_"+filter.getName():"";
	}

}
