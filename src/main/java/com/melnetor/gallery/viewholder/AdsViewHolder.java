/*
 * Holds the extra layout container found in the item view; every bind callback is empty, so
 * binding this holder changes nothing on screen.
 */
package com.melnetor.gallery.viewholder;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.melnetor.gallery.data.PhotoInfo;
import com.cydelor.gallery.R;

public class AdsViewHolder extends BaseViewHolder {
    public RelativeLayout mRlExtraLayout = null;

    public AdsViewHolder(View itemView, Activity activity) {
        super(itemView, activity);
        // Null if the inflated layout has no view with this id.
        mRlExtraLayout = itemView.findViewById(R.id.rl_extralayout);
    }

    @Override
    public void bindView(int selectPosition) {

    }

    @Override
    public void bindData(int viewType, Object data, int selectPosition) {

    }

    @Override
    public void onBindViewHolder(PhotoInfo data, int position) {

    }
}
