/*
 * Shows the stamps of one StampCategory as a grid of thumbnails. Each bind uses a bitmap that is
 * already available, from TimeStampItemFactory for time stamps or from the stamp itself otherwise.
 * If there is none, it shows a default image, asks ShopDownloadManager to fetch the stamp and
 * fades the result in when it arrives. Taps reach StampClickListener only for stamps whose
 * thumbnail is present.
 */
package com.rendalia.selfie.statictemplate.stamp;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.advanceditor.editbase.shop.download.ShopDownloadManager;
import com.cydelor.advanceditor.editbase.stamp.Stamp;
import com.cydelor.advanceditor.editbase.stamp.StampCategory;
import com.cydelor.advanceditor.editbase.stamp.TimeStamp;
import com.cydelor.advanceditor.photoedit.R;
import com.cydelor.advanceditor.photoedit.enhance2.TimeStampItemFactory;

import java.util.List;

public class StampGridAdapter extends RecyclerView.Adapter {
    private StampClickListener listener;
    private LayoutInflater inflater = null;
    private StampCategory category = null;
    private List<Stamp> stamps = null;
    private ShopDownloadManager downloadManager = ShopDownloadManager.getInstance();
    /**
     * Monitor held while a download callback updates the ImageView.
     */
    Object lock = new Object();
    private Context context;
    private TimeStampItemFactory stampFactory;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((GridViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGridViewHolder(parent, viewType);
    }

    public static class GridViewHolder extends RecyclerView.ViewHolder {
        FrameLayout frameLayout;
        ImageView imageView;

        public GridViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.stamp_image);
            frameLayout = itemView.findViewById(R.id.filter_frame_fl);
        }
    }

    public StampGridAdapter(Context context, StampCategory stampCategory) {
        this.context = context;
        this.category = stampCategory;
        this.inflater = LayoutInflater.from(context);
        try {
            // Any exception from getStamps is swallowed and leaves stamps null.
            this.stamps = this.category.getStamps();
        } catch (Exception ex) {

        }
    }

    public GridViewHolder createGridViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the root's layout params from the XML are not applied.
        View inflate = inflater.inflate(R.layout.adedit_editor_face_stamp_item, null);
        return new GridViewHolder(inflate);
    }

    public void setListener(StampClickListener listener) {
        this.listener = listener;
    }


    public void bindHolder(final GridViewHolder holder, final int position) {
        Log.e("tp_thread", "position = " + position);
        final ImageView imageView = holder.imageView;
        // The tag is set to the stamp before anything else, so a download callback can tell
        // whether this ImageView still shows it.
        imageView.setTag(this.stamps.get(position));
        Stamp stamp = this.stamps.get(position);
        // A null entry returns before the image or the click listener is set.
        if (stamp == null) {
            return;
        }
        Bitmap thumbnail;
        if (stamp instanceof TimeStamp) {
            // 直接检查本地缓存的bitmap
            thumbnail = stampFactory.getStampBitmap(context, (TimeStamp) stamp);
        } else {
            // 直接检查本地缓存的bitmap
            thumbnail = this.stamps.get(position).getThumbnail();
        }
        // OutOfMemoryError and other exceptions from setting the placeholder are swallowed, so the
        // download is still started.
        if (null == thumbnail) {
            try {
                imageView.setImageResource(R.drawable.adedit_sticker_default_thumb);
            } catch (OutOfMemoryError error) {
            } catch (Exception error) {
            }
            this.downloadManager.download(this.category, this.stamps.get(position), new ShopDownloadManager.DownloadCallback() {
                @Override
                public void onResult(boolean success) {
                    // On success the bitmap is read back through
                    // stamps.get(position).getThumbnail() rather than from the factory, and it
                    // fades in over 250 ms.
                    if (success && imageView.getTag() == stamp) {
                        synchronized (lock) {
                            // The tag check above skips a captured imageView that has been
                            // recycled for another row by the time the download finishes.
                            imageView.setImageBitmap(stamps.get(position).getThumbnail());
                            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                            alphaAnimation.setDuration(250L);
                            imageView.startAnimation(alphaAnimation);
                        }
                    }
                }
            });
        } else {
            imageView.setImageBitmap(thumbnail);
        }
        holder.frameLayout.setTag(stamp);
        holder.frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on stamps whose thumbnail has not loaded yet are ignored; position is the
                // one captured at this bind.
                if (StampGridAdapter.this.listener != null && stamps.get(position).getThumbnail() != null) {
                    listener.onStampClick(v, position);
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return stamps.size();
    }

    @Override
    public long getItemId(int i) {
        // Ids are just the positions.
        return (long) i;
    }


    /**
     * 资源点击接口
     */
    public interface StampClickListener {
        void onStampClick(View view, int position);
    }
}
