/*
 * A RecyclerView adapter that shows one category's stamps as thumbnail cells. The stamp list is
 * read once in the constructor. Each bind tags the image view with its stamp and picks a bitmap:
 * TimeStamp entries are rendered by the TimeStampItemFactory and the others use their stored
 * thumbnail. When there is no bitmap, the cell shows a placeholder and ShopDownloadManager fetches
 * the stamp; the callback fades the thumbnail in only if the view is still tagged with that same
 * stamp. A click on a cell's frame goes to the OnStampClickListener with the bound position.
 * setBitmapLoader has to be called before any TimeStamp is bound, because bindStamp calls the
 * loader directly.
 */
package com.cydelor.advanceditor.photoedit.stamp;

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

import java.util.ArrayList;
import java.util.List;

public class StampAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater = null;
    private StampCategory category = null;
    /**
     * This list is never null. It is set only in the constructor, and every bind and getItemCount
     * read it.
     */
    private List<Stamp> stamps = null;
    private ShopDownloadManager downloader = ShopDownloadManager.getInstance();
    /**
     * Download callbacks hold this lock while they set the image and start the fade.
     */
    Object lock = new Object();
    private Context context;
    private TimeStampItemFactory bitmapLoader;

    public StampAdapter(Context context, StampCategory category2) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        category = category2;
        try {
            // If getStamps throws, the grid is left empty.
            stamps = category2.getStamps();
        } catch (Exception localException) {
            stamps = new ArrayList<Stamp>();
        }

    }

    public void setBitmapLoader(TimeStampItemFactory bitmapLoader) {
        this.bitmapLoader = bitmapLoader;
    }

    public StampViewHolder createStampHolder(ViewGroup parent, int viewType) {
        View localView = this.inflater.inflate(R.layout.adedit_editor_face_stamp_item, null);
        return new StampViewHolder(localView);
    }

    public static  class StampViewHolder extends RecyclerView.ViewHolder {
        FrameLayout frame;
        ImageView stampImage;

        public StampViewHolder(View itemView) {
            super(itemView);
            stampImage = itemView.findViewById(R.id.stamp_image);
            frame = itemView.findViewById(R.id.filter_frame_fl);
        }
    }

    private OnStampClickListener clickListener;

    public void setClickListener(OnStampClickListener clickListener) {
        this.clickListener = clickListener;

    }

    public void bindStamp(StampViewHolder holder, final int position) {
        Log.e("tp_thread","position = " + position);
        final ImageView iView = holder.stampImage;
        // The tag records which stamp this view is showing right now. When a holder is recycled it
        // gets a new tag, and the download callback compares against it so that a late result is
        // not drawn into a cell that now shows another stamp.
        iView.setTag(stamps.get(position));
        final Stamp stamp = stamps.get(position);
        // A null entry skips both image loading and click wiring for this cell.
        if (stamp == null) {
            return;
        }
        Bitmap bitmap;

        if (stamp instanceof TimeStamp) {
            bitmap = bitmapLoader.getStampBitmap(this.context, (TimeStamp)stamp);
        } else {
            bitmap = stamps.get(position).getThumbnail();
        }

        if (bitmap == null) {
            // If setting the placeholder fails, including with an OutOfMemoryError, the error is
            // swallowed so the download below still starts.
            try {
                iView.setImageResource(R.drawable.adedit_sticker_default_thumb);
            } catch (OutOfMemoryError e2) {
            } catch (Exception e3) {
            }
            this.downloader.download(this.category, this.stamps.get(position), new ShopDownloadManager.DownloadCallback() {
                @Override // com.cydelor.advanceditor.editbase.shop.download.ShopDownloadManager.DownloadCallback
                public void onResult(boolean result) {
                    // The comparison is by reference against the stamp captured at bind time. A
                    // failed download, or a view rebound to another stamp, leaves the image as it
                    // is.
                    if (result && iView.getTag() == stamp) {
                        synchronized (StampAdapter.this.lock) {
                            // The thumbnail is read again by position after the download, on the
                            // expectation that it is now filled in.
                            iView.setImageBitmap(StampAdapter.this.stamps.get(position).getThumbnail());
                            // The new thumbnail fades from fully transparent to opaque over 250
                            // ms.
                            final AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
                            animation.setDuration(250);
                            iView.startAnimation(animation);
                        }

                    }
                }
            });
        } else {
            iView.setImageBitmap(bitmap);
        }

        holder.frame.setTag(stamp);
        holder.frame.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                if(StampAdapter.this.clickListener != null) {
                    // The listener receives the position captured when the cell was bound, not the
                    // holder's current adapter position.
                    StampAdapter.this.clickListener.onStampClick(v, position);
                }
            }
        });
    }

    public interface  OnStampClickListener {
        void onStampClick(View item, int position);
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindStamp((StampViewHolder) holder, position);
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return  createStampHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        return this.stamps.size();
    }

    @Override
    public long getItemId(int i) {
        // Item ids are simply the positions, so the same stamp gets a different id if the list
        // order changes.
        return i;
    }
}
