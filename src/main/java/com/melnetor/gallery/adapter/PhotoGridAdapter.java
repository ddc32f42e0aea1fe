/*
 * Lays out a bucket's photos in a RecyclerView, four per row. Row 0 uses a taller layout that also
 * holds a camera button and an ad banner. Every row's slots load their photo through Glide and
 * report taps to the PhotoClickListener together with the current bucket. setBucket switches to
 * another bucket and rebinds all rows. Each row has a view type equal to its position, so a holder
 * is only reused for the row it was built for.
 */
package com.melnetor.gallery.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.melnetor.gallery.GalleryUtil;
import com.melnetor.gallery.PhotoFragment;
import com.melnetor.gallery.data.PhotoInfo;
import com.cydelor.ad.AdEvent;
import com.cydelor.ad.AdInfo;
import com.cydelor.ad.SlotAdListener;
import com.cydelor.ad.bannerad.BannerSize;
import com.cydelor.ad.bannerad.AdView;

import java.util.List;

import sweet.selfie.lite.R;

public class PhotoGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private PhotoFragment.PhotoClickListener listener;
    private GalleryUtil galleryUtil;
    private List<PhotoInfo> photos;
    private GalleryUtil.BucketInfo bucket;
    private final RecyclerView recyclerView;

    public PhotoGridAdapter(Activity activity, GalleryUtil.BucketInfo bucket, PhotoFragment.PhotoClickListener listener,RecyclerView recyclerView) {
        this.activity = activity;
        this.listener = listener;
        this.galleryUtil = GalleryUtil.getInstance(this.activity);
        this.bucket = bucket;
        this.photos = this.bucket.innerItem;
        this.recyclerView = recyclerView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int type) {
        RecyclerView.ViewHolder holder = null;
        // Only row 0 has type 0, so the camera layout is inflated just once. Every other row gets
        // the normal four-photo layout.
        if (type == 0) {
            View view = LayoutInflater.from(activity).inflate(R.layout.gallery_item_zero, group, false);
            holder = new CameraViewHolder(view, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the camera button returns RESULT_OK with the extra "camera" set to
                    // true to the caller, then closes the activity.
                    Intent intent = new Intent();
                    intent.putExtra("camera", true);
                    activity.setResult(activity.RESULT_OK, intent);
                    activity.finish();
                }
            });
        } else {
            View view = LayoutInflater.from(activity).inflate(R.layout.gallery_item_normal, group, false);
            holder = new NormalViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        Log.v("onBindViewHolder", "" + position);
        ImageView[] images = null;
        if (holder instanceof CameraViewHolder) {
            images = ((CameraViewHolder) holder).images;
        }
        if (holder instanceof NormalViewHolder) {
            images = ((NormalViewHolder) holder).images;
        }

        // Row r covers photos r*4 to r*4+3. For example, row 2, slot 1 shows photo 9. Row 0 shows
        // photos too, not just the camera button.
        for (int i = 0; i < 4; i++) {
            if (photos.size() > (position * 4 + i)) {
                final PhotoInfo photo = photos.get(position * 4 + i);
                Glide.with(activity.getApplicationContext()).load(photo._data).placeholder(R.drawable.image_loding_cover).centerCrop().into(images[i]);

                final int item = i;
                images[i].setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // bucket and listener are read when the tap happens, so after setBucket a
                        // tap reports the new bucket.
                        if (listener != null) {
                            listener.onPhotoSelected(bucket, photo);
                        }
                    }
                });
                images[item].setVisibility(View.VISIBLE);
            } else {
                // Empty slots in the last row are made INVISIBLE, not GONE, so they keep their
                // place and the filled slots do not widen.
                images[i].setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Rounds up to whole rows. For example, 10 photos give 2 full rows plus 1 partial row, so
        // 3; 8 photos give exactly 2. An empty bucket gives 0, so the camera row is not shown
        // either.
        int album = this.bucket.innerItem.size();
        return album % 4 == 0 ? album / 4 : (album / 4 + 1);
    }

    public int getItemViewType(int position) {
        return position;
    }

    public void setBucket(GalleryUtil.BucketInfo bucket) {
        this.bucket = bucket;
        photos = bucket.innerItem;
        // The layout request comes before notifyDataSetChanged, so the list is measured again for
        // the new row count.
        recyclerView.requestLayout();
        notifyDataSetChanged();
    }

    public static class NormalViewHolder extends RecyclerView.ViewHolder {
        ImageView[] images = new ImageView[4];

        public NormalViewHolder(View itemView) {
            super(itemView);
            WindowManager wm = (WindowManager) itemView.getContext().getSystemService(Context.WINDOW_SERVICE);
            ViewGroup.LayoutParams containterParams = itemView.findViewById(R.id.ll_container).getLayoutParams();
            // Row height is a quarter of the display width. For example, a 1080-pixel-wide screen
            // gives 270-pixel rows.
            containterParams.height = wm.getDefaultDisplay().getWidth() / 4;
            images[0] = (ImageView) itemView.findViewById(R.id.iv_image_0);
            images[1] = (ImageView) itemView.findViewById(R.id.iv_image_1);
            images[2] = (ImageView) itemView.findViewById(R.id.iv_image_2);
            images[3] = (ImageView) itemView.findViewById(R.id.iv_image_3);
        }
    }

    public static class CameraViewHolder extends RecyclerView.ViewHolder {
        View cameraView;
        ImageView[] images = new ImageView[4];
        AdView adView;

        public CameraViewHolder(View itemView, View.OnClickListener listener) {
            super(itemView);
            WindowManager wm = (WindowManager) itemView.getContext().getSystemService(Context.WINDOW_SERVICE);
            ViewGroup.LayoutParams containterParams = itemView.findViewById(R.id.ll_container).getLayoutParams();
            // The first row is twice as tall as the others, half the display width, to make room
            // for the camera button and banner.
            containterParams.height = wm.getDefaultDisplay().getWidth() / 2;
            cameraView = itemView.findViewById(R.id.iv_camera);
            cameraView.setOnClickListener(listener);
            images[0] = (ImageView) itemView.findViewById(R.id.iv_image_0);
            images[1] = (ImageView) itemView.findViewById(R.id.iv_image_1);
            images[2] = (ImageView) itemView.findViewById(R.id.iv_image_2);
            images[3] = (ImageView) itemView.findViewById(R.id.iv_image_3);

            // Each new camera holder starts its own banner request. The banner is shown only when
            // an ad loads; a failure leaves the visibility the layout set.
            adView = itemView.findViewById(R.id.av_adview);
            adView.setAdId(252);
            adView.setAdSize(BannerSize.BANNER);
            SlotAdListener adListener = new SlotAdListener() {

                @Override
                public void onAdFailed(AdEvent event) {
                }

                @Override
                public void onAdLoaded(AdInfo adInfo) {
                    adView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdClicked(AdInfo adInfo) {
                }

                @Override
                public void onAdShown(AdInfo adInfo) {
                }
            };
            adView.setAdListener(adListener);
            adView.loadAd();
        }
    }
}
