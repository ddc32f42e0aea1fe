/*
 * Owns its own bucket list behind a plain BaseAdapter over a ListView built in code.
 * onBucketsLoaded replaces the whole list on each load. A row tap casts the host activity to
 * FolderClickListener and passes it the tapped bucket.
 */
package com.melnetor.gallery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The old gallery's folder list: one row per photo bucket of the media store, with its photo count.
 * A tap hands the bucket to the activity, which implements FolderClickListener. The list is filled
 * each time the shared BucketLoader finishes a load.
 */
public class PhotoFolderFragment extends Fragment implements BucketLoader.BucketLoadListener {

    public interface FolderClickListener {
        void onBucketSelected(GalleryUtil.BucketInfo bucketInfo, boolean isSample);
    }

    private final List<GalleryUtil.BucketInfo> buckets = new ArrayList<>();
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return buckets.size();
        }

        @Override
        public Object getItem(int position) {
            return buckets.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The bucket id doubles as the row id, which the click listener receives as id.
            return buckets.get(position).bucket_id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given; rows are always single TextViews from the
            // platform's simple list item.
            TextView row = (TextView) (convertView != null ? convertView : LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_1, parent, false));
            GalleryUtil.BucketInfo bucket = buckets.get(position);
            // For example, a bucket named Camera with 12 photos shows "Camera (12)".
            row.setText(bucket.bucket_display_name + " (" + bucket.count + ")");
            return row;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(inflater.getContext());
        list.setAdapter(adapter);
        // The host activity must implement FolderClickListener, or the cast fails. Taps from this
        // list always pass isSample as false.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((FolderClickListener) getActivity()).onBucketSelected(buckets.get(position), false);
            }
        });
        return list;
    }

    @Override
    public void onBucketsLoaded(BucketLoader loader) {
        // Cleared first, so a load that returns null buckets leaves the list empty rather than
        // showing the previous buckets.
        buckets.clear();
        if (loader.getBuckets() != null) {
            buckets.addAll(loader.getBuckets());
        }
        // Redraws after every load, even when the buckets did not change.
        adapter.notifyDataSetChanged();
    }
}
