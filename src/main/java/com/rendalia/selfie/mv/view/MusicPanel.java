/*
 * Shows a bottom sheet of background-music choices for the editor, previews the picked track with
 * a looping IjkMediaPlayer, and reports the confirmed track back to MvEditorActivity. A fixed set
 * of built-in entries fills the list first, remote tracks are then added from a network fetch, and
 * a missing track file is downloaded before it plays. Two items are tracked: currentItem is what
 * is being previewed and selectedItem is what was last confirmed, so cancel returns to
 * selectedItem and confirm copies currentItem into it. Imported tracks come back through
 * onActivityResult into MusicAdjustView, whose listener feeds seeks, play and pause into the same
 * player. setActivity must be called before loadMusic, and release frees the player.
 */
package com.rendalia.selfie.mv.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.LifecycleObserver;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.melnetor.util.AppHelper2;
import com.melnetor.util.ClickThrottle;
import com.melnetor.util.FileUtils;
import com.melnetor.util.ToastUtils;
import com.melnetor.selfie.BaseActivity;
import com.rendalia.selfie.mv.R;
import com.rendalia.selfie.mv.activity.MvEditorActivity;
import com.rendalia.selfie.mv.adapter.MvMusicAdapter;
import com.rendalia.selfie.statictemplate.bean.MusicItem;
import com.rendalia.selfie.mv.http.MvNetWorkEntity;
import com.rendalia.selfie.mv.http.api.DownloadListener;
import com.rendalia.selfie.statictemplate.http.remote.ResourceCallback;
import com.rendalia.selfie.mv.http.api.MvNetWorkApi;
import com.rendalia.selfie.statictemplate.http.model.DownLoadType;
import com.rendalia.selfie.statictemplate.http.model.ResourceRepo;
import com.rendalia.selfie.statictemplate.activity.StAudioListActivity;
import com.rendalia.selfie.statictemplate.music.local.AudioInfo;
import com.rendalia.selfie.mv.music.view.MusicAdjustView;
import com.rendalia.selfie.statictemplate.utils.PathUtils;
import com.cydelor.bzmedia.utils.BZAssetsFileManager;
import com.cydelor.common.utils.ArchiveUtils;
import com.cydelor.mvengine.util.MvEngineHelper;
import com.cydelor.shop.extension.model.ShopApiManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import android.media.MediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The host must forward onActivityResult and onBackPressed here, and call release when done.
 */
public class MusicPanel extends RelativeLayout implements LifecycleObserver {

    /**
     * Built in initViews, so it is null only until inflation finishes; the null checks elsewhere
     * guard against calls made before then.
     */
    private MvMusicAdapter adapter = null;

    private RecyclerView recyclerView;
    /**
     * The confirmed track, read by the editor through notifyEditor and getCurrentMusic; it starts
     * as the shared DEFAULT object.
     */
    private MusicItem selectedItem = MusicItem.DEFAULT;
    /**
     * The track being previewed; it differs from selectedItem until confirmMusic or
     * resetToSelected brings them back in line.
     */
    private MusicItem currentItem;
    /**
     * Holds the fixed entries first and then the remote tracks, and each remote item's mPosition
     * is its index in this list.
     */
    private List<MusicItem> musicList = null;

    private MvEditorActivity editorActivity = null;
    private MvNetWorkApi netWorkApi = MvNetWorkEntity.INSTANCE;
    private LinearLayout musicLayout;
    private MusicAdjustView adjustView;

    /**
     * 音乐播放器
     */
    private IjkMediaPlayer mediaPlayer;
    /**
     * 音乐面板显示动画
     */
    private ObjectAnimator showAnimator;
    /**
     * 音乐面板隐藏动画
     */
    private ObjectAnimator hideAnimator;

    public MusicPanel(Context context) {
        this(context, null);
    }

    /**
     * The layout is inflated straight into this panel, so findViewById in setupViews finds its
     * children on the panel itself.
     */
    public MusicPanel(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(getContext(), R.layout.mv_layout_music_panel, this);
    }

    /**
     * The framework calls this when the panel is itself inflated from XML; creating it with new
     * skips it, which leaves the views and adapter unset.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        initViews();
    }

    private void initViews() {
        setupViews();
        setupAdjustView();
    }

    /**
     * The cast throws ClassCastException for any other activity, and editorActivity is needed by
     * initMusicList, onConfirmClick and the download URL.
     */
    public void setActivity(BaseActivity activity) {
        editorActivity = (MvEditorActivity) activity;
    }

    /**
     * Only a freshly imported local track that differs from the confirmed one is deleted. For
     * example, confirmed path A and previewed import B: cancelling deletes B and keeps A.
     */
    public void cancelMusic() {
        //如果点击取消播放需要删除已选的而非保留 imported music
        if (currentItem.mPosition == MusicItem.LOCAL.mPosition) {
            if (!TextUtils.isEmpty(selectedItem.mMusicPath) && !TextUtils.isEmpty(currentItem.mMusicPath) && !selectedItem.mMusicPath.equals(currentItem.mMusicPath)) {
                ArchiveUtils.deleteFile(currentItem.mMusicPath);
            }
        }

        hideMusicLayout();
    }

    /**
     * Here the old file goes instead: confirmed import A and current B means A is deleted, even
     * when B is a remote track. selectedItem is only replaced after that check, which is why the
     * check compares the two items first.
     */
    public void confirmMusic() {
        // 如果点击保存且当前item为 imported music 选中删除历史 imported music
        if (selectedItem.mPosition == MusicItem.LOCAL.mPosition) {
            if (!TextUtils.isEmpty(selectedItem.mMusicPath) && !TextUtils.isEmpty(currentItem.mMusicPath) && !selectedItem.mMusicPath.equals(currentItem.mMusicPath)) {
                ArchiveUtils.deleteFile(selectedItem.mMusicPath);
            }
        }

        hideMusicLayout();
        selectedItem = currentItem;
        notifyEditor();
    }

    /**
     * Puts the preview back on the confirmed track, replays it and reopens the list at its
     * position, falling back to DEFAULT's position.
     */
    public void resetToSelected() {
        int index = MusicItem.DEFAULT.mPosition;
        if (selectedItem != null) {
            currentItem = selectedItem;
            playMusic(selectedItem.mMusicPath);
            index = selectedItem.mPosition;
        }
        selectPosition(index);
        showMusicLayout();
    }

    /**
     * 设置音频裁剪面板
     */
    private void setupAdjustView() {
        adjustView = findViewById(R.id.view_music_adjust);
        // The adjust view drives the same mediaPlayer as the list, so seeking and toggling here
        // change the preview that is already playing.
        adjustView.setOnMusicAdjustListener(new MusicAdjustView.AdjustListener() {
            @Override
            public void onSeek(int progress) {
                // progress is in seconds and seekTo takes milliseconds, so 12 becomes 12000;
                // playback is paused before the seek.
                if (mediaPlayer != null) {
                    onPause();
                    mediaPlayer.seekTo(progress * 1000);
                }
            }

            @Override
            public void onConfirm(MusicItem musicItem) {
                // An accepted clip takes the LOCAL slot's position, so it replaces that entry's
                // view in the list rather than adding a new row.
                if (musicItem != null) {
                    showMusicLayout();
                    currentItem = musicItem;
                    currentItem.mPosition = MusicItem.LOCAL.mPosition;
                    playMusic(currentItem.mMusicPath);
                    if (adapter != null) {
                        adapter.resetItemView(currentItem.mPosition);
                    }
                    selectPosition(currentItem.mPosition);
                }
            }

            @Override
            public void onCancel() {
                // resetToSelected has already made currentItem the confirmed item, so this
                // prepares that same track a second time.
                resetToSelected();
                playMusic(currentItem.mMusicPath);
            }

            @Override
            public void onPlay() {
                if (mediaPlayer != null) {
                    mediaPlayer.start();
                }
            }

            @Override
            public void onPause() {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
            }
        });
    }

    /**
     * 从网络请求音乐数据，更新音乐列表
     */
    private void fetchRemoteMusic(final String inputPath) {
        // The query values are sent as fixed strings, and page size 999 with page 1 requests the
        // whole catalogue in one call.
        HashMap<String, String> params = new HashMap<>();

        params.put("ver", "115");
        params.put("pkg", getContext().getPackageName());
        params.put("page", "1");
        params.put("pageSize", "999");
        params.put("st", "1");
        params.put("rt", "15");
        netWorkApi.enqueueInfo(getContext().getApplicationContext(), params, new ResourceCallback() {
            @Override
            public void onSuccess(List<ResourceRepo.Body.BeanInfo> infos) {
                // An empty or null reply leaves the list and adapter untouched, and onFailure does
                // nothing either, so only the fixed entries stay.
                if (infos == null || infos.isEmpty()) {
                    return;
                }

                // If the list is missing when the reply arrives, the fixed entries are rebuilt
                // first; this needs adapter and editorActivity to be set already.
                if (musicList == null) {
                    musicList = new ArrayList<>();
                    initMusicList(inputPath);
                }

                for (ResourceRepo.Body.BeanInfo beanInfo : infos) {
                    MusicItem musicItem = new MusicItem();
                    musicItem.mMusicID = beanInfo.getId();
                    musicItem.mMusicIcon = beanInfo.getIconUrl();
                    musicItem.mMusicName = beanInfo.getFileName();
                    String musicDir = PathUtils.getMusicDir(getContext().getApplicationContext());
                    // The file name comes from the server, so the resolved path is checked to stay
                    // inside the music folder, and any item that escapes it is dropped.
                    musicItem.mMusicPath = musicDir + File.separator + musicItem.mMusicName + ".m4a";
                    if (!isInsideDir(musicDir, musicItem.mMusicPath)) {
                        continue;
                    }
                    musicItem.mMusicUrl = beanInfo.getPackageUrl();
                    musicItem.mMusicSize = beanInfo.getPackageSize();
                    musicItem.mPriority = beanInfo.getPriority();
                    // Taken before the add, so an item placed after the three fixed entries gets
                    // position 3, matching its list index.
                    musicItem.mPosition = musicList.size();

                    musicList.add(musicItem);

                }

                // The network callback may run off the main thread, so the adapter is only touched
                // from a posted runnable.
                post(this::updateAdapter);
            }

            // With no adapter the collected items are discarded rather than kept for later.
            private void updateAdapter() {
                if (adapter != null) {
                    adapter.addMusicItems(musicList);
                } else {
                    musicList.clear();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {

            }
        });
    }

    /**
     * 初始化布局
     */
    private void setupViews() {

        final TextView musicNameTxt = findViewById(R.id.music_name_tip);
        // A TextView has to be selected for a marquee to run, if the layout gives it one.
        musicNameTxt.setSelected(true);

        musicLayout = findViewById(R.id.ll_music_layout);
        findViewById(R.id.rl_music_top_layout).setOnTouchListener(MusicPanel::onTouch);
        recyclerView = findViewById(R.id.rv_music_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext().getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));

        adapter = new MvMusicAdapter(getContext().getApplicationContext());
        adapter.setHasStableIds(true);

        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemSelectListener(this::onMusicSelected);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.right = getResources().getDimensionPixelOffset(R.dimen.dp_20);//首个item的右侧设置特别的间距
                } else {
                    outRect.right = getResources().getDimensionPixelOffset(R.dimen.dp_8);//其他item都有的间距
                }

            }
        });

        findViewById(R.id.iv_music_close).setOnClickListener(this::onCloseClick);
        findViewById(R.id.iv_music_confirm).setOnClickListener(this::onConfirmClick);
    }

    /**
     * 音乐选中事件
     */
    private void onMusicSelected(MusicItem musicItem) {
        // The path strings "None" and "Local" mark the mute and import entries rather than real
        // files.
        if (null == musicItem) {
            return;
        }
        currentItem = musicItem;
        if (musicItem.mMusicPath.equals("None")) {
            pauseMusic();
        } else if (musicItem.mMusicPath.equals("Local")) {
            pauseMusic();
            //添加音乐
            if (ClickThrottle.tryPassInterval(200L)) {
                Intent intent = new Intent(getContext(), StAudioListActivity.class);
                ((Activity) getContext()).startActivityForResult(intent, 564);
            }
        } else {
            //判断音乐是否存在，判断是否播放
            if (FileUtils.fileExists(currentItem.mMusicPath)) {
                scrollToItem(musicItem.mPosition);
                playMusic(currentItem.mMusicPath);
            } else {
                //音乐不存文件在下载文件
                if (!AppHelper2.isNetworkConnected(getContext())) {
                    // The item falls back to its download icon so that it can be tapped again
                    // later.
                    ToastUtils.showShortRes(getContext(), R.string.sns_msg_network_unavailable);
                    if (adapter != null) {
                        adapter.showDownloadIcon(musicItem.mPosition);
                    }
                    return;
                }

                // Each callback may arrive off the main thread, so each one posts its UI work. All
                // of them refer to the tapped musicItem, captured when the tap happened.
                netWorkApi.download(String.valueOf(currentItem.mMusicID), ShopApiManager.addCdnSuffix(editorActivity, currentItem.mMusicUrl), currentItem.mMusicPath, currentItem.mMusicSize,
                        DownLoadType.M4A, new DownloadListener() {
                            @Override
                            public void onStart() {
                                post(() -> notifyStart(musicItem));
                            }

                            private void notifyStart(MusicItem test) {
                                Log.d("MusicPanal", "on Music download start ");
                                if (adapter != null) {
                                    adapter.showDownloadingState(test.mPosition);
                                }
                            }


                            @Override
                            public void onProgress(int progress) {
                                post(() -> notifyProgress(progress, musicItem));
                            }

                            private void notifyProgress(int progress, MusicItem test) {
                                Log.d("MusicPanal", "on Music downloading: " + progress);
                                if (adapter != null) {
                                    adapter.updateDownloadProgress(test.mPosition, progress);
                                }
                            }

                            @Override
                            public void onSuccess(String path) {
                                post(() -> notifyFinish(musicItem));
                            }

                            private void notifyFinish(MusicItem test) {
                                Log.d("MusicPanal", "on Music download finish ");
                                if (adapter != null) {
                                    adapter.showSelectedState(test.mPosition);
                                }
                                scrollToItem(test.mPosition);
                                if (isMusicLayoutVisible()) {
                                    // Plays currentItem, not the downloaded item, so if another
                                    // track was picked during the download that one plays, and
                                    // nothing plays once the panel is hidden.
                                    playMusic(currentItem.mMusicPath);
                                }
                            }

                            @Override
                            public void onFailure(String msg) {
                                post(() -> notifyFail(musicItem));
                            }

                            private void notifyFail(MusicItem test) {
                                ToastUtils.showShortRes(getContext(), R.string.download_fail);
                                if (adapter != null) {
                                    adapter.showDownloadIcon(test.mPosition);
                                }
                            }
                        });
            }
        }
    }

    /**
     * 点击关闭按钮事件，关闭音乐列表
     */
    private void onCloseClick(View view) {
        cancelMusic();
    }

    /**
     * 点击确定完成音乐选择
     */
    private void onConfirmClick(View view) {
        confirmMusic();

        // The editor is told to resume only on confirm, not on close.
        editorActivity.scheduleResume();
    }

    /**
     * 加载音乐数据列表
     *
     * @param inputPath 当前选中的音现在路径
     */
    public void loadMusic(String inputPath) {
        initMusicList(inputPath);
        fetchRemoteMusic(inputPath);
        notifyEditor();
    }

    /**
     * The fixed entries are appended without clearing, so calling this again on an existing list
     * adds them a second time.
     */
    private void initMusicList(String inputPath) {

        if (null == musicList) {
            musicList = new ArrayList<>();
        }
        boolean isContainsRecommend = false;
        musicList.add(MusicItem.NONE);
        musicList.add(MusicItem.LOCAL);
        musicList.add(MusicItem.DEFAULT);
        for (int i = 0; i < musicList.size(); i++) {
            MusicItem item = musicList.get(i);
            // The first entry whose path contains inputPath wins. If none matches, DEFAULT is
            // used.
            if (!isContainsRecommend) {
                if (item.mMusicPath.contains(inputPath)) {
                    currentItem = item;
                    isContainsRecommend = true;
                }
            }

        }
        adapter.setMusicItems(musicList);
        if (null == currentItem) {
            currentItem = MusicItem.DEFAULT;
        }
        selectedItem = currentItem;
        // DEFAULT is a shared object, so this rewrites its path for every user of the constant,
        // pointing it at the file under the editor's root path.
        if (selectedItem == MusicItem.DEFAULT) {
            selectedItem.mMusicPath = editorActivity.getRootPath() + File.separator + MvEngineHelper.getFileName(editorActivity.getRootPath());
        }
    }

    /**
     * Does nothing until both a selection and the activity exist.
     */
    private void notifyEditor() {
        if (null != selectedItem && null != editorActivity) {
            editorActivity.applyMusic(selectedItem);
        }
    }

    /**
     * Nudges the list so the item next to the target at either edge is fully shown, based on the
     * views of the first and last visible items. If either view is missing, or anything throws, it
     * falls back to smoothScrollToPosition.
     */
    private void scrollToItem(int position) {
        if (null == recyclerView) {
            return;
        }
        try {
            // Each item is taken to be 85dp wide, and the arithmetic below rests on that width.
            int itemWidth = getResources().getDimensionPixelSize(R.dimen.dp_85);

            int totalCount = adapter.getItemCount();
            int firstPos = getFirstVisibleItemPosition();
            int lastPos = getLastVisibleItemPosition();

            RecyclerView.ViewHolder holder1 = recyclerView.findViewHolderForAdapterPosition(lastPos);
            RecyclerView.ViewHolder holder2 = recyclerView.findViewHolderForAdapterPosition(firstPos);

            if (null == holder1 || null == holder2) {
                holder1 = recyclerView.findViewHolderForAdapterPosition(lastPos);
            }
            holder2 = recyclerView.findViewHolderForAdapterPosition(firstPos);

            if (holder1 == null || holder2 == null) {
                recyclerView.smoothScrollToPosition(position);
            } else {
                View view1 = holder1.itemView;
                View view2 = holder2.itemView;
                int firstLeftWidth = view2.getLeft();
                int firstRightWidth = view2.getRight();
                int lastLeftWidth = view1.getLeft();
                WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                int width = wm.getDefaultDisplay().getWidth();
                // This is how much of the last visible item is on screen, measured from its left
                // edge to the screen's right edge.
                int lastRightWidth = width - lastLeftWidth;

                //处理右滑
                if (firstPos >= 0) {
                    //要到第一个item
                    if (position == firstPos) {
                        animateScroll(false, itemWidth - firstLeftWidth);// 右滑把前一个item完全显示
                    } else if (position - 1 == firstPos && firstRightWidth <= itemWidth) {
                        animateScroll(false, itemWidth - firstRightWidth);
                    }
                }

                //处理左滑
                if (lastPos < totalCount) {
                    //要到第最后一个item
                    if (position == lastPos) {
                        animateScroll(true, itemWidth - lastRightWidth + itemWidth - getResources().getDimensionPixelSize(R.dimen.dp_9));
                    } else if (position + 1 == lastPos && lastRightWidth <= itemWidth) {
                        animateScroll(true, itemWidth - lastRightWidth - getResources().getDimensionPixelSize(R.dimen.dp_9));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            recyclerView.smoothScrollToPosition(position);
        }
    }

    /**
     * Returns 0 when the layout manager is not a LinearLayoutManager.
     */
    public int getFirstVisibleItemPosition() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        }
        return 0;
    }

    public int getLastVisibleItemPosition() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        return 0;
    }

    private void scrollBy(int deltaX) {
        recyclerView.smoothScrollBy(deltaX, 0);
    }

    /**
     * A positive offset in smoothScrollBy moves the content left, so isRight true shows items
     * further right. The 50 ms delay lets any scroll already in progress settle before this one
     * runs.
     */
    public void animateScroll(boolean isRight, int deltaX) {
        final int scrollDetal = (isRight)
                ? deltaX : -deltaX;
        recyclerView.postDelayed(() -> scrollBy(scrollDetal), 50);
    }

    /**
     * 释放资源
     */
    public void release() {
        // The field is set to null, so the next preparePlayer call builds a new player rather than
        // using the released one.
        if (this.mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (adapter != null) {
            adapter.clearViewHolderCache();
        }

    }

    /**
     * 判断音频面板是否显示中
     */
    public boolean isMusicLayoutVisible() {
        // The panel still counts as visible while the hide animation runs, because it only becomes
        // INVISIBLE when that animation ends.
        return musicLayout != null && musicLayout.getVisibility() == View.VISIBLE;
    }

    public boolean isAdjustVisible() {
        return adjustView.getVisibility() == View.VISIBLE;
    }

    /**
     * 显示底部音频面板
     */
    private void showMusicLayout() {
        //判断底部面板是否已显示，判断动画是否正在执行，避免重复执行动画
        if (!isMusicLayoutVisible() && (showAnimator == null || !showAnimator.isRunning())) {
            // The call is posted so that it runs after any pending layout pass.
            musicLayout.post(this::startShowAnimation);
        }
    }

    /**
     * The panel is made visible before its height is read; since hiding leaves it INVISIBLE rather
     * than GONE, it keeps the size it was measured at.
     */
    private void startShowAnimation() {
        musicLayout.setVisibility(VISIBLE);
        int height = musicLayout.getHeight();
        //开启动画，panelView在y轴上从height的位置移动到0，开启，持续时间500毫秒
        showAnimator = ObjectAnimator.ofFloat(musicLayout, "translationY", height * 1.0f, 0.0f);
        showAnimator.setDuration(500);
        showAnimator.start();
    }

    /**
     * 隐藏底部音频面板
     */
    public void hideMusicLayout() {
        // The preview stops and the current row's view is reset before the panel slides away.
        pauseMusic();
        if (adapter != null && currentItem != null) {
            adapter.resetItemView(currentItem.mPosition);
        }
        //判断底部面板是否已显示，判断动画是否正在执行，避免重复执行动画
        if (isMusicLayoutVisible() && (hideAnimator == null || !hideAnimator.isRunning())) {
            musicLayout.post(new Runnable() {
                @Override
                public void run() {
                    int height = musicLayout.getHeight();
                    //开启动画，panelView在y轴上从0的位置移动到height，开启，持续时间500毫秒
                    hideAnimator = ObjectAnimator.ofFloat(musicLayout, "translationY", 0.0f, height * 1.0f);
                    hideAnimator.setDuration(500);
                    hideAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            //在动画完毕后将view收起来
                            musicLayout.setVisibility(View.INVISIBLE);
                        }
                    });
                    hideAnimator.start();
                }
            });
        }
    }

    /**
     * 选中并滚动到指定item
     */
    private void selectPosition(int position) {
        // The adapter marks the row, and the list then scrolls to it.
        if (adapter != null) {
            adapter.setSelectedPosition(position);
        }
        if (recyclerView != null) {
            recyclerView.smoothScrollToPosition(position);
        }
    }

    /**
     * 暂停音频播放
     */
    private void pauseMusic() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /**
     * 播放音频
     */
    private void playMusic(String path) {
        //播放指定音频
        preparePlayer(path, true);
    }

    /**
     * An empty path does nothing. "None" only turns the volume of an existing player down to 0 and
     * returns, without stopping it. Any other path reuses one player by stopping and resetting it
     * before the new source is set, so only one track ever plays.
     */
    public void preparePlayer(final String path, final boolean play) {
        try {
            if (TextUtils.isEmpty(path)) {
                return;
            }

            //静音
            if ("None".equals(path)) {
                if (mediaPlayer != null) {
                    mediaPlayer.setVolume(0, 0);
                }
                return;
            }

            if (mediaPlayer == null) {
                mediaPlayer = new IjkMediaPlayer();
            } else {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
                mediaPlayer.stop();
                mediaPlayer.reset();
            }

            mediaPlayer.setLooping(true);
            // The path is passed through BZAssetsFileManager.getFinalPath before it becomes the
            // data source.
            mediaPlayer.setDataSource(BZAssetsFileManager.getFinalPath(getContext().getApplicationContext(), path));

            mediaPlayer.setVolume(1.0f, 1.0f);
            // Preparation is asynchronous, so play starts from the callback; with play set to
            // false the track is loaded but does not start.
            mediaPlayer.setOnPreparedListener(iMediaPlayer -> onPrepared(play, iMediaPlayer));
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the field's player rather than the one passed in, so once release has cleared the
     * field nothing starts.
     */
    private void onPrepared(boolean play, MediaPlayer mp) {
        if (mediaPlayer != null && play) {
            mediaPlayer.start();
        }
    }

    /**
     * The clip editor is closed first, then the list. true means the back press was handled here.
     */
    public boolean onBackPressed() {
        if (isAdjustVisible()) {
            adjustView.cancelAndHide();
            resetToSelected();
            return true;
        }

        if (isMusicLayoutVisible()) {
            cancelMusic();
            return true;
        }
        return false;
    }

    /**
     * 隐藏裁剪面板
     */
    public void hideAdjustView() {
        if (adjustView != null && isAdjustVisible()) {
            adjustView.cancelAndHide();
        }
    }

    /**
     * Returns the confirmed track, not the one being previewed.
     */
    public MusicItem getCurrentMusic() {
        return selectedItem;
    }

    /**
     * Only RESULT_OK with the picker's code 564 is handled, and the extra is expected under the
     * key "audioInfo".
     */
    public void onActivityResult(int reqeustCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (reqeustCode == 564) {
                Log.d("MusicPanal", "onActivityResult REQUEST_CODE_LOCAL_AUDIO");
                setAudioInfo((AudioInfo) data.getSerializableExtra("audioInfo"));
            }
        }
    }

    /**
     * The import starts playing at once, and the adjust view is then set up with its length in
     * seconds: a duration of 95000 ms becomes 95.
     */
    public void setAudioInfo(AudioInfo audioInfo) {
        if (audioInfo == null || TextUtils.isEmpty(audioInfo.path)) {
            return;
        }

        preparePlayer(audioInfo.path, true);
        adjustView.setAudioInfo(audioInfo);
        adjustView.setDuration((int) (audioInfo.duration / 1000L));
        adjustView.reset();
        adjustView.show();
        adjustView.prepareAnimation();
        adjustView.setClipDurationTime(MusicAdjustView.MAX_DURATION_MS / 1000);
        adjustView.refreshMaxStop();

        adjustView.togglePlay();
    }

    /**
     * Both paths are made canonical so that ".." steps are resolved first, and a trailing
     * separator keeps a folder like music2 from counting as inside music. For example,
     * music/../x.m4a resolves outside the folder and is rejected, and an IOException also counts
     * as outside.
     */
    private static boolean isInsideDir(String dir, String path) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    // 消费顶部区域的触摸事件，不向下传递
    private static boolean onTouch(View view, MotionEvent event) {
        return true;
    }
}
