/*
 * Builds a horizontal strip of equal-width buttons, one per preset frame, and marks the chosen one
 * by swapping its icon. Each button's view id is its list index, which ties the button to the same
 * position in frames, frameViews and both icon arrays. With a listener attached, a click resets
 * every icon, marks the clicked one, reports its frame and records the frame's name in FrameState;
 * setCurrentFrame changes only the icons.
 */
package com.cydelor.advanceditor.photoedit.frame;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cydelor.advanceditor.framepreset.FramePresets;
import com.cydelor.advanceditor.photoedit.R;

import java.util.ArrayList;
import java.util.List;

public class FrameBlurList extends BaseFrameEditorList {

    private List<Frame> frames;

    private List<ImageView> frameViews;

    /**
     * Indexed by button position, so this array and selectedIcons must have at least as many
     * entries as the preset list has frames, which is five here.
     */
    private int[] normalIcons = new int[] {
        R.drawable.adedit_frame_mohu_selector,
        R.drawable.adedit_frame_wave_selector,
        R.drawable.adedit_frame_fangge_selector,
        R.drawable.adedit_frame_dot_selector,
        R.drawable.adedit_frame_maoboli_selector
    };

    private int[] selectedIcons = new int[] {
            R.drawable.adedit_frame_blur_pressed,
            R.drawable.adedit_wave_pressed,
            R.drawable.adedit_fangge_pressed,
            R.drawable.adedit_yuan_pressed,
            R.drawable.adedit_maoboli_pressed
    };

    public FrameBlurList(Context context) {
        super(context);
        populateFrames();
    }

    private void populateFrames() {
        frames = FramePresets.getPresetFrames(getContext());
        frameViews = new ArrayList<>();
        for (int i = 0; i < frames.size(); i++) {
            // Zero width with weight 1 gives each cell an equal share of the row, and the button
            // is centered inside its cell.
            LinearLayout.LayoutParams rl = new LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.MATCH_PARENT);
            rl.weight = 1;
            RelativeLayout layout = new RelativeLayout(getContext());
            layout.setLayoutParams(rl);
            ImageView btn = new ImageView(getContext());
            btn.setId(i);
            btn.setImageResource(normalIcons[i]);
            btn.setOnClickListener(clickListener);
            RelativeLayout.LayoutParams bl = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            bl.addRule(RelativeLayout.CENTER_IN_PARENT);
            layout.addView(btn, bl);
            frameViews.add(btn);
            addView(layout);
        }
    }

    private void resetIcons() {
        for (ImageView view : frameViews) {
            // The view id doubles as the index into normalIcons, which is why populateFrames sets
            // it to i.
            view.setImageResource(normalIcons[view.getId()]);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without a listener, a click leaves the icons and FrameState unchanged.
            if (frameListener == null) {
                return;
            }

            resetIcons();
            int id = v.getId();
            frameViews.get(id).setImageResource(selectedIcons[id]);

            frameListener.onFrameSelected(frames.get(id));
            FrameState.selectedFrameName = frames.get(id).getName();
        }
    };

    /**
     * Expects i to be a valid button index; it updates only the icons and notifies no one.
     */
    public void setCurrentFrame(int i) {
        resetIcons();
        frameViews.get(i).setImageResource(selectedIcons[i]);
    }
}
