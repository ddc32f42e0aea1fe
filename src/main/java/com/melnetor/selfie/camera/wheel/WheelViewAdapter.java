/*
 * Supplies a wheel with item views by index, letting it pass a previously used view back in for
 * reuse. It also provides a view for slots with no item, reports the item count, and registers and
 * unregisters data-set observers.
 */
package com.melnetor.selfie.camera.wheel;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
	/**
	 * Returns view for specified item
	 * 
	 * @param index
	 *            the item index
	 * @param convertView
	 *            the reused view
	 * @param parent
	 *            the parent view
	 * @return the item view
	 */
	View getItemView(int index, View convertView, ViewGroup parent);

	/**
	 * Returns view for empty scroll
	 * 
	 * @param convertView
	 *            the reused view
	 * @param parent
	 *            the parent view
	 * @return the item view
	 */
	View getEmptyItem(View convertView, ViewGroup parent);

	/**
	 * Register DataSetObserver
	 * 
	 * @param observer
	 *            the DataSetObserver
	 */
	void registerDataSetObserver(DataSetObserver observer);

	/**
	 * Unregister DataSetObserver
	 * 
	 * @param observer
	 *            the DataSetObserver
	 */
	void unregisterDataSetObserver(DataSetObserver observer);

	/**
	 * Get items count
	 * 
	 * @return the count of wheel items count
	 */
	int getItemsCount();
}
