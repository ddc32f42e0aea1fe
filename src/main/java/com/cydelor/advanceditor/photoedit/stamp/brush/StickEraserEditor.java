/*
 * Runs the slide-up panel for erasing parts of the selected stamp. show switches StampEditEngine
 * into eraser mode, resets the size slider and slides the panel up; cancel, confirm or back slide
 * it down. Tab clicks pick which paint the eraser strokes with, and the SeekBar sets brush size.
 * The end of the hide animation either restores the stamp (on cancel) or keeps the erased result,
 * then leaves eraser mode and calls OnHideListener.
 */
package com.cydelor.advanceditor.photoedit.stamp.brush;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cydelor.advanceditor.editbase.base.AnimationListenerAdapter;
import com.cydelor.advanceditor.editbase.util.LogUtil;
import com.cydelor.advanceditor.photoedit.R;
import com.cydelor.advanceditor.photoedit.stamp.engine.StampEditEngine;

public class StickEraserEditor implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    public interface OnHideListener {
        void onHidden();
    }

    private TextView eraserTab;
    private TextView brushTab;
    private View contentView;
    private SeekBar sizeSeekBar;

    private StampEditEngine engine;
    private OnHideListener listener;

    /**
     * Read when the hide animation ends: false makes the engine put the unerased copy back on the
     * stamp.
     */
    private boolean confirmed;
    /**
     * 0 selects the eraser tab, 1 the brush tab.
     */
    private int mode;
    /**
     * True between animation start and end; onBackPressed swallows back presses meanwhile.
     */
    private boolean animating;

    public void show() {
        setMode(0);
        engine.setEraserMode(true);
        engine.clearSelection();
        resetSeekBar();

        // Starting one panel height down and ending at 0 slides the panel up; slideView tells
        // showing from hiding by which end is positive.
        float from = contentView.getHeight();
        float to = 0;

        slideView(from, to);

    }

    private void hide() {
        float from = 0;
        float to = contentView.getHeight();

        slideView(from, to);
    }

    private void resetSeekBar() {
        sizeSeekBar.setMax(100);
        sizeSeekBar.setMinimumHeight(10);
        sizeSeekBar.setProgress(50);
        engine.setBrushSize(50f / 100f);
    }

    private void setMode(int mode) {
        if (this.mode == mode) return;
        this.mode = mode;

        if (mode == 0) {
            eraserTab.setSelected(true);
            brushTab.setSelected(false);
        }

        if (mode == 1) {
            eraserTab.setSelected(false);
            brushTab.setSelected(true);
        }

        engine.setBrushStyle(this.mode == 0);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_erase_cancel) {
            confirmed = false;
            hide();
        } else if (v.getId() == R.id.iv_erase_confirm) {
            confirmed = true;
            hide();
        } else if (v.getId() == R.id.tv_eraser) {
            setMode(0);
        } else if (v.getId() == R.id.tv_brush) {
            setMode(1);
        }
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Maps 0..100 onto 0..1, so progress 25 hands a scale of 0.25 to the eraser's
        // setBrushScale.
        float scale = progress * 1.0f / 100.f;
        engine.setBrushSize(scale);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Returns true to consume the back press: while animating it is ignored, and while the panel
     * shows it acts as cancel; false lets the caller handle it.
     */
    public boolean onBackPressed() {
        if (animating) {
            return true;
        } else if (contentView.getVisibility() == View.VISIBLE) {
            confirmed = false;
            hide();

            return true;
        }

        return false;
    }

    private void slideView(final float fromY, final float toY) {
        LogUtil.logError("StickEraserEditor", "from " + fromY + " to " + toY);
        Animation show = new TranslateAnimation(0, 0, fromY, toY);
        show.setDuration(300);
        contentView.startAnimation(show);

        show.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationStart(Animation animation) {
                // A positive start means the panel is sliding in, so it becomes visible as the
                // animation begins.
                if (fromY > 0) {
                    contentView.setVisibility(View.VISIBLE);
                }

                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A positive end means the panel slid out, so it is hidden and the erase session
                // is finished.
                if (toY > 0) {
                    contentView.setVisibility(View.GONE);

                    // On cancel, applyEraser puts the copy taken at init back on the stamp; on
                    // confirm the last result composed in the engine's draw stays.
                    if (!confirmed) {
                        engine.applyEraser();
                    }

                    engine.setEditing(false);
                    engine.setEraserMode(false);

                    if (null != listener) {
                        listener.onHidden();
                    }
                }

                animating = false;
            }
        });
    }


}
