/*
 * Backs a RecyclerView with the items built by FrameItemFactory, showing each item's icon and
 * tracking one selected position. A tap on a different item moves the selection, rebinds the whole
 * list and reports the index and the item's frame to the optional ItemClickListener.
 */
package com.cydelor.advanceditor.photoedit.frame;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.advanceditor.editbase.base.ItemClickListener;
import com.cydelor.advanceditor.photoedit.R;

import java.util.List;

public class FrameAdapter extends RecyclerView.Adapter {

    private Context context = null;

    private List<FrameItem> items = null;

    /**
     * Index of the activated row; it starts at 0, so the first item shows as selected before any
     * tap.
     */
    private int selectedPosition = 0;

    private ItemClickListener selectListener;

    public FrameAdapter(Context context) {
        this.context = context;

        items = FrameItemFactory.buildFrameItems(context);
    }

    public void setSelectListener(ItemClickListener listener) {
        this.selectListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.adedit_editor_recyclerview_frame_item, viewGroup, false);
        RecyclerView.ViewHolder h = new FrameViewHolder(view);
        return h;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        FrameViewHolder h = (FrameViewHolder) viewHolder;

        final FrameItem item = items.get(position);

        h.imageView.setImageResource(item.getIconRes());
        h.imageView.setActivated(selectedPosition == position);

        // The position is copied into a final local so the click handler reports the index this
        // row was bound for.
        final int p = position;
        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the selected row does nothing. Otherwise notifyDataSetChanged rebinds
                // every row, so the old row loses its activated state and the new one gains it.
                // The listener, if set, then gets null as its first argument, the tapped index and
                // that row's frame.
                if (selectedPosition == p) {
                    return;
                }
                selectedPosition = p;
                notifyDataSetChanged();

                if (selectListener != null) {
                    selectListener.onItemClick(null, p, item.getFrame());
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public static class FrameViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public FrameViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageview);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }
}
