/*
 * Builds the eye-brightening tool strip on top of ManualPanel, with three tabs for move, bright
 * eye and eraser, and turns tab clicks into tool changes on the GL renderer. A click updates which
 * tab is selected, maps the view id to a mode number and passes it to onModeChanged. onModeChanged
 * queues the matching setTool call on the GL thread, sets the view's move flag and reports the
 * chosen mode to analytics. Mode 64 opens a CourseDialog instead of changing the tool, and it
 * needs setActivity to have been called first. setActive clicks the bright eye tab by default.
 */
package com.cydelor.beautyedit.manual;

import android.app.Activity;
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

public class EyeBrightPanel extends ManualPanel {

    public EyeBrightPanel(Context context, View rootView, Bitmap bitmap) {
        super(context, rootView, bitmap);

        // init views.
        ColorStateList colorList = context.getResources().getColorStateList(R.color.adedit_color_textview);
        // Each tab gets weight 1, so the three tabs share the strip width equally.
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams.weight = 1;
        Resources resources = context.getResources();
        TextView tv0 = createTab(context, colorList, R.string.adedit_editbeauty_manualmove,
                resources.getDrawable(R.drawable.adedit_editor_beauty_manual_move_selector));
        tv0.setId(R.id.editor_beauty_manual_move);
        TextView tv1 = createTab(context, colorList, R.string.adedit_eye_bright,
                resources.getDrawable(R.drawable.adedit_edit_btn_eye_bright_select));
        tv1.setId(R.id.editor_beauty_manual_brighteye);
        TextView tv2 = createTab(context, colorList, R.string.adedit_editbeauty_manualeraser,
                resources.getDrawable(R.drawable.adedit_editor_beauty_manual_eraser_selector));
        tv2.setId(R.id.editor_beauty_manual_eraser);
        itemLayout.addView(tv0, textParams);
        itemLayout.addView(tv1, textParams);
        itemLayout.addView(tv2, textParams);

        // setActive clicks this view on activation, so bright eye is the tool the panel starts
        // with.
        defaultView = tv1;
        // set listeners.
        tv0.setOnClickListener(this);
        tv1.setOnClickListener(this);
        tv2.setOnClickListener(this);
    }

    @Override
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        // On the first click no tab is selected yet, so the clicked tab becomes selected. The id
        // check below then finds no change, and only the mode dispatch runs.
        if (selectedView == null) {
            selectedView = (TextView) view;
            selectedView.setSelected(true);
        }

        // 不同状态下点击切换状态
        if (selectedView != null && selectedView.getId() != id) {
            // The course id switches mode but returns before the highlight moves, so the tool tab
            // selected before stays marked.
            if (id == R.id.editor_beauty_manual_course) {
                onModeChanged(64);
                return;
            }

            selectedView.setSelected(false);
            view.setSelected(true);
            selectedView = (TextView) view;
        }

        // With no GL view yet, the dispatch is retried once after 600 ms. The id is final, so the
        // delayed runnable maps the same tab. If the view is still missing then, each case skips
        // its GL calls but still reports.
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
     * Maps a tab id to a mode: move 1, bright eye 16, eraser 32, course 64. Any other id gives 0,
     * which matches no case and sends no report.
     */
    private int idToMode(int id) {
        if (id == R.id.editor_beauty_manual_move) {
            return 1;
        } else if (id == R.id.editor_beauty_manual_brighteye) {
            return 16;
        } else if (id == R.id.editor_beauty_manual_eraser) {
            return 32;
        } else if (id == R.id.editor_beauty_manual_course) {
            return 64;
        }
        return 0;
    }

    @Override
    public void onModeChanged(int mode) {
        // A request for the mode already in currentMode does nothing.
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

            // bright eye
            case 16:
                if (glView != null) {
                    ((BaseGLTextureView) glView).queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the GL thread. paintStarted is 0 for the first paint tool
                            // after a reload and 1 afterwards. It is set to 1 only after setTool
                            // has read the old value.
                            if (renderer != null) {
                                renderer.setTool(BTType.Detail, BSWork.Paint, 0, paintStarted);
                                paintStarted = 1;
                            }
                        }
                    });
                    // The move case sets this flag to true, and each tool case sets it to false.
                    glView.setMoveFlag(false);
                }
                reportMode = "brighteye";
                break;

            // eraser
            case 32:
                if (glView != null) {
                    ((BaseGLTextureView) glView).queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            if (renderer != null) {
                                // Erase passes 0 as the last argument whatever paintStarted holds,
                                // and it leaves paintStarted unchanged.
                                renderer.setTool(BTType.NONE, BSWork.Erase, 0, 0);
                            }
                        }
                    });
                    glView.setMoveFlag(false);
                }
                reportMode = "eraser_eyebright";
                break;

            // course
            case 64:
                // Uses the Activity stored by setActivity rather than context. The dialog is kept
                // in courseDialog so that ManualPanel can forward pause, resume and destroy to it,
                // and setActive can switch on autoplay.
                courseDialog = new CourseDialog(activity, 9);
                courseDialog.show();
                reportMode = "course_eyebright";
                break;

            default:
                break;
        }
        // Only the recognised modes set reportMode, so an id that maps to 0 sends no event.
        if (!TextUtils.isEmpty(reportMode)) {
            EditEventTracker.reportEventWithParam(context, "edit_beautymanual_mode_click", "mode", reportMode);
        }
    }
}
