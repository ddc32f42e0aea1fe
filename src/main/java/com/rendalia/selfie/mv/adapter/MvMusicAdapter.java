/*
 * Binds music items into a RecyclerView and shows which one is selected, whether its file still
 * has to be downloaded, its download progress, and a rotating icon on the selected playable item.
 * Selection changes come from clicks in onItemClick or from setSelectedPosition; both record the
 * previous position and rebind the old and new rows, and bindItem then applies the look. A static
 * map from position to view holder lets the download callbacks reach a row directly, and one
 * shared AnimatorSet rotates the icon at the position it was built for. Positions 0, 1 and 2 count
 * as ready without a file check; any other item is ready only once its music file exists.
 */
package com.rendalia.selfie.mv.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melnetor.util.FileUtils;
import com.rendalia.selfie.mv.R;
import com.rendalia.selfie.statictemplate.bean.MusicItem;
import com.cydelor.shop.extension.model.ShopApiManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MvMusicAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<MusicItem> musicItems;
    private MvMusicAdapter.OnItemSelectListener itemSelectListener;

    /**
     * Static, so it is shared by every adapter instance and lasts until clearViewHolderCache. A
     * holder enters it when its row is selected or clicked, and leaves when bindItem rebinds it to
     * another position or resetItemView removes it.
     */
    private static Map<Integer, MvMusicAdapter.MusicViewHolder> viewHolderCache = new ConcurrentHashMap<>();
    //当前选中position
    private int selectedPosition = -1;
    //旧选中position
    private int previousPosition = -1;
    /**
     * Single rotation animator. Its update listeners capture the position it was started for, so
     * it must be cancelled and set to null before it can be built for another row.
     */
    private AnimatorSet rotateAnimator = null;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((MusicViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public MvMusicAdapter(Context context) {
        this.context = context;
        musicItems = new ArrayList<>();
    }

    /**
     * Appends; a null list adds nothing but the list is still refreshed.
     */
    public void addMusicItems(List<MusicItem> musicItems) {
        if (musicItems != null) {
            this.musicItems.addAll(musicItems);
        }
        this.notifyDataSetChanged();
    }

    public void setMusicItems(List<MusicItem> musicItems) {
        if (this.musicItems != null) {
            this.musicItems.clear();
            this.musicItems.addAll(musicItems);
            this.notifyDataSetChanged();
        }
    }

    public MvMusicAdapter.MusicViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(this.context).inflate(R.layout.mv_music_item_layout, parent, false);
        return new MvMusicAdapter.MusicViewHolder(itemView);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 停止当前播放动画
     *
     * @param position 当前item index
     */
    public void resetItemView(int position) {
        // Returns the cached row to its idle look, removes it from the cache and stops a running
        // rotation; positions not in the cache are left untouched.
        if (viewHolderCache != null && viewHolderCache.containsKey(position)) {
            this.resetItemState(viewHolderCache.get(position), false);
            viewHolderCache.remove(position);
            if (rotateAnimator != null && rotateAnimator.isRunning()) {
                rotateAnimator.cancel();
                rotateAnimator = null;
            }
        }
    }

    /**
     * 更新选中state
     */
    public void setSelectedPosition(int position) {
        // Programmatic selection: both the old and new rows are rebound, and bindItem then sets or
        // clears the check mark and animation. The listener is not called.
        previousPosition = selectedPosition;
        selectedPosition = position;

        notifyItemChanged(previousPosition);
        notifyItemChanged(selectedPosition);
    }

    public void bindItem(MusicViewHolder holder, int position) {
        // A recycled holder may still be cached under its old position; dropping that entry keeps
        // download callbacks and the animator from drawing on a row that now shows another item.
        // ConcurrentHashMap allows removal during this iteration.
        for (Map.Entry<Integer, MusicViewHolder> entry : viewHolderCache.entrySet()) {
            if (entry.getValue() == holder && entry.getKey() != position) {
                viewHolderCache.remove(entry.getKey());
            }
        }
        MusicItem musicItem = musicItems.get(position);
        if (musicItem == null) {
            return;
        }

        Log.i("MusicAdapter", String.format("position: %d, music icon: %s", position, musicItem.mMusicIcon));

        if (!TextUtils.isEmpty(musicItem.mMusicIcon)) {
            String iconPath = musicItem.mMusicIcon;
            String itemIconUrl;
            // 内置素材,需要添加file android asset 头
            if (musicItem.mMusicIcon.startsWith("music")) {
                itemIconUrl = "file:///android_asset/" + iconPath;
                holder.downloadIcon.setVisibility(View.GONE);
            } else {
                // Downloadable items show the download badge until the file at mMusicPath exists,
                // and their icon URL gets the shop CDN suffix.
                if (!new File(musicItem.mMusicPath).exists()) {
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.downloadIcon.setVisibility(View.GONE);
                }
                itemIconUrl = ShopApiManager.addCdnSuffix(context, iconPath);
            }

            if (holder.normalLayout.getVisibility() == View.GONE){
                holder.normalLayout.setVisibility(View.VISIBLE);
            }
            if (holder.normalIcon.getVisibility() == View.GONE){
                holder.normalIcon.setVisibility(View.VISIBLE);
            }

            //背景图
            Glide.with(context).load(itemIconUrl).apply(new RequestOptions().placeholder(R.drawable.ic_mv_placeholder)).into(holder.normalIcon);
            //文字内容
            holder.nameText.setText(musicItem.mMusicName);

            //设置点击事件
            holder.normalIcon.setOnClickListener((v) -> onItemClick(position, holder, musicItem, v));
        }

        if (selectedPosition == position) {

            // Positions 0 and 1 are selected without rotation: only the check mark, the selected
            // text state and full opacity.
            if( selectedPosition == 0 || selectedPosition == 1) {
                holder.selectIcon.setVisibility(View.VISIBLE);
                holder.nameText.setSelected(true);
                resetItemState(holder, true);
            } else if(selectedPosition == 2 || FileUtils.fileExists(musicItems.get(selectedPosition).mMusicPath) ) {
                // 选中item是播放动画
                holder.selectIcon.setVisibility(View.VISIBLE);
                holder.nameText.setSelected(true);
                // Position 2, or any item whose file is present, rotates; the holder is tagged
                // with the selection and cached so the animator's listeners can find it.
                if (viewHolderCache.get(position) != holder) {
                    holder.itemView.setTag(selectedPosition);
                    viewHolderCache.put(position, holder);
                }
                startRotation(position);
            }else{
                // Selected but not yet downloaded: no check mark yet, but the holder is cached so
                // the progress callbacks and showSelectedState can reach it.
                holder.selectIcon.setVisibility(View.GONE);
                holder.nameText.setSelected(false);
                viewHolderCache.put(position, holder);
            }
        } else {
            //针对上一个选中到其它非选中项时，重置
            if (previousPosition == position) {
                // The previous selection loses its check mark only when the new selection is ready
                // or nothing is selected; while the new item is still downloading, the old row
                // keeps looking selected, which is the row showDownloadIcon falls back to on
                // failure.
                if( selectedPosition == -1 || selectedPosition == 0 || selectedPosition == 1 || selectedPosition == 2 || FileUtils.fileExists(musicItems.get(selectedPosition).mMusicPath)){
                    holder.selectIcon.setVisibility(View.GONE);
                    holder.nameText.setSelected(false);
                    resetItemState(holder, false);
                }
            } else {
                holder.selectIcon.setVisibility(View.GONE);
                holder.nameText.setSelected(false);
                resetItemState(holder, false);
            }

            // The progress bar is hidden on every row that is not the selection.
            holder.downloadProgress.setVisibility(View.GONE);

            // Only a holder that already had a tag gets it moved to this position; untagged
            // holders stay untagged.
            if (((Integer) holder.itemView.getTag()) != null) {
                holder.itemView.setTag(position);
            }
        }
    }

    private void onItemClick(int position, MusicViewHolder holder, MusicItem musicItem, View v) {
        if (itemSelectListener != null) {
            // Clicking the selected item again does nothing, except at position 1, which can be
            // chosen again and is reported to the listener again.
            if (selectedPosition == position && selectedPosition != 1) {
                return;
            }
            previousPosition = selectedPosition;
            selectedPosition = position;
            holder.itemView.setTag(selectedPosition);
            viewHolderCache.put(position, holder);
            // The running rotation is stopped only when the new item is ready; for an item that
            // still has to download, the old row keeps rotating until showSelectedState restarts
            // the animation on the new one.
            if ( selectedPosition == 0 || selectedPosition == 1 || selectedPosition == 2|| FileUtils.fileExists(musicItems.get(selectedPosition).mMusicPath)) {
                if (rotateAnimator != null && rotateAnimator.isRunning()){
                    rotateAnimator.cancel();
                    rotateAnimator = null;
                }
            }
            notifyItemChanged(previousPosition);
            notifyItemChanged(selectedPosition);
            // The listener receives the item after both rows are scheduled for rebinding.
            itemSelectListener.onItemSelect(musicItem);
        }
    }

    private void resetItemState(MusicViewHolder viewHolder, boolean isEnable) {
        if (viewHolder == null) {
            return;
        }
        View icon = viewHolder.normalIcon;
        View title = viewHolder.nameText;
        View bg = viewHolder.normalLayout;

        // The row ends fully opaque, with the layout unshifted and the icon unrotated; a null
        // holder is ignored.
        icon.setAlpha(isEnable ? 1.f : 0.8f);
        title.setAlpha(isEnable ? 1.f : 0.8f);
        icon.setAlpha(1.f);
        title.setAlpha(1.f);

        bg.setTranslationY(0);
        icon.setRotation(0f);
    }

    private void startRotation(int position) {
        // The animator is built only once; later calls just restore the cached row's offset and
        // opacity and leave the running rotation as it is.
        if (rotateAnimator == null) {
            ValueAnimator alphaAnim = ObjectAnimator.ofFloat(new float[]{0.8f, 1.0f});
            alphaAnim.addUpdateListener((value) -> this.onAlphaUpdate(position, value));
            alphaAnim.setDuration(500);

            // One full turn every 5000 ms at constant speed, repeated until cancelled.
            ValueAnimator rotateAnim = ObjectAnimator.ofFloat(new float[]{0.0f, 360.0f});
            // The listener captures position, so each frame looks up whichever holder is cached at
            // that position.
            rotateAnim.addUpdateListener((value) -> this.onRotateUpdate(position, value));
            rotateAnim.setDuration(5000);
            rotateAnim.setRepeatCount(ValueAnimator.INFINITE);
            rotateAnim.setInterpolator(new LinearInterpolator());
            rotateAnimator = new AnimatorSet();
            rotateAnimator.play(rotateAnim);
            rotateAnimator.addListener((new AnimatorListenerAdapter() {
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                }
            }));
            rotateAnimator.start();
        } else {
            // 直接设置属性值
            MusicViewHolder viewHolder = viewHolderCache.get(position);
            if (viewHolder != null) {
                viewHolder.normalLayout.setTranslationY(0);
                viewHolder.normalIcon.setAlpha(1.f);
                viewHolder.nameText.setAlpha(1.f);
            }
        }
    }

    private void onAlphaUpdate(int position, ValueAnimator animation) {
        Object value = animation.getAnimatedValue();
        float alpha = (float) value;
        MusicViewHolder holder = viewHolderCache.get(position);
        // Skipped when the holder's tag no longer equals the selection, meaning it was rebound for
        // another row.
        if (holder != null && ((int) holder.itemView.getTag()) == selectedPosition) {
            holder.normalIcon.setAlpha(alpha);
            holder.nameText.setAlpha(alpha);
        }
    }

    private void onRotateUpdate(int position, ValueAnimator animation) {
        Object value = animation.getAnimatedValue();
        float rotate = (float) value;
        MusicViewHolder holder = viewHolderCache.get(position);
        // No rotation is applied while position 0 is selected, even if the animator is still
        // running.
        if (holder != null && selectedPosition != 0) {
            holder.normalIcon.setRotation(rotate);
        }
    }

    public int getItemCount() {
        return this.musicItems.size();
    }


    public void clearViewHolderCache() {
        // Cancels the animation and empties the cache; since the cache is static and shared by all
        // instances, its entries would otherwise outlive this adapter.
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
        viewHolderCache.clear();
    }

    /**
     * 更新download进度
     */
    public void updateDownloadProgress(int position, int progress) {
        // Only cached rows can show progress: the download badge gives way to the progress bar,
        // which takes the given value.
        if (viewHolderCache.containsKey(position)) {
            MvMusicAdapter.MusicViewHolder holder = viewHolderCache.get(position);
            if (holder == null) {
                return;
            }

            if (holder.downloadIcon != null) {
                holder.downloadIcon.setVisibility(View.GONE);
            }
            if (holder.downloadIcon != null) {
                if (holder.downloadProgress.getVisibility() != View.VISIBLE) {
                    holder.downloadProgress.setVisibility(View.VISIBLE);
                }
                holder.downloadProgress.setProgress(progress);
            }
        }
    }

    /**
     * 正在下载...状态
     */
    public void showDownloadingState(int position) {
        // Switches the cached row from the download badge to the progress bar without setting a
        // value.
        if (!viewHolderCache.containsKey(position)) {
            return;
        }
        MvMusicAdapter.MusicViewHolder holder = this.viewHolderCache.get(position);
        if (holder != null) {
            holder.downloadIcon.setVisibility(View.GONE);
            holder.downloadProgress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示音乐下载结束选中效果
     * @param position 当前下载完成position
     */
    public void showSelectedState(int position) {
        // Called when a download finishes: the row drops both download indicators and, only if it
        // is still the selection, gets the check mark and a new rotation.
        if (!viewHolderCache.containsKey(position)) {
            return;
        }
        MvMusicAdapter.MusicViewHolder holder = viewHolderCache.get(position);
        if (holder != null) {
            holder.downloadIcon.setVisibility(View.GONE);
            holder.downloadProgress.setVisibility(View.GONE);
            holder.selectIcon.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE); // 显示对钩
            holder.nameText.setSelected(position == selectedPosition);
            // 执行动画
            if (position == selectedPosition) {
                // Cancelling and clearing first forces startRotation to build a new animator bound
                // to this position instead of only resetting properties.
                if (rotateAnimator != null && rotateAnimator.isRunning()) {
                    rotateAnimator.cancel();
                    rotateAnimator = null;
                }
                startRotation(selectedPosition);
            }
        }
        // Rebinds every row; the file now exists, so bindItem also clears the check mark from the
        // previous selection.
        this.notifyDataSetChanged();
    }

    /**
     * 下载失败，恢复显示下载Icon
     * @param position 当前下载position
     */
    public void showDownloadIcon(int position) {
        // Download failed: the badge comes back and the selection falls back to the previous item.
        // Example: with item 3 selected, clicking 5 sets selected 5 and previous 3; on failure row
        // 5 is rebound, selectedPosition returns to 3, and row 3 is rebound as the selection.
        if (!viewHolderCache.containsKey(position)) {
            return;
        }

        MvMusicAdapter.MusicViewHolder holder = viewHolderCache.get(position);
        if (holder != null) {
            holder.downloadIcon.setVisibility(View.VISIBLE);
            holder.downloadProgress.setVisibility(View.GONE);
        }
        //下载失败，更新当前状态
        this.notifyItemChanged(selectedPosition);
        if (previousPosition != -1) {
            selectedPosition = previousPosition;
        }
        this.notifyItemChanged(previousPosition);
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.itemSelectListener = listener;
    }

    /**
     * Holds one row's views, found by id in mv_music_item_layout.
     */
    static class MusicViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout normalLayout;
        ImageView normalIcon;
        TextView nameText;
        ProgressBar downloadProgress;
        ImageView selectIcon;
        ImageView downloadIcon;

        MusicViewHolder(View itemView) {
            super(itemView);
            normalLayout = itemView.findViewById(R.id.music_normal_layout);
            normalIcon = itemView.findViewById(R.id.music_normal_icon);
            nameText = itemView.findViewById(R.id.music_name_txt);
            selectIcon = itemView.findViewById(R.id.music_normal_icon_select);
            downloadProgress = itemView.findViewById(R.id.mv_music_progress_download);
            downloadIcon = itemView.findViewById(R.id.mv_music_download_icon);
        }
    }

    /**
     * Receives the chosen item after each click that changes the selection or repeats position 1.
     */
    public interface OnItemSelectListener {
        void onItemSelect(MusicItem musicItem);
    }
}
