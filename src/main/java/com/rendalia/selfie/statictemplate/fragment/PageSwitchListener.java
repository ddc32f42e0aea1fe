/*
 * Receives page selection, scroll and reset events by page position.
 */
package com.rendalia.selfie.statictemplate.fragment;

public interface PageSwitchListener {
    void onPageSelected(int position);
    void onPageScrolled(int position);
    void onPageReset();
}
