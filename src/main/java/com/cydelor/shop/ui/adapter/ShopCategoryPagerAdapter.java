/*
 * Serves a fixed list of fragments handed in by the caller, with page i being the fragment at
 * index i; the pager reads the page total from getCount and each page from getItem.
 */
package com.cydelor.shop.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * One page per shop category, each page the category's fragment.
 */
public class ShopCategoryPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments;

    public ShopCategoryPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
        super(fragmentManager);
        // The list is kept by reference, so later changes the caller makes to it show up in
        // getCount.
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
