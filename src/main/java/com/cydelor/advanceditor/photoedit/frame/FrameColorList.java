/*
 * Builds a row of equal-width color buttons, one per color frame from FramePresets, each centered
 * in its own cell. A button's view id is its index, which a click uses to look up the frame, pass
 * it to the listener and store its name in FrameState. No selected state is drawn.
 */
package com.cydelor.advanceditor.photoedit.frame;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cydelor.advanceditor.framepreset.FramePresets;
import com.cydelor.advanceditor.photoedit.R;

import java.util.List;

public class FrameColorList extends BaseFrameEditorList {

    private List<Frame> frames;

    /**
     * Indexed by button position, so the color frame list may hold at most seven entries.
     */
    private int[] colorIcons = new int[] {
        R.drawable.adedit_frame_back_white,
        R.drawable.adedit_frame_back_black,
        R.drawable.adedit_frame_back_blue,
        R.drawable.adedit_frame_back_green,
        R.drawable.adedit_frame_back_grey,
        R.drawable.adedit_frame_back_red,
        R.drawable.adedit_frame_back_yellow
    };

    public FrameColorList(Context context) {
        super(context);
        populateColors();
    }

    private void populateColors() {
        // Frames are loaded with the application context, while the views are built with this
        // view's own context.
        frames = FramePresets.getColorFrames(getContext().getApplicationContext());
        for (int i = 0; i < frames.size(); i++) {
            LinearLayout.LayoutParams rl = new LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.MATCH_PARENT);
            rl.weight = 1;
            RelativeLayout layout = new RelativeLayout(getContext());
            layout.setLayoutParams(rl);
            ImageView btn = new ImageView(getContext());
            btn.setId(i);
            btn.setImageResource(colorIcons[i]);
            btn.setOnClickListener(clickListener);
            // The ripple background is applied only on Lollipop and later; older versions show
            // just the icon.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                btn.setBackgroundResource(R.drawable.adedit_ripple_round_bg);
            }
            RelativeLayout.LayoutParams bl = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            bl.addRule(RelativeLayout.CENTER_IN_PARENT);
            layout.addView(btn, bl);
            addView(layout);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no listener, the click is ignored and FrameState is not updated.
            if (frameListener == null) {
                return;
            }

            frameListener.onFrameSelected(frames.get(v.getId()));
            FrameState.selectedFrameName = frames.get(v.getId()).getName();
        }
    };
}
