/*
 * Lets a ViewPager reuse page views. instantiateItem takes a pooled view of the page's view type,
 * or asks the subclass to create one, then binds it and adds it to the container. destroyItem
 * removes the view and puts it back in its type's pool. The pooled views are themselves the page
 * objects returned to the pager.
 */
package com.melnetor.gallery.adapter;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager adapter that keeps the pages it removes, one pool per view type, and binds them again
 * for later pages instead of making new views.
 */
public abstract class RecyclerViewPagerAdapter extends PagerAdapter {

    private final SparseArray<List<View>> pool = new SparseArray<>();

    public abstract int getViewType(int position);

    public abstract View onCreateView(ViewGroup container, int viewType);

    public abstract void onBindView(int position, View view);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int type = getViewType(position);
        List<View> free = pool.get(type);
        // The last pooled view is taken and bound again rather than created anew, so onBindView
        // has to reset everything an earlier page set on it.
        View view = free != null && !free.isEmpty() ? free.remove(free.size() - 1) : onCreateView(container, type);
        onBindView(position, view);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        // A position at or past getCount (the data shrank) can't be asked for its type, so that
        // view is dropped and not pooled. A negative view type is never pooled either.
        int type = position < getCount() ? getViewType(position) : -1;
        if (type >= 0) {
            List<View> free = pool.get(type);
            if (free == null) {
                free = new ArrayList<>();
                pool.put(type, free);
            }
            free.add(view);
        }
    }
}
