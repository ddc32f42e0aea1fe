package com.cydelor.advanceditor.photoedit.beautyMakeup.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.advanceditor.photoedit.R;
import com.cydelor.common.utils.DisplayUtil;

/**
 * The makeup panel's menu: whole style, lips, eyebrows, eye shadow, contour and blush, in the order
 * the panel maps menu indexes to makeup types. A tap selects the item and tells the listener.
 */
public class BeautyMuMenuAdapter extends RecyclerView.Adapter<BeautyMuMenuAdapter.MenuHolder> {

    public interface OnBeautyMenuListener {
        void onMenuClick(int index);
    }

    private static final int[] NAMES = {
            R.string.adedit_beauty_mu_style,
            R.string.adedit_beauty_mu_lips,
            R.string.adedit_beauty_mu_eyebrow,
            R.string.adedit_beauty_mu_eyeshadow,
            R.string.adedit_beauty_mu_trimming,
            R.string.adedit_beauty_mu_blush
    };

    private final Context context;
    private OnBeautyMenuListener listener;
    private int selected = 0;

    public BeautyMuMenuAdapter(Context context) {
        this.context = context;
    }

    public void setOnBeautyMenuListener(OnBeautyMenuListener listener) {
        this.listener = listener;
    }

    @Override
    public MenuHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        view.setLayoutParams(new RecyclerView.LayoutParams(DisplayUtil.dp2px(context, 72f),
                ViewGroup.LayoutParams.MATCH_PARENT));
        view.setGravity(Gravity.CENTER);
        return new MenuHolder(view);
    }

    @Override
    public void onBindViewHolder(MenuHolder holder, final int position) {
        holder.name.setText(NAMES[position]);
        holder.name.setTextColor(position == selected ? Color.parseColor("#FF2E63") : Color.parseColor("#333333"));
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected = position;
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onMenuClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return NAMES.length;
    }

    static class MenuHolder extends RecyclerView.ViewHolder {
        final TextView name;

        MenuHolder(TextView itemView) {
            super(itemView);
            name = itemView;
        }
    }
}
