/*
 * Adapter for a ViewPager of PhotoInfo entries. Still images go into PhotoPreView pages loaded
 * with Glide, and videos go into an inflated layout driven by a VideoItem. Each VideoItem is
 * stored in controlSparseArray under its page position. Page-change callbacks pause the pages next
 * to the selected one and re-show their video layouts, while destroyItem and onDestroy release
 * them. setSize should be called before video frames arrive, because first-frame sizing reads
 * mWidth and mHeight. remove marks one path so that getItemPosition drops that page when the pager
 * re-queries positions.
 */
package com.melnetor.gallery.imgbrowse;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.collection.ArrayMap;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.melnetor.gallery.adapter.RecyclerViewPagerAdapter;
import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.gallery.data.VideoInfo;
import com.melnetor.gallery.helper.AlbumLoader;
import com.melnetor.gallery.helper.AlbumManager;
import com.melnetor.gallery.helper.AlbumSize;
import com.melnetor.gallery.widget.FixFullScreenVideoView;
import com.cydelor.common.utils.DisplayUtil;
import com.cydelor.gallery.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ImgViewPagerAdapter extends RecyclerViewPagerAdapter implements
        ViewPager.OnPageChangeListener {

    private final Context context;
    private final List<PhotoInfo> imgList;
    private final int mScreenWidth;

    /**
     * Path of the page marked for removal, compared in getItemPosition with each page's path tag.
     */
    private String delete_tag;
    /**
     * Target area passed to AlbumManager.calSize when a video's first frame is laid out; both stay
     * 0 until setSize is called.
     */
    private int mWidth, mHeight;
    private int currentPosition;
    private boolean firstEnter;
    /**
     * One VideoItem per adapter position. Entries are reused when the same position is bound
     * again, and only onDestroy removes them.
     */
    ArrayMap<Integer, VideoItem> controlSparseArray;

    public ImgViewPagerAdapter(Context context, List<PhotoInfo> images) {
        this.context = context;
        this.imgList = images;
        controlSparseArray = new ArrayMap<>();
        // Used as both width and height of the square placeholder frame in VideoItem.start.
        mScreenWidth = DisplayUtil.getScreenWidth(context);
    }

    public void setSize(int w, int h) {
        mWidth = w;
        mHeight = h;
    }

    /**
     * Only records the path; imgList is not changed here, so getCount drops only if the caller
     * also removes the entry from the shared list.
     */
    public void remove(String path) {
        delete_tag = path;
    }

    @Override
    public int getCount() {
        return imgList.size();
    }

    /**
     * Videos map to view type 1 and everything else to 0; onCreateView builds its two kinds of
     * page from exactly these values.
     */
    @Override
    public int getViewType(int position) {
        if (imgList.get(position).isVideo()) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public View onCreateView(ViewGroup container, int viewType) {
        if (viewType == 0) {
            PhotoPreView photoView = new PhotoPreView(context);
            photoView.enable();
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            photoView.setLayoutParams(params);
            photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            return photoView;
        } else {
            // Inflated without a parent; VideoItem.start later looks up iv_frame, vv_show,
            // iv_control and layout_video inside it.
            return View.inflate(context, R.layout.gallery_item_gallery_video, null);
        }
    }

    @Override
    public void onBindView(final int position, final View view) {
        PhotoInfo model = imgList.get(position);
        // Entries with no file path are left unbound and carry no tags, so getItemPosition never
        // matches them against delete_tag.
        if (model == null || model._data == null) return;
        // The path tag is what getItemPosition compares with delete_tag; the model tag lets the
        // Glide callbacks find the model from the view.
        view.setTag(R.id.tag_position, model._data);
        view.setTag(R.id.data, model);
        if (view instanceof PhotoPreView) {
            final PhotoPreView photo = (PhotoPreView) view;
            // Decodes the file into an ARGB_8888 bitmap fitted to the view, caching only the
            // transformed resource on disk.
            Glide.with(context)
                    .asBitmap()
                    .load(new File(imgList.get(position)._data)) // 加载SD卡中的一张图片
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.gallery_browse_defualt)
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .fitCenter()
                            .dontAnimate()
                            .format(DecodeFormat.PREFER_ARGB_8888)
                    )
                    .into(new BitmapImageViewTarget(photo) {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            onBitmapReady(resource, transition);
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            // Reads the model from the view's tag, so a failed load disables
                            // whatever model is bound to the view when the callback fires.
                            PhotoInfo data = (PhotoInfo) view.getTag(R.id.data);
                            if (data != null) {
                                data.setEnable(false);
                            }
                        }

                        public void onBitmapReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                            // The super call puts the bitmap into the ImageView; after that the
                            // model is enabled.
                            super.onResourceReady(bitmap, transition);
                            if (view != null && view instanceof PhotoPreView) {
                                PhotoInfo data = (PhotoInfo) view.getTag(R.id.data);
                                if (data != null) {
                                    data.setEnable(true);
                                }
                            }
                        }
                    });
        } else {
            setVideoData(position, view, model);
        }
    }

    private void setVideoData(int position, View view, PhotoInfo model) {
        // Reuses the stored item for this position. Its start returns at once while it is still
        // bound, so rebinding a position that was not released leaves it as it is.
        VideoItem videoItem = controlSparseArray.get(position);
        if (videoItem == null) {
            videoItem = new VideoItem(this);
        }
        videoItem.start(position, view, model);
        controlSparseArray.put(position, videoItem);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // Cancels any pending Glide load on the page. The VideoItem is released but stays in the
        // map, and since release clears bound, the next bind of this position runs start again.
        Glide.with(context).clear((View) object);
        VideoItem videoItem = controlSparseArray.get(position);
        if (videoItem != null) {
            videoItem.release();
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // For example, after remove("/a.jpg") the page tagged "/a.jpg" returns POSITION_NONE and
        // is destroyed, while every other page keeps the default answer.
        String tag = (String) ((View) object).getTag(R.id.tag_position);
        if (delete_tag != null && delete_tag.equals(tag)) {
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void initPosition(int position) {
        currentPosition = position;
        firstEnter = true;
    }

    /**
     * Makes the video layouts of the pages beside position visible again, since release hides
     * them. With 5 pages, position 0 touches only key 1, position 4 touches only key 3, and
     * position 2 touches keys 1 and 3.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (position == 0) {
            VideoItem videoItem = controlSparseArray.get(1);
            if (videoItem != null) {
                videoItem.showControls();
            }
        } else if (position == getCount() - 1 && getCount() > 1) {
            VideoItem videoItem = controlSparseArray.get(getCount() - 2);
            if (videoItem != null) {
                videoItem.showControls();
            }
        } else {
            VideoItem videoItem = controlSparseArray.get(position - 1);
            if (videoItem != null) {
                videoItem.showControls();
            }
            videoItem = controlSparseArray.get(position + 1);
            if (videoItem != null) {
                videoItem.showControls();
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        setCurrentPosition(position);
        if (position == 0) {
            VideoItem videoItem = controlSparseArray.get(1);
            if (videoItem != null) {
                videoItem.pause();
            }
        } else if (position == getCount() - 1 && getCount() > 1) {
            VideoItem videoItem = controlSparseArray.get(getCount() - 2);
            if (videoItem != null) {
                videoItem.pause();
            }
        } else {
            VideoItem videoItem = controlSparseArray.get(position - 1);
            if (videoItem != null) {
                videoItem.pause();
            }
            videoItem = controlSparseArray.get(position + 1);
            if (videoItem != null) {
                videoItem.pause();
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    /**
     * Only re-shows each tracked video layout; playback is not resumed.
     */
    public void onResume() {
        if (controlSparseArray != null) {
            for (int index = 0; index < controlSparseArray.size(); index++) {
                int key = controlSparseArray.keyAt(index);
                VideoItem videoItem = controlSparseArray.get(key);
                if (videoItem != null) {
                    videoItem.showControls();
                }
            }
        }
    }

    /**
     * Pauses every tracked video and shows its play control, whichever page is current.
     */
    public void onPause() {
        if (controlSparseArray != null) {
            for (int index = 0; index < controlSparseArray.size(); index++) {
                int key = controlSparseArray.keyAt(index);
                VideoItem videoItem = controlSparseArray.get(key);
                if (videoItem != null) {
                    videoItem.pause();
                }
            }
        }
    }

    /**
     * Releases each non-null item and removes it through the iterator, avoiding a
     * concurrent-modification error while walking the map.
     */
    public void onDestroy() {
        if (controlSparseArray != null) {

            for (Iterator<Map.Entry<Integer, VideoItem>> iterator = controlSparseArray.entrySet().iterator(); iterator.hasNext();) {
                Map.Entry<Integer, VideoItem> entry = iterator.next();
                VideoItem videoItem = entry.getValue();
                if (videoItem != null) {
                    videoItem.release();
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Drives one video page. It shows a screen-width placeholder, then the first frame with a
     * sized video area, prepares the VideoView and toggles playback on clicks. bound stops a
     * second start until release.
     */
    private class VideoItem implements View.OnClickListener {
        private ImageView frameView;
        private FixFullScreenVideoView videoView;
        private ImageView controlView;
        private View videoLayout;
        /**
         * Set only when the VideoView reports it is prepared, and cleared by release; while null,
         * clicks and pause only change control visibility or do nothing.
         */
        private MediaPlayer player;
        private boolean bound;
        private Handler handler;
        private WeakReference<ImgViewPagerAdapter> adapterRef;

        public VideoItem(ImgViewPagerAdapter adapter) {
            this.adapterRef = new WeakReference<>(adapter);
            // Runs on the main looper so the control icon is changed on the UI thread. Any message
            // makes the icon visible; messages are sent after preparing and after completion.
            handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (adapterRef == null || adapterRef.get() == null) {
                        return;
                    }
                    if (controlView != null) {
                        controlView.setVisibility(View.VISIBLE);
                    }
                }
            };
        }

        public void start(int position, View view, PhotoInfo model) {
            if (bound) {
                return;
            }

            bound = true;
            // Relies on every entry whose isVideo is true being a VideoInfo, which getViewType
            // routes here.
            VideoInfo videoInfo = (VideoInfo) model;
            frameView = view.findViewById(R.id.iv_frame);
            frameView.setVisibility(View.VISIBLE);
            frameView.setTag(R.id.data, videoInfo);
            videoView = view.findViewById(R.id.vv_show);
            videoView.setVisibility(View.VISIBLE);
            controlView = view.findViewById(R.id.iv_control);
            controlView.setTag(R.id.data, videoInfo);
            controlView.setOnClickListener(this);
            videoLayout = view.findViewById(R.id.layout_video);
            view.setOnClickListener(this);

            // Until a frame loads, the page shows a square failure image, the VideoView is hidden
            // and the model is disabled, so taps on the control icon are ignored.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) frameView.getLayoutParams();
            layoutParams.width = mScreenWidth;
            layoutParams.height = mScreenWidth;
            frameView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            frameView.setImageResource(R.drawable.gallery_img_picture_failed);
            frameView.setLayoutParams(layoutParams);
            videoView.setVisibility(View.GONE);
            videoInfo.setEnable(false);
            AlbumManager.getAlbumConfig().getAlbumLoader().
                    loadVideoFrameAtTime(frameView, videoInfo, new AlbumLoader.OnResultListener() {
                @Override
                public void onResultLoaded(ImageView imageView, PhotoInfo info, Bitmap bitmap) {
                    // Compares the result with the model tagged on frameView, so a frame for a
                    // different video, or a null bitmap, leaves the placeholder in place.
                    VideoInfo data = (VideoInfo) imageView.getTag(R.id.data);
                    if (info != null && info.equals(data) && bitmap != null) {
                        showFirstFrame(data, bitmap);
                    }
                }
            });
        }

        private void showFirstFrame(VideoInfo videoInfo, Bitmap bitmap) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) frameView.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            frameView.setLayoutParams(layoutParams);
            videoView.setVisibility(View.VISIBLE);
            videoInfo.setEnable(true);
            frameView.setImageBitmap(bitmap);
            // Bitmap size comes first. The VideoInfo size is a fallback used only when bitmap is
            // null, which start's callback already rules out.
            int imgWidth = 0, imgHeight = 0;
            if (bitmap != null) {
                imgWidth = bitmap.getWidth();
                imgHeight = bitmap.getHeight();
            } else if (videoInfo.getWidth() != 0 && videoInfo.getHeight() != 0) {
                imgWidth = videoInfo.getWidth();
                imgHeight = videoInfo.getHeight();
            }

            if (imgWidth != 0 && imgHeight != 0) {
                // The computed size is cached in AlbumManager under the video path and applied to
                // videoLayout; with either dimension 0 the layout keeps its previous size.
                AlbumSize paramSize = AlbumManager.calSize(context, imgWidth, imgHeight, mWidth, mHeight);
                AlbumManager.getInstance().put(videoInfo.getPath(), paramSize);
                RelativeLayout.LayoutParams videoLayoutParams = (RelativeLayout.LayoutParams) videoLayout.getLayoutParams();
                videoLayoutParams.width = paramSize.getWidth();
                videoLayoutParams.height = paramSize.getHeight();
                videoLayout.setLayoutParams(videoLayoutParams);
            }
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    // Keeps the VideoView's MediaPlayer so onClick and pause can drive it
                    // directly, then rewinds to the start and posts a message to show the play
                    // control.
                    VideoItem.this.player = player;
                    try {
                        VideoItem.this.player.seekTo(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (handler != null) {
                        handler.sendEmptyMessage(0);
                    }
                }
            });
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning true marks the error as handled after playback stops.
                    videoView.stopPlayback();
                    return true;
                }
            });
            // The path is set after the prepared and error listeners are attached, so the prepare
            // callback is not missed.
            videoView.setVideoPath(videoInfo.getPath());
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Rewinds the finished video and shows the control icon so it can be played
                    // again.
                    try {
                        if (player != null) {
                            player.seekTo(0);
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    if (handler != null) {
                        handler.sendEmptyMessage(0);
                    }
                }
            });
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.iv_control) {
                VideoInfo videoInfo = (VideoInfo) v.getTag(R.id.data);
                if (videoInfo == null || !videoInfo.isEnable()) {
                    return;
                }
                try {
                    if (player != null && !player.isPlaying()) {
                        player.start();
                        frameView.setVisibility(View.GONE);
                        if (controlView != null) {
                            controlView.setVisibility(View.INVISIBLE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    if (player != null && player.isPlaying()) {
                        player.pause();
                        if (controlView != null) {
                            controlView.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Clearing bound lets the next start rebind this item. Dropping player means it must be
         * prepared again before playback works.
         */
        public void release() {
            bound = false;
            if (videoView != null) {
                videoView.stopPlayback();
                videoView.setVisibility(View.GONE);
            }
            if (videoLayout != null) {
                videoLayout.setVisibility(View.GONE);
            }
            if (controlView != null) {
                controlView.setVisibility(View.GONE);
            }
            player = null;
        }

        /**
         * Shows the play control even when nothing was playing; state errors from the player are
         * caught and logged.
         */
        public void pause() {
            try {
                if (player != null && player.isPlaying()) {
                    player.pause();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

            if (controlView != null) {
                controlView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Shows only the video layout, not the play icon.
         */
        public void showControls() {
            if (videoLayout != null) {
                videoLayout.setVisibility(View.VISIBLE);
            }
        }

    }
}
