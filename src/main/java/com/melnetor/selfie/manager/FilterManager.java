/*
 * Holds one shared list of filters, reached through an instance that a holder class creates on
 * first use, and empties that list while holding the list's own lock.
 */
package com.melnetor.selfie.manager;

import com.cydelor.mediabridgelib.bean.Filter;

import java.util.ArrayList;
import java.util.List;

public class FilterManager {
    public static FilterManager getInstance(){
        return FilterManager.InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder{
        private static FilterManager INSTANCE = new FilterManager();
    }

    private List<Filter> filters;

    public FilterManager(){
        filters = new ArrayList<>();
    }

    public void clearFilters(){
        synchronized (filters) {
            filters.clear();
        }
    }
}
