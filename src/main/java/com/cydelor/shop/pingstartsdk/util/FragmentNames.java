/*
 * Maps pager fragments to readable labels. Event pages are labeled from their event's default
 * title, and other pages by matching their exact class.
 */
package com.cydelor.shop.pingstartsdk.util;

import android.support.v4.app.Fragment;

import com.cydelor.service.event.Event;
import com.cydelor.shop.pingstartsdk.fragment.AppSpreadFragment;
import com.cydelor.shop.pingstartsdk.fragment.CollageFragment;
import com.cydelor.shop.pingstartsdk.fragment.EventFragment;
import com.cydelor.shop.pingstartsdk.fragment.LoadPicFragment;
import com.cydelor.shop.pingstartsdk.fragment.PackageSaleFragment;
import com.cydelor.shop.pingstartsdk.fragment.StickerFragment;

public class FragmentNames {
    /**
     * Matching uses equals on the class, so subclasses and unlisted classes, EventFragment
     * included, get "ERROR".
     */
    public static String getNameForClass(Class fragmentClass) {
        String name = "ERROR";
        if (fragmentClass.equals(CollageFragment.class)) {
            name = "Use collage";
        } else if (fragmentClass.equals(StickerFragment.class)) {
            name = "Use sticker";
        } else if (fragmentClass.equals(LoadPicFragment.class)) {
            name = "default";
        } else if (fragmentClass.equals(PackageSaleFragment.class)) {
            name = "Package Sale";
        } else if (fragmentClass.equals(AppSpreadFragment.class)) {
            name = "App Spread";
        }
        return name;
    }

    /**
     * Event pages are checked first because their label depends on the event they hold rather than
     * on their class.
     */
    public static String getNameForFragment(Fragment fragment) {
        if (fragment instanceof EventFragment) {
            EventFragment eventFragment = (EventFragment) fragment;
            Event event = eventFragment.getEvent();
            return getNameForEvent(event);
        } else {
            return getNameForClass(fragment.getClass());
        }
    }

    public static String getNameForEvent(Event event) {
        // An event titled "Sale" gives "Online Event -Sale", and a null event gives "Online Event
        // -null".
        return "Online Event -" + (event == null ? "null" : event.getDefaultTitle());
    }


}
