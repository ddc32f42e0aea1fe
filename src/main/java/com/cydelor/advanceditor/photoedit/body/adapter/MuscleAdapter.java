/*
 * Shows a fixed "none" cell at position 0, followed by one thumbnail cell per path loaded from the
 * app's asset folder with Glide. Adapter position p ≥ 1 maps to paths[p − 1]. selectedPosition
 * marks the highlighted cell: clicks report to the listener, move the selection and rebind every
 * cell, while setPaths swaps the list and resets the selection to the first thumbnail.
 */
package com.cydelor.advanceditor.photoedit.body.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.melnetor.gallery.roundimgaeview.RoundedImageView;
import com.cydelor.advanceditor.photoedit.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 肌肉
 */

public class MuscleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context context;

    protected List<String> paths = new ArrayList<>();

    protected MuscleItemListener listener;

    /**
     * The selection starts on the first thumbnail, not on the none cell. With an empty list there
     * is no position 1, so nothing appears selected.
     */
    protected int selectedPosition = 1;

    public MuscleAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 gets view type 0, so exactly one none cell is shown.
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new NoneViewHolder(LayoutInflater.from(context).inflate(R.layout.adedit_muscle_item_none
                    , parent, false));
        } else {
            return new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.adedit_muscle_item_normal,
                    parent, false));
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        switch (getItemViewType(position)) {
            case 0:
                NoneViewHolder noneHolder = (NoneViewHolder) holder;
                // The none cell shows selection through its selected state, while thumbnail cells
                // use the cover overlay.
                noneHolder.itemView.setSelected(selectedPosition == position);
                noneHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Without a listener, clicks do nothing and the selection does not move.
                        if (listener != null) {
                            listener.onNoneClick();
                            selectedPosition = position;
                            // A full rebind is needed so the previously highlighted cell loses its
                            // highlight.
                            notifyDataSetChanged();
                        }
                    }
                });
                break;
            case 1:
                ItemViewHolder itemHolder = (ItemViewHolder) holder;
                itemHolder.cover.setVisibility(selectedPosition == position ? View.VISIBLE : View.GONE);
                // Positions are shifted by one for the none cell: position 3 reads paths.get(2).
                String pathName = "file:///android_asset/" + paths.get(position - 1);
                Glide.with(context).load(pathName).into(itemHolder.thumb);
                itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            // The listener receives the adapter position, which is one more than
                            // the list index of the path.
                            listener.onItemClick(position, paths.get(position - 1));
                            selectedPosition = position;
                            notifyDataSetChanged();
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        // The count includes the none cell, so an empty list still shows one cell.
        return paths.size() + 1;
    }

    public void setPaths(List<String> paths) {
        // The adapter copies the caller's entries into its own list, so later changes to the
        // caller's list are not seen.
        this.paths.clear();
        this.paths.addAll(paths);
        // A new list always starts with its first thumbnail selected.
        selectedPosition = 1;
        notifyDataSetChanged();
    }

    public void setListener(MuscleItemListener listener) {
        this.listener = listener;
    }

    public static class NoneViewHolder extends RecyclerView.ViewHolder {

        NoneViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        public RoundedImageView thumb;
        public ImageView cover;

        ItemViewHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.ri_muscle_thumb);
            cover = itemView.findViewById(R.id.ri_muscle_cover);
        }
    }


    /**
     * onNoneClick is called for the none cell and onItemClick for thumbnails, each before the
     * selection changes.
     */
    public interface MuscleItemListener {
        void onNoneClick();

        void onItemClick(int position, String path);
    }
}
