/*
 * Feeds a grid or list with the share targets from ShareItem.sortedValues, fixed when the adapter
 * is built. Each row is a freshly inflated share_item layout showing the target's icon and, unless
 * labels are turned off, its name.
 */
package com.cydelor.share.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelor.share.R;
import com.cydelor.share.module.ShareItem;

public class ShareItemAdapter extends BaseAdapter {

    private Context context = null;
    private ShareItem[] items = null;
    private boolean showLabel = true;

    public ShareItemAdapter(Context context) {
        this.context = context;
        items = ShareItem.sortedValues();
        Log.d("ShareItemAdapter", "" + items.length);
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        // Every position reports the same id, 0.
        return 0;
    }

    /**
     * Only rows built after this call follow the new setting; rows already built keep their label
     * state.
     */
    public void setShowLabel(boolean show){
        this.showLabel = show;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, and convertView is not reused.
        convertView = LayoutInflater.from(context).inflate(R.layout.share_item, null);
        ImageView imageView = convertView.findViewById(R.id.icon_image);
        imageView.setImageResource(items[position].getIcon());
        TextView tv = convertView.findViewById(R.id.icon_txt);
        tv.setText(items[position].getName());
        if(!showLabel){
            tv.setVisibility(View.GONE);
        }
        return convertView;
    }
}
