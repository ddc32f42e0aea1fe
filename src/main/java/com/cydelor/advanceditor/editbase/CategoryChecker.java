/*
 * Classifies integer category codes against two fixed sets, primary and secondary, built once when
 * the class loads. isAnyCategory is the union of both checks, and isSelectableCategory narrows the
 * primary set.
 */
package com.cydelor.advanceditor.editbase;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class CategoryChecker {
    // primary category constants
    private static Set<Integer> primaryCategories =
        new HashSet<>(Arrays.asList(
            24, 14, 25, 17, 9, 19, 6, 7, 8, 10, 18, 11
        ));
    // secondary category constants
    private static Set<Integer> secondaryCategories =
        new HashSet<>(Arrays.asList(
            16, 23, 22, 21, 5, 20, 4, 2,
            41, 42, 45, 43, 44, 46, 47, 48, 49, 50
        ));

    /**
     * True only for primary codes other than 25 and 11, so ten of the twelve primary codes
     * qualify. For example, 24 gives true, 25 gives false, and 16 gives false because it is only
     * secondary.
     */
    public static boolean isSelectableCategory(int category) {
        return (category != 25 &&
                category != 11) &&
                isPrimaryCategory(category);
    }

    public static boolean isPrimaryCategory(int category) {
        return primaryCategories.contains(category);
    }

    public static boolean isSecondaryCategory(int category) {
        return secondaryCategories.contains(category);
    }

    public static boolean isAnyCategory(int category) {
        return isPrimaryCategory(category) || isSecondaryCategory(category);
    }
}
