/*
 * Lets the user pick a clip window on an audio file by scrolling a wave strip, preview it, and
 * confirm or cancel. A WaveLayoutManager maps the scroll offset to a start second. When used,
 * setPerItemOccupiedTime comes before setDuration, and setDuration before setClipDurationTime,
 * since each reads what the previous one computed. Preview timing comes from an ObjectAnimator
 * sliding a marker over MAX_DURATION_MS, with playTime and the playing, stopped and seekPending
 * flags tracking it while the AdjustListener is told to play, pause and seek. On confirm the
 * chosen range is cut to a temporary file and passed back as a MusicItem.
 */
package com.rendalia.selfie.mv.music.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.rendalia.selfie.statictemplate.utils.PathUtils;
import com.melnetor.util.Dimen;
import com.rendalia.selfie.mv.R;
import com.rendalia.selfie.statictemplate.bean.MusicItem;
import com.rendalia.selfie.mv.music.adapter.BaseListAdapter;
import com.rendalia.selfie.mv.music.adapter.BaseViewHolder;
import com.rendalia.selfie.statictemplate.music.local.AudioInfo;
import com.rendalia.selfie.statictemplate.music.view.WaveRecyclerView;
import com.cydelor.advanceditor.editbase.util.LogUtil;
import com.cydelor.bzmedia.BZMedia;
import com.cydelor.common.utils.ArchiveUtils;
import com.calnonex.component.base.ComponentFactory;

import java.util.ArrayList;

public class MusicAdjustView extends FrameLayout implements View.OnClickListener {
    /**
     * Length of one preview pass in ms, 15000 by default. It is static, so prepareAnimation
     * overwrites it for every instance, and it doubles as the playTime value meaning playback ran
     * to the end.
     */
    public static int MAX_DURATION_MS = 15 * 1000;
    private Context context;
    /** 音频总秒数 */
    private int duration = 0;
    /** 每个波段占用的秒数 */
    private int perItemDuration = 3;

    private TextView startTimeView;
    private WaveRecyclerView waveView;
    private ImageView waveAnimView;
    private ImageView playButton = null;
    /* 是否已停止播放 */
    private boolean stopped = false;

    private WaveAdapter adapter;
    private WaveLayoutManager layoutManager;

    /** 当前选中的音频对象 */
    private AudioInfo selectedAudio = null;
    /**
     * Number of wave items: the audio length divided by perItemDuration, rounded up, as set by
     * setDuration.
     */
    private int itemCount = 0;
    /**
     * Clip length in seconds, capped at the audio length by setClipDurationTime.
     */
    private int clipDuration = 0;
    /**
     * Items covered by the clip window: all items when the audio fits inside the clip, otherwise
     * 5.
     */
    private int clipItems = 0;
    /** 最后一个波段超出音频时长的秒数 */
    private int paddingSeconds;
    /**
     * Slides waveAnimView across the strip, and its current play time is the preview position. It
     * is created in prepareAnimation, which must run before any playback call.
     */
    private ObjectAnimator animator;
    /**
     * Preview position in ms to resume from. MAX_DURATION_MS means finished and makes
     * finishPlayback rewind to 0.
     */
    private long playTime;
    private AdjustListener listener;
    /**
     * Start second captured by show() and put back by restoreState() on cancel.
     */
    private int savedPosition = 0;
    /**
     * Last start second reported through onSeek, used to skip repeated reports of the same second.
     */
    private int lastPosition = 0;

    private boolean playing = false;
    /**
     * Set once a drag has paused preview, so later scroll events of the same drag do not pause
     * again. Only togglePlay clears it.
     */
    private boolean seekPending = false;

    /** 是否需要在seek结束后重新播放音乐 */
    private boolean resumeAfterSeek = false;

    /**
     * Pixel width of the mask over the part of the last item that lies past the audio end.
     */
    private int maxItemMaskWidth = 0;

    public MusicAdjustView(Context context) {
        this(context, null);
    }

    public MusicAdjustView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MusicAdjustView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    public void setAudioInfo(AudioInfo info){
        selectedAudio = info;
    }

    public AudioInfo getAudioInfo(){
        return selectedAudio;
    }

    public void setOnMusicAdjustListener(AdjustListener l) {
        listener = l;
    }

    private void initViews() {
        inflate(context, R.layout.editor_mv_music_sub_adjust_music, this);
        startTimeView = findViewById(R.id.tv_start_time);
        waveView = findViewById(R.id.rv_wave);
        waveView.setLayoutManager(layoutManager = new WaveLayoutManager(context));
        adapter = new WaveAdapter(context);
        waveView.setAdapter(adapter);
        waveView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, final int dy) {
                int currentSecond = layoutManager.getCurrentSecond();
                LogUtil.logError("WaveLayoutManager", "currentSecond:" + currentSecond);
                startTimeView.setText(formatTime(currentSecond));
                waveView.refreshWave();
                // A nonzero dx means the strip actually moved. The first such event stops preview
                // as if it had ended, which seeks back through onSeek, and records whether to
                // resume afterwards.
                if (dx != 0) {
                    startTimeView.setBackgroundResource(R.drawable.music_start_time_pressed);
                    startTimeView.setTextColor(Color.parseColor("#FFFFFF"));
                    if (!seekPending) {
                        // Read before finishPlayback, because the forced finish sets playing to
                        // false.
                        resumeAfterSeek = playing;
                        playTime = MAX_DURATION_MS;
                        finishPlayback();
                        seekPending = true;
                    }
                }
            }
            @Override
            public void onScrollStateChanged(@NonNull androidx.recyclerview.widget.RecyclerView recyclerView, int newState) {
                waveView.refreshWave();
                // When the strip comes to rest, a changed start second is sent once, and preview
                // restarts from 0 if it was running before the drag. All of this happens only
                // while a listener is set.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (listener != null) {
                        startTimeView.setBackgroundResource(R.drawable.music_start_time_normal);
                        startTimeView.setTextColor(Color.parseColor("#302F2E"));
                        int currentSecond = layoutManager.getCurrentSecond();
                        if (lastPosition != currentSecond) {
                            listener.onSeek(currentSecond);
                            lastPosition = currentSecond;
                        }
                        if (resumeAfterSeek) {
                            togglePlay();
                            resumeAfterSeek = false;
                        }
                    }
                }

            }
        });
        //设置默认的时长
        layoutManager.setPerItemOccupiedTime(perItemDuration);
        findViewById(R.id.iv_cancel).setOnClickListener(this);
        findViewById(R.id.iv_ok).setOnClickListener(this);
        playButton = findViewById(R.id.music_play_btn);
        waveAnimView = findViewById(R.id.rv_wave_anim);
        findViewById(R.id.music_play_btn_rl).setOnClickListener(v -> onPlayClick(v));
    }

    private void onPlayClick(View v) {
        // 播放或停止音乐
        togglePlay();
    }

    public void prepareAnimation() {
        // The model duration is cast to int milliseconds, and the label shows it in whole seconds,
        // so 15000 shows 15.
        MAX_DURATION_MS = (int) ComponentFactory.Companion.getInstance().getStaticEditComponent().getModelDuration();
        ((TextView) findViewById(R.id.total_music_title)).setText(String.format(getResources().getString(R.string.str_total), String.valueOf(MAX_DURATION_MS / 1000)));
        int smallWa =  Dimen.dpToPx(49.0F);
        // The marker travels five dp_38 widths over MAX_DURATION_MS, starting from a 49dp-wide
        // parent.
        int maxWa =  (int) (smallWa + getResources().getDimension(R.dimen.dp_38) * 5);
        int startX = 0;
        int offX = maxWa - smallWa;
        View animParent = findViewById(R.id.rv_wave_anim_rl);
        ViewGroup.LayoutParams layoutParams = animParent.getLayoutParams();
        layoutParams.width = smallWa;
        animParent.setLayoutParams(layoutParams);
        waveAnimView.setTranslationX(startX);
        animator = ObjectAnimator.ofFloat(waveAnimView,"translationX",offX);
        animator.setDuration(MAX_DURATION_MS);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // 检查动画是否被主动取消的，这种情况下不需要处理结束
                if (!stopped) {
                    // A natural end is handled like stopAtMax: the audio rewinds to the start
                    // second and the button returns to play.
                    playTime = MAX_DURATION_MS;
                    finishPlayback();
                }
            }
            @Override
            public void onAnimationStart(Animator animation) {
                waveAnimView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationCancel(Animator animation) {
                // 如果主动取消播放的时候，会调用到这里
            }
        });
    }

    /**
     * 播放或暂停音频
     */
    public void togglePlay() {
        // Pausing saves the animator's position so startPlayback can resume from it. seekPending
        // is cleared either way, and playing flips only after the call.
        if (playing) {
            playTime = animator.getCurrentPlayTime();
            finishPlayback();
        } else {
            startPlayback();
        }
        seekPending = false;
        playing = !playing;
    }

    private void finishPlayback() {
        if (playTime <= MAX_DURATION_MS) {
            // Equal to MAX_DURATION_MS means the end was reached or forced, so the audio is sought
            // back to the current start second and the next start begins at 0.
            if (playTime == MAX_DURATION_MS) {
                // 播放完成的情况处理：将游标移到起始位置；并隐藏第二波段：
                int currentSecond = layoutManager.getCurrentSecond();
                listener.onSeek(currentSecond);
                waveAnimView.setVisibility(View.GONE);
                // 游标移到起始
                playTime = 0;
                playing = false;
            }
            // Set before cancel, because cancel also fires onAnimationEnd, and this flag keeps
            // that callback from treating the stop as a natural end.
            stopped = true;
            playButton.setImageResource(R.drawable.music_adjust_play);
            animator.cancel();
            if (listener != null) {
                listener.onPause();
            }
        }
    }

    public void startPlayback() {
        stopped = false;
        playButton.setImageResource(R.drawable.music_adjust_play_stop);
        // Resuming from playTime puts the marker back where it paused, and after a finish playTime
        // is 0.
        animator.setCurrentPlayTime(playTime);
        animator.start();
        if (listener != null) {
            listener.onPlay();
        }
    }

    /**
     * 设置每个波段时长。默认为3(即选取的音频会每3s取一段波段)
     */
    public void setPerItemOccupiedTime(int duration) {
        perItemDuration = duration;
        layoutManager.setPerItemOccupiedTime(perItemDuration);
    }

    /**
     * 获取剪切的开始时间
     *
     * @return ms
     */
    private long getStarttime() {
        // Start second from the scroll position, in ms, so second 6 gives 6000.
        return layoutManager.getCurrentSecond() * 1000L;
    }

    /**
     * 获取剪切的结束时间
     *
     * @return ms
     */
    private long getEndTime() {
        // When the clip covers the whole audio, the end is its full length; otherwise it is start
        // plus clip length, so a 6 s start with a 15 s clip ends at 21000 ms.
        return  clipDuration >= duration ? duration * 1000L : getStarttime() + clipDuration * 1000L;
    }

    /**
     * 设置初始音频实际总秒数（原始音频时长）
     */
    public void setDuration(int duration) {
        this.duration = duration;
        // itemCount is the length divided by perItemDuration, rounded up. For example, 10 s at 3 s
        // per item gives (10 + 3) / 3 = 4 items and paddingSeconds = 12 - 10 = 2.
        if (duration % perItemDuration == 0) {
            itemCount = duration / perItemDuration;
        } else {
            itemCount = (duration + perItemDuration) / perItemDuration;
        }
        paddingSeconds = perItemDuration * itemCount - duration;
        if (itemCount > 0) {
            adapter.setItemCount(itemCount);
        }
        if (duration % perItemDuration > 0) {
            // The masked share of the last item is the padding over one item length. For the 10 s
            // example that is (3 - 1) / 3, or two thirds of dp_38.
            float precent = (perItemDuration - duration % perItemDuration) * 1f / (float) perItemDuration;
            maxItemMaskWidth = (int) (getResources().getDimension(R.dimen.dp_38) * precent);
        } else {
            maxItemMaskWidth = 0;
        }
    }

    /**
     * 设置裁剪时间波形的时间长度
     */
    public void setClipDurationTime(int clipSeconds) {
        // Zero or negative values leave the previous clip settings in place.
        if (clipSeconds <= 0) {
            return;
        }
        if (duration <= clipSeconds) {
            clipDuration = duration;
            clipItems = itemCount;
        } else {
            clipDuration = clipSeconds;
            clipItems = 5;
        }
        if (clipItems >= itemCount) {
            // A clip that covers every item leaves nothing to scroll.
            layoutManager.setMaxStop(0);
        } else {
            // The max stop is measured in items, and the numerator reduces to the audio length
            // minus the clip. So 30 s of audio, 3 s items and a 15 s clip give (30 - 15) / 3 = 5.
            float precent = (itemCount * perItemDuration - paddingSeconds - clipSeconds) * 1f / (float) perItemDuration;
            layoutManager.setMaxStop(precent);
        }
        layoutManager.setClipItemCount(clipItems);
    }

    /**
     * 调整滑动到最大范围。 （一般在分辨率改变时相当于滑动区域发生了变化）
     */
    public void refreshMaxStop() {
        Log.e("MusicAdjustView", "updateMaxStopView: " +layoutManager.getMaxStop() + "duration=" + itemCount);
        // Recomputes the start label from the current offset and asks for a new layout, so the
        // strip fits its changed size.
        int currentSecond = layoutManager.getCurrentSecond();
        startTimeView.setText(formatTime(currentSecond));
        waveView.refreshWave();
        waveView.requestLayout();
    }

    /**
     * 显示界面
     */
    public void show() {
        setVisibility(View.VISIBLE);
        // Snapshots the committed start second so a later cancel can return to it.
        savedPosition = lastPosition;
    }

    /**
     * 清除以前的配置，重置
     */
    public void reset() {
        lastPosition = 0;
        savedPosition = 0;
        // Unlike restoreState, this does not call onSeek.
        layoutManager.setScrollOffset(0);
        waveView.requestLayout();
    }

    public void restoreState() {
        lastPosition = savedPosition;
        if (listener != null) listener.onSeek(savedPosition);
        // The offset is in pixels, worked out from the saved second.
        layoutManager.setScrollOffset(layoutManager.getScrollOffsetOf(savedPosition));
        waveView.requestLayout();
    }

    /**
     * Rolls back the start position first, then stops preview as if it had ended, then hides the
     * view.
     */
    public void cancelAndHide(){
        restoreState();
        stopAtMax();
        setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.iv_cancel){
            if (listener != null) {
                listener.onCancel();
            }
            cancelAndHide();
        }else if(v.getId() == R.id.iv_ok){
            // The view hides even without a listener, but clipping and onConfirm run only when one
            // is set. onConfirm gets null when no file could be made.
            setVisibility(View.GONE);
            if (listener != null) {
                // 完成裁剪音频时，播放动画停止回到最初位置。
                stopAtMax();
                String path = createClippedFile();
                MusicItem item = null;
                if(!TextUtils.isEmpty(path)){
                    item = new MusicItem();
                    item.mMusicIcon = "music/mvdefault/select.png";
                    item.mMusicName = selectedAudio == null ? "Default" : selectedAudio.name;
                    item.mMusicPath = path;
                }
                listener.onConfirm(item);
            }
        }
    }

    /**
     * Forcing playTime to the end makes finishPlayback rewind and reset the playback state rather
     * than just pause.
     */
    private void stopAtMax() {
        playTime = MAX_DURATION_MS;
        finishPlayback();
    }

    /**
     * Formats whole seconds as mm:ss, so 125 gives "02:05". Minutes are not capped at 99.
     */
    public String formatTime(int second) {
        String s = "";
        if (second < 10) {
            s = "00" + ":" + "0" + second;
        } else if (second < 60) {
            s = "00" + ":" + second;
        } else {
            int min = second / 60;
            if (min < 10) {
                s = "0" + min;
            } else {
                s = min + "";
            }
            s += ":";
            int sec = second % 60;
            if (sec < 10) {
                s += "0" + sec;
            } else {
                s += sec + "";
            }
        }
        return s;
    }

    /**
     * 创建裁剪后的音频
     */
    private String createClippedFile() {
        // Requires selectedAudio to be set. A path without a dot is refused, because the suffix is
        // taken from the last dot, such as ".mp3".
        String inputPath = selectedAudio.path;
        if (TextUtils.isEmpty(inputPath) || !inputPath.contains(".")) {
            return null;
        }
        String suffix = inputPath.substring(inputPath.lastIndexOf("."));
        long start = getStarttime();
        long end = getEndTime();
        String outPath = PathUtils.createTmpAudioPath(context, suffix);
        // The source length is rounded down to a multiple of 1000, so it lines up with end times
        // built from whole seconds.
        long duration = BZMedia.getMediaDuration(inputPath) / 1000 * 1000;
        // A clip that starts at 0 and reaches the end is the whole file, so the file is copied
        // instead of cut. A later start only has its end clamped to the source length.
        if (end >= duration) {
            if (start == 0) {
                try {
                    ArchiveUtils.copyFile(inputPath, outPath);
                    return outPath;
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed copy removes any partial output before null is returned.
                    ArchiveUtils.deleteFile(outPath);
                }
                return null;
            } else {
                end = duration;
            }
        }
        int ret = BZMedia.clipAudio(inputPath, outPath, start, end);
        Log.d("MusicAdjustView", "clipAudio: inputPath = " + inputPath + "\n outpath = " + outPath + "\n ret = " + ret);
        // A negative result from clipAudio counts as failure, and the output file is removed.
        if (ret < 0) {
            ArchiveUtils.deleteFile(outPath);
            return null;
        }
        return outPath;
    }

    /** 波段适配器 */
    class WaveAdapter  extends BaseListAdapter<Integer> {
        WaveAdapter(Context context) {
            super(context);
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position) {
            bindItem(holder, position);
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return createItemHolder(viewGroup, viewType);
        }

        /**
         * Items are only the indices 0 to count - 1, and the list is rebuilt on each call.
         */
        public void setItemCount(int count) {
            if( items == null ) {
                items = new ArrayList<>();
            }
            items.clear();
            for (int i = 0; i < count; i++) {
                items.add(i);
            }
            notifyDataSetChanged();
        }

        public BaseViewHolder createItemHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(context).inflate(R.layout.editor_mv_music_sub_wave, viewGroup, false);
            return new BaseViewHolder(view);
        }

        public void bindItem(BaseViewHolder holder, int position) {
            // The mask goes only on the last item, and only when there are at least five items and
            // a partial last item. Other rows are set to GONE because recycled holders may still
            // show it.
            if (getItemCount() >= 5) {
                if (position == getItemCount() - 1 && maxItemMaskWidth > 0) {
                    holder.findView(R.id.max_item_mask).getLayoutParams().width = maxItemMaskWidth;
                    holder.findView(R.id.max_item_mask).setVisibility(View.VISIBLE);
                } else {
                    holder.findView(R.id.max_item_mask).setVisibility(View.GONE);
                }
            } else {
                holder.findView(R.id.max_item_mask).setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

    }

    /**
     * onSeek takes the start second in seconds, and onConfirm may receive null when clipping
     * failed.
     */
    public interface AdjustListener {
        void onSeek(int second);
        void onConfirm(MusicItem musicItem);

        void onCancel();

        void onPlay();

        void onPause();
    }
}
