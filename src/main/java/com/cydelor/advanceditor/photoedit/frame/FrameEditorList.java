/*
 * Inflates four editing buttons (crop, rotate, horizontal flip, vertical flip) and turns each tap
 * into a Frame for the listener, while updating the shared FrameState. Crop toggles between
 * fit_center and center_crop on a new path-less frame marked crop-only. Rotate and the two flips
 * take fixed entries from the front-frame presets and set their scale type. isCurrentCrop holds
 * the crop toggle and picks the crop icon, and setIsCurrentCrop lets a caller restore it.
 */
package com.cydelor.advanceditor.photoedit.frame;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.cydelor.advanceditor.framepreset.FramePresets;
import com.cydelor.advanceditor.photoedit.R;

public class FrameEditorList extends BaseFrameEditorList {

    private ImageView cropView;

    private ImageView rotateView;

    private ImageView xTurnView;

    private ImageView yTurnView;

    /**
     * False means the next crop tap switches to center_crop.
     */
    private boolean isCurrentCrop = false;

    public FrameEditorList(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.adedit_frame_edit_list, this);
        cropView = findViewById(R.id.iv_frame_edit_crop);
        rotateView = findViewById(R.id.iv_frame_edit_rotate);
        xTurnView = findViewById(R.id.iv_frame_edit_x_turn);
        yTurnView = findViewById(R.id.iv_frame_edit_y_turn);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cropView.setBackgroundResource(R.drawable.adedit_ripple_round_bg);
            rotateView.setBackgroundResource(R.drawable.adedit_ripple_round_bg);
            xTurnView.setBackgroundResource(R.drawable.adedit_ripple_round_bg);
            yTurnView.setBackgroundResource(R.drawable.adedit_ripple_round_bg);
        }

        cropView.setOnClickListener(clickListener);
        rotateView.setOnClickListener(clickListener);
        xTurnView.setOnClickListener(clickListener);
        yTurnView.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (frameListener == null) {
                return;
            }
            Frame frame = null;
            // Example: with isCurrentCrop false, a tap shows the in-crop icon, sets center_crop
            // and flips the flag, so FrameState.cropEnabled becomes true. The next tap reverses
            // all three.
            if (v.getId() == R.id.iv_frame_edit_crop) {
                frame = new Frame(getContext(), null);
                if (isCurrentCrop) {
                    cropView.setImageResource(R.drawable.adedit_frame_crop_selector);
                    frame.setScaleType(Frame.SCALE_FIT_CENTER);
                } else {
                    cropView.setImageResource(R.drawable.adedit_frame_incrop_selector);
                    frame.setScaleType(Frame.SCALE_CENTER_CROP);
                }
                isCurrentCrop = !isCurrentCrop;
                frame.setAsOnlyForCrop();
                FrameState.cropEnabled = isCurrentCrop;
            } else {

                int id = v.getId();
                if (id == R.id.iv_frame_edit_rotate) {
                    // Each tap calls getFrontFrames again and sets the scale type on the entry it
                    // returns at this fixed position.
                    frame = FramePresets.getFrontFrames(getContext()).get(1);
                    frame.setScaleType(Frame.SCALE_ROTATE);
                    // Rotation steps by 90 degrees and wraps around: from 270, adding 90 gives
                    // 360, and modulo 360 brings it back to 0.
                    FrameState.rotation = (FrameState.rotation + 90) % 360;
                } else if (id == R.id.iv_frame_edit_x_turn) {
                    frame = FramePresets.getFrontFrames(getContext()).get(2);
                    frame.setScaleType(Frame.SCALE_X_TURN);
                    FrameState.flipX = !FrameState.flipX;
                } else if (id == R.id.iv_frame_edit_y_turn) {
                    frame = FramePresets.getFrontFrames(getContext()).get(3);
                    frame.setScaleType(Frame.SCALE_Y_TURN);
                    FrameState.flipY = !FrameState.flipY;
                }
            }

            // frame stays null only when the view id matches none of the branches, and then
            // nothing is sent.
            if (frame == null) {
                return;
            }
            frameListener.onFrameSelected(frame);
        }
    };

    /**
     * Sets the flag and the crop icon only; it neither sends a frame nor changes FrameState.
     */
    public void setIsCurrentCrop(boolean isCrop) {
        this.isCurrentCrop = isCrop;

        if (this.isCurrentCrop) {
            cropView.setImageResource(R.drawable.adedit_frame_incrop_selector);
        } else {
            cropView.setImageResource(R.drawable.adedit_frame_crop_selector);
        }
    }


}
