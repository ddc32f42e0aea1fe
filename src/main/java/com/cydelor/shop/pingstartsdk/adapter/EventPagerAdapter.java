/*
 * Supplies the pages of a fragment view pager. The sticker, package-sale and collage pages are
 * built at once. Online event pages are added only after each event's cover image has loaded, so
 * the list keeps growing after construction. getCount and getItem read that same shared list.
 */
package com.cydelor.shop.pingstartsdk.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import com.cydelor.activities.event.EventManager;
import com.cydelor.service.event.Event;
import com.cydelor.shop.pingstartsdk.fragment.CollageFragment;
import com.cydelor.shop.pingstartsdk.fragment.EventFragment;
import com.cydelor.shop.pingstartsdk.fragment.LoadPicFragment;
import com.cydelor.shop.pingstartsdk.fragment.PackageSaleFragment;
import com.cydelor.shop.pingstartsdk.fragment.StickerFragment;

import java.util.LinkedList;
import java.util.List;

public class EventPagerAdapter extends FragmentPagerAdapter {

    /**
     * Page order is the list order, and event fragments are inserted at its front.
     */
    private List<Fragment> fragments = new LinkedList<>();
    private EventManager eventManager = EventManager.getInstance();
    private Fragment collageFragment;
    private StickerFragment stickerFragment;
    private PackageSaleFragment packageSaleFragment;
    private Context context;

    public EventPagerAdapter(Context context, FragmentManager fm, List<Event> events) {
        super(fm);
        this.context = context;
        // Called before the fixed pages are added, but it only starts image loads. Events reach
        // the list later, through the Handler created on the constructing thread.
        addEventFragments(events);
        packageSaleFragment = new PackageSaleFragment();
        stickerFragment = new StickerFragment();
        createCollageFragment();
        fragments.add(stickerFragment);
        fragments.add(packageSaleFragment);
        fragments.add(collageFragment);
    }

    private void addEventFragments(List<Event> events) {
        for (final Event event : events) {
            final EventFragment fragment = new EventFragment();
            fragment.setEvent(event);
            fragment.setClickListener(eventManager.getClickListener(event));
            // the event page is only shown once its image has loaded
            eventManager.loadEventImage(context, event, new EventManager.ImageLoadCallback() {
                @Override
                public void onImageLoaded(Bitmap bitmap) {
                    fragment.setCoverBitmap(bitmap);
                    // Each loaded event goes to index 0, so the last to load comes first. A
                    // loading before B gives B, A, sticker, sale, collage.
                    fragments.add(0,fragment);
                    notifyDataSetChanged();
                }

                @Override
                public void onImageUnavailable() {
                    // An event whose image fails to load is logged and never added as a page.
                    Log.d("ADViewPagerAdapter","onGetEventImageFailed");
                }
            }, new Handler());
        }
    }

    private void createCollageFragment(){
        collageFragment = new CollageFragment();
    }

    @Override
    public Fragment getItem(int position) {
        // Any out-of-range or null slot gets a fresh LoadPicFragment instead of an exception.
        if (position < 0 || position >= fragments.size() || fragments.get(position) == null) {
            return new LoadPicFragment();
        } else {
            return fragments.get(position);
        }
    }

    @Override
    public int getCount() {
        // The count rises as event images arrive, starting at 3 for the fixed pages.
        return fragments.size();
    }

    @Override
    public long getItemId(int position) {
        // Keyed by the page itself, as an event page added at the front moves the others.
        return fragments.get(position).hashCode();
    }

    @Override
    public int getItemPosition(Object object) {
        int position = fragments.indexOf(object);
        return position < 0 ? POSITION_NONE : position;
    }
}
