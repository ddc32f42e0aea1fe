package com.melnetor.gallery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnetor.gallery.adapter.PhotoGridAdapter;
import com.melnetor.gallery.data.PhotoInfo;

import java.util.List;

/**
 * The old gallery's photo grid for one bucket (argument "bucketinfo"), four photos a row, camera
 * button first. A tapped photo goes to the activity, which implements PhotoClickListener. When the
 * shared BucketLoader finishes a load, the grid shows the fresh copy of its bucket, or the first
 * bucket when it had none yet.
 */
public class PhotoFragment extends Fragment implements BucketLoader.BucketLoadListener {

    public interface PhotoClickListener {
        void onPhotoSelected(GalleryUtil.BucketInfo bucketInfo, PhotoInfo photoInfo);
    }

    private GalleryUtil.BucketInfo bucket;
    private PhotoGridAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (bucket == null) {
            bucket = getArguments().getParcelable("bucketinfo");
        }
        RecyclerView grid = new RecyclerView(inflater.getContext());
        grid.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        adapter = new PhotoGridAdapter(getActivity(), bucket, (PhotoClickListener) getActivity(), grid);
        grid.setAdapter(adapter);
        return grid;
    }

    public void setBucket(GalleryUtil.BucketInfo bucket) {
        this.bucket = bucket;
        if (adapter != null) {
            adapter.setBucket(bucket);
        }
    }

    @Override
    public void onBucketsLoaded(BucketLoader loader) {
        List<GalleryUtil.BucketInfo> buckets = loader.getBuckets();
        if (buckets == null || buckets.isEmpty()) {
            return;
        }
        GalleryUtil.BucketInfo fresh = buckets.get(0);
        for (GalleryUtil.BucketInfo b : buckets) {
            if (bucket != null && b.bucket_id == bucket.bucket_id) {
                fresh = b;
            }
        }
        setBucket(fresh);
    }
}
