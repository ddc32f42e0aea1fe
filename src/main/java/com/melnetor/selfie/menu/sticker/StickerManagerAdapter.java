/*
 * A RecyclerView adapter that shows stickers as square thumbnail cells and toggles a cell's
 * selection on each tap. The selection lives in StickerManager's shared selectedStickers list, not
 * in the adapter, so it survives rebinding and scrolling. Each bind loads the thumbnail, sets the
 * tap toggle, and shows the pressed overlay when a selected sticker has the same resource id.
 * updateSelection selects all or none, and the listener hears about every tap.
 */
package com.melnetor.selfie.menu.sticker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.R;
import com.melnetor.util.ImageLoader;
import com.cydelor.sticker.server.response.Sticker;

import java.util.List;

public class StickerManagerAdapter extends RecyclerView.Adapter {

    private Context context;
    private StickerManager stickerManager;
    private List<Sticker> stickers;
    private OnSelectionChangeListener listener;

    public void setListener(OnSelectionChangeListener listener) {
        this.listener = listener;
    }

    public StickerManagerAdapter(Context context) {
        this.context = context;
        stickerManager = StickerManager.getInstance();
    }

    /**
     * The first non-null list is kept as is, and later lists are copied into it, so that first
     * list is changed by later calls; null is ignored, and no notify is sent here.
     */
    public void setStickers(List<Sticker> ls) {
        if (ls != null) {
            if (this.stickers != null) {
                stickers.clear();
                stickers.addAll(ls);
            } else {
                stickers = ls;
            }
        }
    }

    /**
     * With isAdd true the selection becomes every sticker now shown; with false it is emptied.
     * Either way all cells are rebound.
     */
    public void updateSelection(boolean isAdd) {
        stickerManager.selectedStickers.clear();
        if (isAdd) {
            stickerManager.selectedStickers.addAll(stickers);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return stickers != null ? stickers.size() : 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return newHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        bindHolder((StickerViewHolder) holder, position);
    }

    public StickerViewHolder newHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.sticker_manager_item_view, parent, false);
        // The cell side is one sixth of displayWidth, for example 1080 / 6 = 180 px square.
        int size = AppConfig.getInstance().displayWidth / 6;
        view.setLayoutParams(new RelativeLayout.LayoutParams(size, size));
        return new StickerViewHolder(view);
    }

    public void bindHolder(final StickerViewHolder holder, int position) {
        final Sticker sticker = stickers.get(position);
        ImageLoader.with(context).load(sticker.getResThumb())
                .apply(new RequestOptions().placeholder(R.drawable.default_big).centerCrop())
                .into(holder.iconView);
        holder.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Visibility is flipped first, and the new state then decides whether the sticker
                // joins or leaves the shared selection.
                holder.pressedView.setVisibility(holder.pressedView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                if (holder.pressedView.getVisibility() == View.VISIBLE) {
                    stickerManager.selectedStickers.add(sticker);
                } else {
                    stickerManager.selectedStickers.remove(sticker);
                }
                if(listener != null){
                    listener.onSelectionChanged();
                }
            }
        });

        // The overlay is set from the shared selection on every bind, so a recycled holder does
        // not keep the previous cell's state.
        boolean isSelected = false;
        for (int i = 0; i < stickerManager.selectedStickers.size(); i++) {
            if (stickerManager.selectedStickers.get(i).getResId() == sticker.getResId()) {
                isSelected = true;
                break;
            }
        }
        holder.pressedView.setVisibility(isSelected ? View.VISIBLE : View.GONE);
    }

    static class StickerViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        ImageView pressedView;

        public StickerViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_icon_sticker);
            pressedView = itemView.findViewById(R.id.iv_icon_sticker_pressed);
        }
    }
    public interface OnSelectionChangeListener{
        void onSelectionChanged();
    }
}
