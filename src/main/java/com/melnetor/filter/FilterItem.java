package com.melnetor.filter;

/**
 * A filter of the camera's filter list, known by its name (the shop's FilterTip keys it by the name).
 */
public class FilterItem {
	private final String name;

	public FilterItem(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
