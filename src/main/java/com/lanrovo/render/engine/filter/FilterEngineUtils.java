package com.lanrovo.render.engine.filter;

import com.cydelor.advanceditor.editbase.filter.FilterFactory;
import com.cydelor.mediabridgelib.bean.Filter;

import java.util.List;

/** The render engine's view of the editor's filter list, which FilterFactory keeps. */
public class FilterEngineUtils {
    /** Builds the filter list if it is not built yet. */
    public static void ensureLoaded() {
        FilterFactory.getFilters();
    }

    /** The live list: changes made by a caller change the engine's filters. */
    public static List<Filter> getFilters() {
        return FilterFactory.getFilters();
    }
}
