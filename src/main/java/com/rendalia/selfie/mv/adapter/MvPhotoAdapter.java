/*
 * Binds a grid of photo slots for a RecyclerView. Each slot index maps to an optional image path
 * in a SparseArray, and an empty or missing path draws the placeholder view. The slot count is set
 * at construction or by setPhotos, and it does not shrink when a path is removed. Clicks and the
 * public setters change selectedPosition or clickedPosition and then call notifyDataSetChanged, so
 * every visible slot is rebound and shows the new highlight. The mode is fixed at construction; it
 * picks between the selection frame and the edit highlight and decides whether deleting is
 * allowed.
 */
package com.rendalia.selfie.mv.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melnetor.gallery.roundimgaeview.RoundedImageView;
import com.rendalia.selfie.mv.R;

import java.util.List;

public class MvPhotoAdapter extends RecyclerView.Adapter {
    /**
     * Number of slots reported to RecyclerView. It can be larger than the number of stored paths,
     * since the count constructor stores none.
     */
    private int itemCount;
    /**
     * Slot that shows the frame in modes 0 and 2 and that addPhoto writes into; -1 means no slot
     * is selected.
     */
    public  int selectedPosition = -1;

    /**
     * Slot that shows the edit highlight in mode 1; -1 means none, which is the value
     * clearClickedPosition restores.
     */
    public int clickedPosition = -1;
    private int mode;
    /**
     * Keyed by slot index; a slot with no entry or an empty string is drawn as the placeholder.
     */
    private SparseArray<String> photoPaths = new SparseArray<>();
    private OnPhotoSelectListener listener = null;

    static class PhotoViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView normalIcon;
        RelativeLayout pressedIcon;
        ImageView cancelIcon;
        ImageView pressedFrame;
        RelativeLayout editPressedIcon;
        RelativeLayout itemContainer;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            normalIcon = itemView.findViewById(R.id.photo_item_normal_icon);
            pressedIcon = itemView.findViewById(R.id.photo_item_pressed_icon);
            cancelIcon = itemView.findViewById(R.id.photo_select_cancel);
            pressedFrame = itemView.findViewById(R.id.item_pressed_kuang_icon);
            editPressedIcon = itemView.findViewById(R.id.photo_item_edit_pressed_icon);
            itemContainer = itemView.findViewById(R.id.item_rcRelativeLayout);

        }
    }

    /**
     * Creates count empty slots, all drawn as placeholders until addPhoto or setPhotos fills them.
     */
    public MvPhotoAdapter(int count, int mode) {
        this.mode = mode;
        this.itemCount = count;
    }

    /**
     * One slot per list entry, keyed 0 to size minus 1 in list order; append fits because the keys
     * only grow.
     */
    public MvPhotoAdapter(List<String> photoPaths, int mode) {
        this.mode = mode;
        this.itemCount = photoPaths.size();

        this.photoPaths.clear();
        for (int i = 0; i < photoPaths.size(); i++) {
            this.photoPaths.append(i, photoPaths.get(i));
        }

    }

    public PhotoViewHolder createPhotoViewHolder(ViewGroup parent, int type) {
        return new PhotoViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_mv_select_photo, parent, false));
    }

    /**
     * Runs for each slot on every rebind, so it must set each view's visibility again rather than
     * rely on what a recycled holder last showed.
     */
    public void bindItem(PhotoViewHolder holder, final int position) {
        Context context = holder.itemView.getContext();
        final String path = photoPaths.get(position);
        // Decodes to a square of the dp_72 dimension on both sides, center-cropped and with no
        // fade.
        RequestOptions requestOptions = new RequestOptions().centerCrop().dontAnimate().override(context.getResources().getDimensionPixelOffset(R.dimen.dp_72), context.getResources().getDimensionPixelOffset(R.dimen.dp_72));

        // Only a non-empty path starts a load; an empty slot hides the image view instead of
        // clearing it.
        if (!TextUtils.isEmpty(path)) Glide.with(context)
                .asBitmap()
                .apply(requestOptions)
                .load(photoPaths.get(position))
                .into(holder.normalIcon);

        if (TextUtils.isEmpty(path)) {
            holder.normalIcon.setVisibility(View.GONE);
            holder.cancelIcon.setVisibility(View.GONE);
            holder.pressedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.normalIcon.setVisibility(View.VISIBLE);
            holder.cancelIcon.setVisibility(View.VISIBLE);
            holder.pressedIcon.setVisibility(View.GONE);
        }

        // modes 0 and 2 show the selection frame; mode 1 shows the edit highlight instead
        switch (mode) {
            case 0:
            case 2:
                if (selectedPosition == position) {
                    holder.pressedFrame.setVisibility(View.VISIBLE);
                } else {
                    holder.pressedFrame.setVisibility(View.GONE);
                }
                break;
            // Mode 1 hides the cancel button that was made visible above, so a filled slot shows
            // no delete control in this mode.
            case 1:
                holder.pressedFrame.setVisibility(View.GONE);
                holder.editPressedIcon.setVisibility(
                        clickedPosition == position ? View.VISIBLE : View.GONE);
                holder.cancelIcon.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        // The listeners capture this bind's position; every change calls notifyDataSetChanged, so
        // slots are rebound and the captured index stays current.
        holder.itemContainer.setOnClickListener(v -> onSelectClick(position, holder, v));
        holder.cancelIcon.setOnClickListener(v -> onDeleteClick(position, v));
    }

    /**
     * Sets both indexes so that either highlight follows the tap. In mode 1 with a listener, the
     * listener is told before the rebind; otherwise the frame is shown on the tapped holder at
     * once and the rebind settles the other slots.
     */
    private void onSelectClick(int position, PhotoViewHolder holder, View v) {
        selectedPosition = position;
        clickedPosition = position;
        if (mode == 1 && listener != null) {
            listener.onSelect(position);
            notifyDataSetChanged();
            return;
        }
        holder.pressedFrame.setVisibility(View.VISIBLE);
        notifyDataSetChanged();
    }

    /**
     * Ignored in mode 1. In the other modes the path is removed but itemCount stays, so the slot
     * remains as a placeholder and becomes selected for the next addPhoto. Example: slots 0 to 2
     * are filled, deleting 1 leaves it empty, and addPhoto then puts the new path back at 1.
     */
    private void onDeleteClick(int position, View v) {
        if (mode == 1) {
            return;
        }
        selectedPosition = position;

        photoPaths.remove(position);

        notifyDataSetChanged();
        if (listener != null) listener.onDelete();
    }

    /**
     * Stores the path at the selected slot, replacing any old path, then moves the selection one
     * slot on, clamped to the last slot. Example with 3 slots: selected 1 becomes 2; selected 2
     * becomes 3 and is clamped back to 2, so later adds keep overwriting the last slot.
     */
    public void addPhoto(String photoPath) {
        photoPaths.put(selectedPosition, photoPath);

        selectedPosition++;
        if (selectedPosition >= getItemCount()) {
            selectedPosition = getItemCount() - 1;
        }
        notifyDataSetChanged();
    }


    public void setPhotos(List<String> photoPaths) {
        // A null or empty list keeps the current paths and slot count.
        if (photoPaths != null && !photoPaths.isEmpty()) {
            this.photoPaths.clear();
            for (int i = 0; i < photoPaths.size(); i++) {
                // Keys restart at 0, so old keys beyond the new list's length are gone and
                // itemCount matches the new list.
                this.photoPaths.put(i, photoPaths.get(i));
            }
            this.itemCount = this.photoPaths.size();
        }
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    /**
     * Counts stored entries, not slots, so the result can be below getItemCount after deletions or
     * with the count constructor.
     */
    public int getPhotoCount() {
        return photoPaths.size();
    }

    public void clearClickedPosition() {
        clickedPosition = -1;
        notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The cast holds because onCreateViewHolder only creates PhotoViewHolder instances.
        bindItem((PhotoViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPhotoViewHolder(parent, viewType);
    }

    /**
     * Returns the adapter's own array, not a copy; changes made through it appear only after the
     * next rebind.
     */
    public SparseArray<String> getPhotos() {
        return photoPaths;
    }

    public void setListener(OnPhotoSelectListener listener) {
        this.listener = listener;
    }

    /**
     * onSelect fires on taps in mode 1 and receives the tapped index. onDelete fires after a
     * cancel tap in the other modes, once the path is removed and the rebind has been requested.
     */
    public interface OnPhotoSelectListener {
        void onSelect(int position);

        void onDelete();
    }
}
