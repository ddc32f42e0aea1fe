/*
 * Builds the skin-smoothing tool strip on top of ManualPanel, with five tabs: move, smooth,
 * smoother, eraser and course. A click selects a tab, maps its id to a mode and passes it to
 * onModeChanged. onModeChanged queues the matching setTool call on the GL thread, sets the view's
 * move flag and reports the mode to analytics. Smooth and smoother use the same tool type and
 * differ only in the third setTool argument. The course tab opens a CourseDialog built from the
 * Activity given to setActivity.
 */
package com.cydelor.beautyedit.manual;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydelor.advanceditor.editbase.analytics.EditEventTracker;
import com.cydelor.beautyedit.R;
import com.cydelor.beautyedit.manual.course.CourseDialog;
import com.cydelor.facetune.gles.BSWork;
import com.cydelor.facetune.gles.BTType;
import com.cydelor.facetune.gles.BaseGLTextureView;

public class SmoothPanel extends ManualPanel {

    public SmoothPanel(Context context, View rootView, Bitmap bitmap) {
        super(context, rootView, bitmap);

        // init views.
        ColorStateList colorList = context.getResources().getColorStateList(R.color.adedit_color_textview);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams.weight = 1;
        Resources resources = context.getResources();
        TextView tv0 = createTab(context, colorList, R.string.adedit_editbeauty_manualmove,
                resources.getDrawable(R.drawable.adedit_editor_beauty_manual_move_selector));
        tv0.setId(R.id.editor_beauty_manual_move);
        // The course tab is created second but added last, so the strip reads move, smooth,
        // smoother, eraser, course.
        TextView tv1 = createTab(context, colorList, R.string.adedit_editbeauty_manualcourse,
                resources.getDrawable(R.drawable.adedit_editor_beauty_manual_course_selector));
        tv1.setId(R.id.editor_beauty_manual_course);
        TextView tv2 = createTab(context, colorList, R.string.adedit_editbeauty_manualsmooth,
                resources.getDrawable(R.drawable.adedit_edit_btn_skin_soft_select));
        tv2.setId(R.id.editor_beauty_manual_smooth);
        TextView tv3 = createTab(context, colorList, R.string.adedit_editbeauty_manualsmoother,
                resources.getDrawable(R.drawable.adedit_editor_beauty_manual_smoother_selector));
        tv3.setId(R.id.editor_beauty_manual_smoother);
        TextView tv4 = createTab(context, colorList, R.string.adedit_editbeauty_manualeraser,
                resources.getDrawable(R.drawable.adedit_editor_beauty_manual_eraser_selector));
        tv4.setId(R.id.editor_beauty_manual_eraser);
        itemLayout.addView(tv0, textParams);
        itemLayout.addView(tv2, textParams);
        itemLayout.addView(tv3, textParams);
        itemLayout.addView(tv4, textParams);
        itemLayout.addView(tv1, textParams);

        // setActive clicks the smooth tab, so the panel starts in smooth mode.
        defaultView = tv2;
        // set listeners.
        tv0.setOnClickListener(this);
        tv1.setOnClickListener(this);
        tv2.setOnClickListener(this);
        tv3.setOnClickListener(this);
        tv4.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        // On the very first click, the clicked tab becomes selected, even if it is the course tab.
        // After that, clicking the course tab never moves the selection to it.
        if (selectedView == null) {
            selectedView = (TextView) view;
            selectedView.setSelected(true);
        }

        if (selectedView != null && selectedView.getId() != id) {
            // Course opens the dialog and returns early. The tool tab stays highlighted, and the
            // 600 ms retry below is not used.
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
     * Maps a tab id to a mode: move 1, smooth 2, smoother 4, eraser 32, course 64. Any other id
     * gives 0, which matches no case.
     */
    private int idToMode(int id) {
        if (id == R.id.editor_beauty_manual_move) {
            return 1;
        } else if (id == R.id.editor_beauty_manual_smooth) {
            return 2;
        } else if (id == R.id.editor_beauty_manual_smoother) {
            return 4;
        } else if (id == R.id.editor_beauty_manual_eraser) {
            return 32;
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
                reportMode = "move_eyebright";
                break;

            // smooth
            case 2:
                if (glView != null) {
                    ((BaseGLTextureView) glView).queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            if (renderer != null) {
                                // Runs on the GL thread. paintStarted is 0 only for the first
                                // paint tool after loadBitmap, and it is set to 1 after setTool
                                // reads it.
                                renderer.setTool(BTType.Smooth, BSWork.Paint, 0, paintStarted);
                                paintStarted = 1;
                            }
                        }
                    });
                    glView.setMoveFlag(false);
                }
                reportMode = "smooth";
                break;

            // smoother
            case 4:
                if (glView != null) {
                    ((BaseGLTextureView) glView).queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            if (renderer != null) {
                                // Only the third argument differs from smooth, which is 1 here and
                                // 0 there.
                                renderer.setTool(BTType.Smooth, BSWork.Paint, 1, paintStarted);
                                paintStarted = 1;
                            }
                        }
                    });
                    glView.setMoveFlag(false);
                }
                reportMode = "smoother";
                break;

            // eraser
            case 32:
                if (glView != null) {
                    ((BaseGLTextureView) glView).queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            if (renderer != null) {
                                // Erase sets no tool type and always passes 0 last. It leaves
                                // paintStarted as it is, so a smooth tool chosen after erasing
                                // still gets 1 if painting had already started.
                                renderer.setTool(BTType.NONE, BSWork.Erase, 0, 0);
                            }
                        }
                    });
                    glView.setMoveFlag(false);
                }
                reportMode = "eraser_smooth";
                break;

            // course
            case 64:
                // Needs setActivity to have been called first. The dialog is stored so ManualPanel
                // can forward lifecycle events to it and setActive can switch on autoplay.
                courseDialog = new CourseDialog(activity, 14);
                courseDialog.show();
                break;

            default:
                break;
        }
        // This panel leaves reportMode null for course mode, so opening the course is never
        // reported. Each other mode reports the label its case sets.
        if (!TextUtils.isEmpty(reportMode)) {
            EditEventTracker.reportEventWithParam(context, "edit_beautymanual_mode_click", "mode", reportMode);
        }
    }
}
