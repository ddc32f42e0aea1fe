/*
 * Keeps a fixed row of photo slots for a selection page, each either filled with an image path or
 * empty, and draws them as thumbnails in one of two layouts chosen by editMode. Two stores hold
 * the paths: photoPaths is the ordered slot list that sets the item count, and positionPaths maps
 * slot index to path and is what bindItem draws from. addPhoto fills the slot at selectedPosition
 * and moves the selection on, a remove tap clears a slot, and setPhotos merges a new list with
 * paths already picked. Taps are reported through OnPhotoActionListener, and every state change
 * ends in a full notifyDataSetChanged.
 */
package com.rendalia.selfie.statictemplate.adapter;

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
import com.melnetor.selfie.AppConfig;
import com.melnetor.gallery.roundimgaeview.RoundedImageView;
import com.rendalia.selfie.statictemplate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择页面 照片选择 列表
 */
public class PhotoSelectAdapter extends RecyclerView.Adapter {
    /**
     * Ordered slot list in which an empty string marks an unfilled slot; while it is non-empty,
     * its size is the item count.
     */
    private List<String> photoPaths;

    /**
     * Holds an entry only for filled slots, keyed by slot index; bindItem reads from here and
     * getPhotoCount counts its entries.
     */
    private SparseArray<String> positionPaths;
    /**
     * Slot that the next addPhoto writes into and, outside edit mode, the one drawn with the
     * highlight frame; -1 means none.
     */
    public int selectedPosition = -1;

    /**
     * Slot drawn with the edit highlight in edit mode; -1 means none.
     */
    public int editPosition = -1;
    //编辑状态
    private boolean editMode = true;
    /**
     * Item count used while photoPaths is empty; after a non-empty setPhotos it follows that
     * list's size.
     */
    private int photoCount = 0;

    private Context mContext;

    private OnPhotoActionListener listener = null;

    public PhotoSelectAdapter(List<String> paths, int total, boolean isEdit) {
        photoPaths = new ArrayList<String>();
        positionPaths = new SparseArray<>();
        editMode = isEdit;
        // Set before setPhotos so that call can drop entries of positionPaths beyond the new list
        // length.
        this.photoCount = total;
        setPhotos(paths);
        mContext = AppConfig.getInstance().appContext.getApplicationContext();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPhotoViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((PhotoViewHolder) holder, position);
    }

    class PhotoViewHolder extends RecyclerView.ViewHolder {

        RoundedImageView photoImage;

        RelativeLayout itemLayout;

        RelativeLayout pressedIcon;

        ImageView cancelIcon;

        ImageView kuangIcon;

        RelativeLayout editPressedIcon;


        public PhotoViewHolder(View itemView) {
            super(itemView);
            photoImage = itemView.findViewById(R.id.photo_item_normal_icon);
            pressedIcon = itemView.findViewById(R.id.photo_item_pressed_icon);

            cancelIcon = itemView.findViewById(R.id.photo_select_cancel);
            kuangIcon = itemView.findViewById(R.id.item_pressed_kuang_icon);
            editPressedIcon = itemView.findViewById(R.id.photo_item_edit_pressed_icon);
            itemLayout = itemView.findViewById(R.id.item_rcRelativeLayout);
        }
    }

    public PhotoViewHolder createPhotoViewHolder(ViewGroup parent, int viewType) {
        // Edit mode has its own item layout, which matches the smaller thumbnail size chosen in
        // bindItem.
        View itemView = LayoutInflater.from(parent.getContext()).inflate((editMode ? R.layout.item_st_select_photo_editor : R.layout.item_st_select_photo), parent, false);
        return new PhotoViewHolder(itemView);
    }

    /**
     * 初始化 填图片
     *
     * @param holder
     * @param position
     */
    public void bindItem(final PhotoViewHolder holder, final int position) {
        // Reads the filled-slot map rather than photoPaths, so a slot cleared by onCancelClick
        // shows as empty right away.
        final String path = positionPaths.get(position);
        //依据列表布局修改缩略大小
        int size = mContext.getResources().getDimensionPixelOffset(editMode ? R.dimen.dp_48 : R.dimen.dp_72);
        // Thumbnails are decoded at a square target of the size picked above, for example dp_48 in
        // edit mode, so large photos are not loaded at full size.
        RequestOptions options = new RequestOptions().centerCrop().dontAnimate().override(size, size);
        if (!TextUtils.isEmpty(path)) {
            Glide.with(mContext).asBitmap().apply(options).load(path).into(holder.photoImage);
        }
        // An empty slot hides the image and the remove button and shows the placeholder instead.
        if (TextUtils.isEmpty(path)) {
            holder.photoImage.setVisibility(View.GONE);
            holder.cancelIcon.setVisibility(View.GONE);
            holder.pressedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.photoImage.setVisibility(View.VISIBLE);
            holder.cancelIcon.setVisibility(View.VISIBLE);
            holder.pressedIcon.setVisibility(View.GONE);
        }
        // In edit mode the remove button is hidden whatever the path, so onCancelClick cannot be
        // reached from this layout.
        if (editMode) {
            //编辑状态高亮七点 选中编辑框，
            holder.editPressedIcon.setVisibility(editPosition == position ? View.VISIBLE : View.GONE);
            //去掉列表 高亮的，和x号
            holder.cancelIcon.setVisibility(View.GONE);
            holder.kuangIcon.setVisibility(View.GONE);
        } else {
            //选择图片状态框框高亮
            if (selectedPosition == position ) {
                holder.kuangIcon.setVisibility(View.VISIBLE);
            } else {
                holder.kuangIcon.setVisibility(View.GONE);
            }
        }
        // The listeners capture the position this bind was made for; every change triggers a full
        // rebind, which sets them again with current positions.
        holder.itemLayout.setOnClickListener(v -> onEditClick(position, holder, v));
        holder.cancelIcon.setOnClickListener(v -> onCancelClick(position, v));
    }

    /**
     * 点击条目：记录选中位置，编辑模式下通知监听
     * @param position
     * @param holder
     * @param v
     */
    private void onEditClick(final int position, final PhotoViewHolder holder, View v) {
        // Both positions follow the tap, so the next addPhoto fills this slot.
        selectedPosition = position;
        editPosition = position;
        // In edit mode the listener is told which slot to edit, and the rebind moves the edit
        // highlight onto it.
        if (editMode && listener != null) {
            listener.onPhotoEditRequested(position);
            notifyDataSetChanged();
            return;
        }
        // Outside edit mode the frame appears at once, and the rebind keeps it because
        // selectedPosition now equals this slot.
        holder.kuangIcon.setVisibility(View.VISIBLE);
        notifyDataSetChanged();
    }

    /**
     * 移除
     *
     * @param position
     * @param v
     */
    private void onCancelClick(final int position, View v) {
        // Clearing happens only outside edit mode. The slot stays in photoPaths as an empty string
        // so the item count does not shrink, and it becomes the selected slot so the next addPhoto
        // refills it; the listener is told after the refresh.
        if (!editMode) {
            selectedPosition = position;
            photoPaths.set(position, "");
            positionPaths.remove(position);
            notifyDataSetChanged();
            if (listener != null) {
                listener.onPhotoCancelled(position);
            }
        }
    }

    /**
     * 添加图片，并移动下次选择地址
     *
     * @param path
     */
    public void addPhoto(String path) {
        // When photoPaths is empty the count comes from photoCount, so the list is padded with
        // empty strings to that many slots before any set. Example: photoCount 4 and no paths
        // gives four empty strings.
        int slotCount = getItemCount();
        while (photoPaths.size() < slotCount) {
            photoPaths.add("");
        }
        // selectedPosition must already be a valid slot index here, since List.set throws for -1
        // or for an index past the end.
        photoPaths.set(selectedPosition, path);
        positionPaths.put(selectedPosition, path);
        //自动移动选择下一个
        selectedPosition++;
        //防止到最后一个了，
        if (selectedPosition >= getItemCount()) {
            selectedPosition = getItemCount() - 1;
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

    public int getPhotoCount() {
        // Counts filled slots, not all slots.
        return positionPaths.size();
    }

    /**
     * 清除编辑选中位置
     */
    public void clearEditPosition() {
        editPosition = -1;
        notifyDataSetChanged();
    }
    /**
     * 设置图片资源列表
     *
     * @param paths
     */
    public void setPhotos(List<String> paths) {
        // For each index, a non-empty incoming path is stored, and an empty one is replaced by a
        // path already picked for that slot. Example: previous count 5 with picks {1:"b", 4:"c"}
        // and input ["a","",""] gives ["a","b",""], picks {0:"a", 1:"b"} and count 3. A null or
        // empty input leaves positionPaths and photoCount unchanged.
        int tempPhotoCount = photoCount;
        photoPaths.clear();
        if (paths != null) {
            photoPaths.addAll(paths);
        }
        if (photoPaths != null && photoPaths.size() > 0) {
            for (int i = 0; i < photoPaths.size(); i++) {
                String path = photoPaths.get(i);
                if (!TextUtils.isEmpty(path)) {
                    positionPaths.put(i, path);
                } else if (positionPaths.get(i) != null) {
                    photoPaths.set(i, positionPaths.get(i));
                }
            }
            // Drops picks for slots that no longer exist after the list shrinks.
            if (photoPaths.size() < tempPhotoCount) {
                for (int i = photoPaths.size(); i < tempPhotoCount; i++) {
                    positionPaths.remove(i);
                }
            }
            photoCount = photoPaths.size();
        }
    }

    @Override
    public int getItemCount() {
        if (photoPaths.size() > 0) {
            return photoPaths.size();
        }
        return photoCount;
    }

    /**
     * Returns the live map itself, so changes the caller makes to it change what is drawn.
     */
    public SparseArray<String> getPhotoPaths() {
        return positionPaths;
    }

    public void setOnPhotoActionListener(OnPhotoActionListener listener) {
        this.listener = listener;
    }

    /**
     * 布局交互接口
     */
    public interface OnPhotoActionListener {
        void onPhotoEditRequested(int position);

        void onPhotoCancelled(int position);
    }

}
