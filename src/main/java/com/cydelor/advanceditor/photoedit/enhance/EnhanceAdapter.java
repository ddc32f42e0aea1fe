/*
 * Shows a fixed list of seven enhancement tools, each an icon and a label, in a RecyclerView and
 * keeps one entry selected. The constructor builds the list once; each bind marks the row at
 * selectedIndex as activated so its selector drawable and text show the chosen state. A tap moves
 * the selection, rebinds every row, then passes the tapped EnhanceItem to the listener given
 * through setListener.
 */
package com.cydelor.advanceditor.photoedit.enhance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.advanceditor.photoedit.R;

import java.util.ArrayList;
import java.util.List;

public class EnhanceAdapter extends RecyclerView.Adapter<EnhanceAdapter.EnhanceViewHolder> {
    private EnhanceAdapter.OnEnhanceItemClickListener listener;
    private Context context;
    private java.util.List<EnhanceItem> items;
    /**
     * Starts at 0, so the first item, brightness, shows as selected before any tap.
     */
    private int selectedIndex = 0;

    public EnhanceAdapter(Context context) {
        this.context = context;
        initItems();
    }

    public void setListener(EnhanceAdapter.OnEnhanceItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public EnhanceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.adedit_enhance_edit_item, parent, false);
        return new EnhanceViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(EnhanceViewHolder viewHolder, final int position) {
        // res and name are resource ids set in initItems; the icon is a selector drawable that
        // follows the activated state set below.
        viewHolder.iconView.setImageDrawable(context.getResources().getDrawable(items.get(position).res));
        viewHolder.nameView.setText(items.get(position).name);
        viewHolder.iconView.setActivated(position == selectedIndex);
        viewHolder.nameView.setActivated(position == selectedIndex);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler keeps the position from this bind; notifyDataSetChanged rebinds all
                // rows, so the old row loses its activated state and the new one gains it.
                selectedIndex = position;
                notifyDataSetChanged();
                // Without a listener a tap still moves the highlight, but no callback fires.
                if (listener != null) {
                    listener.onItemClick(items.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    private void initItems() {

        // Add order is display order, which does not follow the numeric TYPE values: contrast (3)
        // comes second and vignette (2) third.
        items = new ArrayList<>();

        items.add(new EnhanceItem(EnhanceItem.TYPE_BRIGHTNESS, R.drawable.adedit_enhance_brightness_selector,
                R.string.adedit_Edit_brightness));

        items.add(new EnhanceItem(EnhanceItem.TYPE_CONTRAST, R.drawable.adedit_enhance_contrast_selector,
                R.string.adedit_Edit_contrast));

        items.add(new EnhanceItem(EnhanceItem.TYPE_VIGNETTE, R.drawable.adedit_enhance_vignette_selector,
                R.string.adedit_Edit_vignette));

        items.add(new EnhanceItem(EnhanceItem.TYPE_FADE, R.drawable.adedit_enhance_fade_selector,
                R.string.adedit_Edit_Fade));

        items.add(new EnhanceItem(EnhanceItem.TYPE_TEMPERATURE, R.drawable.adedit_enhance_temperature_selector,
                R.string.adedit_Edit_Temperature));

        items.add(new EnhanceItem(EnhanceItem.TYPE_SATURATION, R.drawable.adedit_enhance_saturation_selector,
                R.string.adedit_Edit_Saturation));

        items.add(new EnhanceItem(EnhanceItem.TYPE_SHARPEN, R.drawable.adedit_enhance_sharpen_selector,
                R.string.adedit_Edit_Sharpen));
    }

    public interface OnEnhanceItemClickListener {
        void onItemClick(EnhanceItem item);
    }

    /**
     * Finds the icon and label once per inflated row so that binding does not repeat the lookups.
     */
    class EnhanceViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameView;

        public EnhanceViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_enhance);
            nameView = itemView.findViewById(R.id.tv_enhance);
        }
    }
}
