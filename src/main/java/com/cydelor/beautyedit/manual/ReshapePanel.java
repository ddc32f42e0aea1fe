/*
 * Builds the face-reshape tool strip on top of ManualPanel, with three tabs for move, reshape and
 * refine, and turns clicks into reshape tool settings on the GL renderer. A click selects a tab,
 * maps its id to a mode and passes it to onModeChanged. onModeChanged queues setTool and
 * setReshapeScale on the GL thread. Reshape and refine differ only in the second argument given to
 * setReshapeScale. Unlike the other panels, the constructor activates the panel itself. Its course
 * mode starts CourseReshapeActivity through context instead of showing a dialog.
 */
package com.cydelor.beautyedit.manual;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydelor.advanceditor.editbase.analytics.EditEventTracker;
import com.cydelor.beautyedit.R;
import com.cydelor.beautyedit.manual.course.CourseReshapeActivity;
import com.cydelor.facetune.gles.BSWork;
import com.cydelor.facetune.gles.BTType;
import com.cydelor.facetune.gles.BaseGLTextureView;

public class ReshapePanel extends ManualPanel {

    public ReshapePanel(Context context, View rootView, Bitmap bitmap) {
        super(context, rootView, bitmap);

        // init views.
        ColorStateList colorList = context.getResources().getColorStateList(R.color.adedit_color_textview);
        // Equal weights split the strip among the three tabs.
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams.weight = 1;
        Resources resources = context.getResources();
        TextView tv0 = createTab(context, colorList, R.string.adedit_editbeauty_manualmove,
                resources.getDrawable(R.drawable.adedit_editor_beauty_manual_move_selector));
        tv0.setId(R.id.editor_beauty_manual_move);
        TextView tv1 = createTab(context, colorList, R.string.adedit_edt_lbl_reshape_reshape,
                resources.getDrawable(R.drawable.adedit_edit_btn_reshape_select));
        tv1.setId(R.id.editor_beauty_manual_reshape);
        TextView tv2 = createTab(context, colorList, R.string.adedit_edt_lbl_reshape_refine,
                resources.getDrawable(R.drawable.adedit_editor_beauty_manual_refine_selector));
        tv2.setId(R.id.editor_beauty_manual_refine);
        itemLayout.addView(tv0, textParams);
        itemLayout.addView(tv1, textParams);
        itemLayout.addView(tv2, textParams);

        // setActive clicks reshape, so it is the starting tool.
        defaultView = tv1;
        // set listeners.
        tv0.setOnClickListener(this);
        tv1.setOnClickListener(this);
        tv2.setOnClickListener(this);

        // Activation runs during construction. It loads the bitmap, may launch the course screen
        // once, and clicks the reshape tab, all before setActivity or setHintView can be called.
        setActive(true);
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (selectedView == null) {
            selectedView = (TextView) view;
            selectedView.setSelected(true);
        }

        if (selectedView != null && selectedView.getId() != id) {
            // The course id changes mode but keeps the current tab highlighted.
            if (id == R.id.editor_beauty_manual_course) {
                onModeChanged(64);
                return;
            }

            selectedView.setSelected(false);
            view.setSelected(true);
            selectedView = (TextView) view;
        }

        // With no GL view yet, the mode change is retried once after 600 ms, using the captured
        // id.
        if (glView == null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onModeChanged(idToMode(id));
                }
            }, 600);
        } else {
            onModeChanged(idToMode(id));
        }
    }

    /**
     * Maps a tab id to a mode: move 1, reshape 128, refine 256, course 64. Any other id gives 0,
     * which matches no case.
     */
    private int idToMode(int id) {
        if (id == R.id.editor_beauty_manual_move) {
            return 1;
        } else if (id == R.id.editor_beauty_manual_reshape) {
            return 128;
        } else if (id == R.id.editor_beauty_manual_refine) {
            return 256;
        } else if (id == R.id.editor_beauty_manual_course) {
            return 64;
        }
        return 0;
    }

    @Override
    public void onModeChanged(int mode) {
        if (currentMode == mode) {
            return;
        }

        String reportMode = null;
        switch (mode) {
            // move
            case 1:
                if (glView != null) {
                    glView.setMoveFlag(true);
                }
                reportMode = "move_reshape";
                break;

            // reshape
            case 128:
                if (glView != null) {
                    ((BaseGLTextureView) glView).queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the GL thread. The scale is the inverse of the view's zoom,
                            // read when the runnable runs, not when the tab was clicked; a zoom of
                            // 2 gives 0.5. paintStarted becomes 1 only after both calls have read
                            // it.
                            if (renderer != null) {
                                renderer.setTool(BTType.Reshape, BSWork.Paint, 0, paintStarted);
                                renderer.setReshapeScale(1f / glView.getScale(), 0, paintStarted);
                                paintStarted = 1;
                            }
                        }
                    });
                    glView.setMoveFlag(false);
                }
                reportMode = "reshape";
                break;

            // refine
            case 256:
                if (glView != null) {
                    ((BaseGLTextureView) glView).queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            if (renderer != null) {
                                renderer.setTool(BTType.Reshape, BSWork.Paint, 0, paintStarted);
                                // Same as reshape except for the second setReshapeScale argument,
                                // which is 1 here and 0 there.
                                renderer.setReshapeScale(1f / glView.getScale(), 1, paintStarted);
                                paintStarted = 1;
                            }
                        }
                    });
                    glView.setMoveFlag(false);
                }
                reportMode = "refine";
                break;

            // 记录课程状态，切换跳转courseActivity
            case 64:
                Intent i = new Intent(context, CourseReshapeActivity.class);
                i.putExtra("autoplay", courseAutoPlay);
                // Starting an activity from a Context that is not an Activity needs
                // FLAG_ACTIVITY_NEW_TASK.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
                // Cleared after each launch, so only the launch from setActive's first-show path
                // passes true, and later course clicks pass false.
                courseAutoPlay = false;
                reportMode = "course_reshape";
                break;

            default:
                break;
        }
        // Each case above sets a label, so every handled mode is reported, and mode 0 is not.
        if (!TextUtils.isEmpty(reportMode)) {
            EditEventTracker.reportEventWithParam(context, "edit_beautymanual_mode_click", "mode", reportMode);
        }
    }
}
