/*
 * Square grid cell that leads to the camera. The constructor sizes the item view to a square of
 * the given side and adds a press animation. Binding attaches a click listener that posts a
 * ToCameraEvent on the default EventBus, so whatever subscribes to that event does the actual
 * camera launch.
 */
package com.melnetor.gallery.viewholder;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import com.melnetor.gallery.Property;
import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.gallery.messageevent.ToCameraEvent;
import com.melnetor.gallery.util.PressUtil;
import com.cydelor.gallery.R;

import org.greenrobot.eventbus.EventBus;

public class CameraViewHolder extends BaseViewHolder {
    public CardView mRlCameraLayout = null;
    public ImageView mIvCamera = null;
    private Property mProperty = null;

    public CameraViewHolder(View itemView, int photoHeidht, Activity activity) {
        super(itemView, activity);
        mRlCameraLayout = itemView.findViewById(R.id.rl_layout_go_to_camera);
        mIvCamera = itemView.findViewById(R.id.iv_gallery_takephoto_icon);
        // Reuses the layout params the item view already carries from inflation, so they must
        // exist; one value sets both width and height, making the cell square.
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        layoutParams.width = photoHeidht;
        layoutParams.height = photoHeidht;
        itemView.setLayoutParams(layoutParams);
        PressUtil.setPressedAnim(itemView);
    }

    @Override
    public void bindView(int selectPosition) {

    }

    @Override
    public void bindData(int viewType, Object data, int selectPosition) {

    }

    @Override
    public void onBindViewHolder(PhotoInfo data, int position) {
        // A new listener replaces the old one on each bind, so a recycled holder never stacks
        // listeners; data and position play no part.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new ToCameraEvent());
            }
        });
    }
}
