/*
 * Shows the watermark list as square cells in a RecyclerView and highlights the cell at
 * selectedIndex. A click goes to onItemClick. For a non-VIP user, position 0 opens the VIP page
 * instead. Otherwise, and only when a listener is set, the click updates the selection, notifies
 * the listener, rebinds all cells, hides that cell's new badge and logs a statistics event.
 * setSelectedIndex lets the host move the highlight from outside.
 */
package com.cydelor.watermark;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.melnetor.selfie.AppConfig;
import com.melnetor.stat.StatApi;
import com.melnetor.util.Dimen;
import com.melnetor.util.IntentUtils;
import com.cydelor.mediabridgelib.bean.watermark.Watermark;

import java.util.HashMap;
import java.util.List;

public class WatermarkAdapter extends RecyclerView.Adapter<WatermarkAdapter.WatermarkViewHolder> {

    private final List<Watermark> watermarks;
    private final Context context;
    private final LayoutInflater inflater;
    private OnWatermarkSelectedListener listener;
    /**
     * Position drawn as selected; it starts at the first item and is not checked against the list
     * size.
     */
    private int selectedIndex = 0;

    public WatermarkAdapter(Context context, List<Watermark> watermarks) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.watermarks = watermarks;
    }

    @Override
    public WatermarkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_watermark, parent, false);
        // The cell side is one third of the screen width after removing a dp15 margin on each
        // side; for example, at 1080 px wide with dp15 at 45 px, (1080 - 90) / 3 = 330 px.
        int width = (context.getResources().getDisplayMetrics().widthPixels - Dimen.dp15 * 2) / 3;
        itemView.getLayoutParams().width = width;
        itemView.getLayoutParams().height = width;
        return new WatermarkViewHolder(itemView, width);
    }

    @Override
    public void onBindViewHolder(final WatermarkViewHolder holder, int position) {
        // The selected state is recomputed on every bind, so moving selectedIndex needs a rebind
        // before the highlight moves.
        holder.itemLayout.setSelected(position == selectedIndex);
        holder.thumbView.setImageResource(watermarks.get(position).mThumbResId);
        // The lambda captures the position passed to this bind call.
        holder.itemLayout.setOnClickListener(view -> onItemClick(position, holder, view));
    }

    private void onItemClick(int position, WatermarkViewHolder holder, View view) {
        // Position 0 is gated: a non-VIP user is sent to the VIP page, and neither the selection
        // nor the listener is touched.
        if(position == 0 && !AppConfig.getInstance().isVip()) {
            IntentUtils.openVipPage(context);
            return;
        }
        // Without a listener the click does nothing beyond the VIP check, not even moving the
        // highlight.
        if (listener != null) {
            this.selectedIndex = position;
            listener.onWatermarkSelected(watermarks.get(position), position);
            // Rebinds every cell so the old highlight clears and the new one appears.
            notifyDataSetChanged();
            if(holder.newIcon.getVisibility() == View.VISIBLE) {
                holder.newIcon.setVisibility(View.GONE);
            }
            HashMap<String, String> params = new HashMap<>();
            // The event's index parameter is the position as a decimal string.
            params.put("index", position + "");
            StatApi.onEvent(context, "watermark_select_one", params);
        }
    }

    @Override
    public int getItemCount() {
        return watermarks.size();
    }


    public static class WatermarkViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbView;
        View selectedView;
        RelativeLayout itemLayout;
        ImageView newIcon;

        WatermarkViewHolder(View itemView, int width) {
            super(itemView);
            selectedView = itemView.findViewById(R.id.iv_watermark_selected);
            thumbView = itemView.findViewById(R.id.iv_watermark_thumb);
            newIcon = itemView.findViewById(R.id.watermark_new_icon);
            itemLayout = itemView.findViewById(R.id.item_watermark_layout);
            RelativeLayout.LayoutParams itemParam = (RelativeLayout.LayoutParams) itemLayout.getLayoutParams();

            // The inner layout is 80% of the cell side, so 330 px gives 264 px. The cast requires
            // the layout's parent to be a RelativeLayout.
            itemParam.height = itemParam.width = (int) (width * 0.8);
            itemLayout.setLayoutParams(itemParam);
        }

    }

    public void setListener(OnWatermarkSelectedListener listener) {
        this.listener = listener;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    public interface OnWatermarkSelectedListener {
        void onWatermarkSelected(Watermark watermark, int index);
    }
}
