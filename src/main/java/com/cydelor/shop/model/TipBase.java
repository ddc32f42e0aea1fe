/*
 * Base for shop tips: each subclass sets a numeric typeId in its constructor and derives a string
 * key from the item it wraps.
 */
package com.cydelor.shop.model;

public abstract class TipBase {
	/** Kind of item the tip refers to */
	public int typeId;

	public abstract String key();
}
