/*
 * Adapter that shows one share icon for each package string it is given. Icons are looked up in a
 * map that covers the Facebook, Messenger and WhatsApp packages plus the "more" target. Items
 * carry no data or ids, so callers identify the chosen target by its position in the same array.
 */
package com.melnetor.event;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.melnetor.selfie.R;

import java.util.HashMap;
import java.util.Map;

public class ShareAdapter extends BaseAdapter {
    private Context context;
    private Map<String, Integer> iconMap = new HashMap<String, Integer>();
    private String[] packages;

    public ShareAdapter(Context context, String[] packages) {
        this.context = context;
        this.packages = packages;
        iconMap.put(ShareHelper.PKG_FACEBOOK, R.drawable.event_share_fb_selector);
        iconMap.put(ShareHelper.PKG_MESSENGER, R.drawable.event_share_messenger_selector);
        iconMap.put(ShareHelper.PKG_WHATSAPP, R.drawable.event_share_wp_selector);
        iconMap.put(ShareHelper.MORE_TARGET, R.drawable.event_share_more_selector);
    }

    @Override
    public int getCount() {
        if (packages == null) {
            return 0;
        }
        return packages.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // A fresh item view is inflated on every call.
        View view = inflater.inflate(R.layout.share_web_item_view, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.share_item_image);
        // A package with no icon in the map keeps the image set in the layout.
        if (packages != null && packages[position] != null && iconMap.get(packages[position]) != null) {
            imageView.setImageResource(iconMap.get(packages[position]));
        }
        return view;
    }

}
