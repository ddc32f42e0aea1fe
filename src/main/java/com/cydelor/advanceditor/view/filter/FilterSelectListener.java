package com.cydelor.advanceditor.view.filter;

import com.cydelor.mediabridgelib.bean.Filter;

/** Told the filter picked in a {@link FilterDisplayView}: its name and whether it needs the subscription. */
public interface FilterSelectListener {
    void onFilterSelected(Filter filter, String name, boolean needCharge);
}
