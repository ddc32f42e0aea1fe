/*
 * An adapter that gives the grid zero or one header row. setProperty reads the header layout id
 * and refreshes, getItemCount returns 1 only for a nonzero id, and onCreateViewHolder inflates
 * that id.
 */
package com.melnetor.gallery.version2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melnetor.gallery.Property;

/**
 * The photo grid's header: one row inflated from the Property's header layout
 * (viewBinder.headerLayoutId), none when the Property names no header.
 */
public class GalleryLayoutHeader extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * 0 means no header; the count is then 0, so onCreateViewHolder is never called.
     */
    private int headerLayoutId = 0;

    public void setProperty(Property property) {
        headerLayoutId = property != null && property.viewBinder != null ? property.viewBinder.headerLayoutId : 0;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(headerLayoutId, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemViewType(int position) {
        // The layout id doubles as the view type, so a new header layout gets a new type instead
        // of reusing a holder inflated from the old one.
        return headerLayoutId;
    }

    @Override
    public int getItemCount() {
        return headerLayoutId != 0 ? 1 : 0;
    }
}
