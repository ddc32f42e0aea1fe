/*
 * BaseAdapter that shows one StampGroup's stamps as image items. The stamp list is fetched once,
 * in the constructor. Each item view carries its Stamp as tag and its position as id, so click
 * handlers can recover which stamp was chosen.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.melnetor.faceeditor.R;

import java.util.List;

public class StampAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private StampGroup group = null;
    private List<Stamp> stamps = null;
    private Context context;
    
    public StampAdapter(Context context, StampGroup group) {
        this.context = context;
        this.group = group;
        // getStamps loads the group's config on first use; the adapter keeps that same list
        // instance.
        this.stamps = group.getStamps();
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Ignores convertView and inflates a new item every call, so each row also fetches its
        // thumbnail again.
        convertView = inflater.inflate(
                R.layout.editor_face_stamp_item, null);
        ImageView imageView = (ImageView) convertView
                .findViewById(R.id.stamp_image);
        Bitmap stamp = stamps.get(position).getThumbnail();
        imageView.setImageBitmap(stamp);
        convertView.setTag(getItem(position));
        convertView.setId(position);
        return convertView;
    }

    @Override
    public int getCount() {
        return stamps.size();
    }

    @Override
    public Object getItem(int position) {
        return stamps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
