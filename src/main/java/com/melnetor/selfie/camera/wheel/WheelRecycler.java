/*
 * Keeps views removed from a wheel's item layout so they can be reused instead of inflated again.
 * recycleItems strips children the filter reports as not visible and files each one into either a
 * list of real-item views or a list of empty-slot views, using the adapter's count and the wheel's
 * cyclic flag. getCachedItem and getEmptyItem then hand the views back first in, first out. Both
 * lists are created lazily, so they stay null until something is recycled.
 */
package com.melnetor.selfie.camera.wheel;

import android.view.View;
import android.widget.LinearLayout;

import java.util.LinkedList;
import java.util.List;

/**
 * Recycle stores wheel items to reuse.
 */
public class WheelRecycler {
  // references to cache items view
  private List<View> cachedItems;
  
  // references to empty items view
  private List<View> emptyItems;
  
  // parent wheel view
  private WheelView wheelView;
  
  /**
   * Constructor for recycler
   * @param wheel the wheel parent
   */
  public WheelRecycler(WheelView wheel) {
    wheelView = wheel;
  }
  
  /**
   * Caches view
   * @param layout the layout with items
   * @param firstItem the number of first item in layout
   * @param filter the filter for checking if view could be cached
   * @return the new number of first item in layout
   */
  public int recycleItems(LinearLayout layout, int firstItem,
          WheelItemFilter filter) {
      // index is the adapter position of the child at i; it advances every pass, while i advances
      // only when a child is kept, because removeViewAt shifts the next child down to i.
      int index = firstItem;
      for (int i = 0; i < layout.getChildCount();) {
          if (!filter.isVisible(index)) {
              View item = layout.getChildAt(i);
              recycleView(item, index);
              layout.removeViewAt(i);
              // Only a removal at position 0 shifts the layout's first item, so only a leading run
              // of hidden items raises firstItem. Example: firstItem 5, children 5 to 8, only 6
              // and 7 visible: 5 is removed at i 0 (firstItem becomes 6), 8 is removed at i 2 (no
              // change), and 6 is returned.
              if (i == 0) { // first item
                  firstItem++;
              }
          } else {
              i++; // go to next item
          }
          
          index++;
      }
      return firstItem;
  }
  
  /**
   * Get item view that was cached.
   * @return the cached view
   */
  public View getCachedItem() {
      View item = popFirst(cachedItems);
      return item;
  }
  
  /**
   * Get empty item that was cached.
   * @return the empty view
   */
  public View getEmptyItem() {
      View item = popFirst(emptyItems);
      return item;
  }
  
  /**
   * Clears all views
   */
  public void clearAll() {
      if (cachedItems != null) {
          cachedItems.clear();
      }
      if (emptyItems != null) {
          emptyItems.clear();
      }
  }
  
  /**
   * Adds view to specified cache. Creates a cache list if it is null.
   * @param view the view to add
   * @param cache the cache list
   * @return the cache list
   */
  private List<View> addToList(View view, List<View> cache) {
      if (cache == null) {
          cache = new LinkedList<View>();
      }
      
      cache.add(view);
      return cache;
  }
  
  /**
   * Adds view to cache. Determines view type (cache for items or empty items)
   * @param view the view to be cached 
   * @param index the index of view 
   */
  private void recycleView(View view, int index) {
      int count = wheelView.getViewAdapter().getItemsCount();
      
      // Out-of-range indexes count as empty slots only for a non-cyclic wheel; in cyclic mode they
      // map onto real items (count 10, index -3 becomes 7), so the view goes to the item cache.
      if ((index < 0 || index >= count) && !wheelView.isCyclic()) {
          // empty view outside the list
          emptyItems = addToList(view, emptyItems);
      } else {
          while (index < 0) {
              index = count + index;
          }
          index %= count;
          cachedItems = addToList(view, cachedItems);
      }
  }
  
  /**
   * Removes view from provided list and returns it
   * @param list the list with cached view
   * @return the first view from list
   */
  private View popFirst(List<View> list) {
      // Returns null when nothing of that kind has been recycled, including before the list was
      // ever created.
      if (list == null || list.size() <= 0) {
          return null;
      }
      
      View view = list.get(0);
      list.remove(0);
      return view;
  }
}
