package com.melnetor.gallery.viewholder;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.melnetor.gallery.GalleryUtil;
import com.melnetor.gallery.data.PhotoInfo;
import com.cydelor.gallery.R;

/** The timeline's date row (layout gallery_item_gallery_date_text): the day its photos were added. */
public class DateViewHolder extends BaseViewHolder {
    public final TextView tv_date;

    public DateViewHolder(View itemView, Activity activity) {
        super(itemView, activity);
        tv_date = itemView.findViewById(R.id.tv_date);
    }

    @Override
    public void onBindViewHolder(PhotoInfo data, int position) {
        // date_added is in seconds.
        tv_date.setText(GalleryUtil.getInstance(mActivity).getDateStrFromTime(data.date_added * 1000L));
    }
}
