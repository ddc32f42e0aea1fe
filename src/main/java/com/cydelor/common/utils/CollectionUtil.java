package com.cydelor.common.utils;

import java.util.Collection;

/**
 * Collection checks shared by the app's modules.
 */
public class CollectionUtil {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
