/*
 * Shows six fixed bokeh options, each an icon and a label taken by index from two parallel
 * resource arrays, and reports taps through OnBokehSelectListener. The last entry gets view type 1
 * and acts as a plain button: tapping it always calls the listener and never moves the highlight.
 * Every other entry is highlighted when its index equals selectedIndex. A tap on a different entry
 * calls the listener, stores the index and rebinds the whole list so the highlight moves.
 */
package com.cydelor.advanceditor.photoedit.bokeh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.advanceditor.photoedit.R;

/**
 * 背景虚化Adapter
 */
public class BokehAdapter extends RecyclerView.Adapter {

    private OnBokehSelectListener listener;

    /**
     * 当前选中的效果的序号
     */
    private int selectedIndex = 0;

    /**
     * The order must match labelResIds index for index, and getItemViewType treats the final icon
     * index as the special entry.
     */
    private int[] iconResIds = {R.drawable.adedit_boken_circular_selector, R.drawable.adedit_boken_triangle_selector, R.drawable.adedit_boken_hexago_selector,
            R.drawable.adedit_boken_heart_selector, R.drawable.adedit_boken_eraser_selector, R.drawable.adedit_boken_help_selector};
    private int[] labelResIds = {R.string.adedit_boken_round, R.string.adedit_boken_triangle, R.string.adedit_boken_hexagon,
            R.string.adedit_boken_heart, R.string.adedit_editbeauty_manualeraser, R.string.adedit_edit_help};

    private Context context;

    public BokehAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The cast holds because inflateItemHolder creates every holder this adapter hands out.
        bindItemHolder((BokehItemHolder) holder, position);
    }

    public BokehItemHolder inflateItemHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.adedit_boken_item, parent, false);
        return new BokehItemHolder(itemView);
    }

    public void bindItemHolder(BokehItemHolder holder, final int position) {
        holder.icon.setImageResource(iconResIds[position]);
        holder.label.setText(labelResIds[position]);
        int viewType = getItemViewType(position);
        if (viewType == 1) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onBokehSelected(position);
                    }
                }
            });
        } else {
            holder.itemView.setSelected(position == selectedIndex);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selection moves only when a listener is set and the tapped entry differs, so
                    // a repeat tap or a missing listener leaves selectedIndex unchanged.
                    if (listener != null && selectedIndex != position) {
                        listener.onBokehSelected(position);

                        selectedIndex = position;
                        // A full rebind is needed so the old row loses its selected state and the
                        // new row gains it.
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Both arrays hold six entries, so the count is six; taking the minimum keeps binding
        // inside both arrays.
        return Math.min(iconResIds.length, labelResIds.length);
    }

    @Override
    public int getItemViewType(int position) {
        // With six icons, only position 5 returns 1.
        return position == iconResIds.length - 1 ? 1 : 0;
    }

    public void setListener(OnBokehSelectListener listener) {
        this.listener = listener;
    }

    class BokehItemHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView label;

        BokehItemHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.image_view);
            label = itemView.findViewById(R.id.text_view);
        }
    }

    public interface OnBokehSelectListener {
        void onBokehSelected(int index);
    }
}
