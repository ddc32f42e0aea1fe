/*
 * Shows a RotateImageView above a bottom panel with rotate-left, rotate-right and two mirror
 * buttons. Each press changes the view's rotation or mirror state and sends an analytics event,
 * while the edit bitmap stays untouched. Confirm reads the history bitmap and applies the view's
 * rotation and mirror flags with ImageUtil.transform. It then pushes the result into history,
 * updates the editor and closes the panel. The source image is loaded in init when one is already
 * present, otherwise in onReady. Presses are ignored while the view is animating.
 */
package com.cydelor.advanceditor.photoedit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.cydelor.advanceditor.editbase.EditManager;
import com.cydelor.advanceditor.editbase.analytics.EditEventTracker;
import com.cydelor.advanceditor.photoedit.R;
import com.cydelor.advanceditor.photoedit.rotate.RotateImageView;
import com.cydelor.editor.util.ImageUtil;

public class EditorViewRotate extends PhotoEditorViewBase implements View.OnClickListener {

    private RotateImageView rotateImageView;

    public EditorViewRotate(Context context, EditManager editor) {
        super(context, editor, 20);
        init();
    }

    public EditorViewRotate(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The cancel and confirm listeners set here are replaced by onPrepare, which runs later in
     * this method. The four transform buttons keep this view as their listener.
     */
    private void init() {

        inflate(getContext(), R.layout.adedit_editor_panel_rotate_bottom, bottomPanel);
        adjustPanelHeights();

        originalButton.setVisibility(GONE);
        findViewById(R.id.editor_button_cancel).setOnClickListener(this);
        findViewById(R.id.btn_rotate_left).setOnClickListener(this);
        findViewById(R.id.btn_rotate_right).setOnClickListener(this);
        findViewById(R.id.btn_rotate_mirrorx).setOnClickListener(this);
        findViewById(R.id.btn_rotate_mirrory).setOnClickListener(this);
        findViewById(R.id.editor_button_confirm).setOnClickListener(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.editor_button_cancel).setBackgroundResource(R.drawable.adedit_ripple_round_faceditor_bg);
            findViewById(R.id.btn_rotate_left).setBackgroundResource(R.drawable.adedit_ripple_round_faceditor_bg);
            findViewById(R.id.btn_rotate_right).setBackgroundResource(R.drawable.adedit_ripple_round_faceditor_bg);
            findViewById(R.id.btn_rotate_mirrorx).setBackgroundResource(R.drawable.adedit_ripple_round_faceditor_bg);
            findViewById(R.id.btn_rotate_mirrory).setBackgroundResource(R.drawable.adedit_ripple_round_faceditor_bg);
            findViewById(R.id.editor_button_confirm).setBackgroundResource(R.drawable.adedit_ripple_round_faceditor_bg);
        }

        // The base display view is hidden while the rotate view takes its place.
        displayView.setVisibility(GONE);
        rotateImageView = new RotateImageView(context);
        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(-1, -1);
        layout.addRule(RelativeLayout.ABOVE, R.id.editor_panel_bottom);
        // Inserted at index 0 so it lies beneath the panels and fills the area above the bottom
        // panel.
        addView(rotateImageView, 0, layout);

        onPrepare();
        // If no image is loaded yet, onReady() loads it later.
        if (hasLoadedImage()) {
            loadSourceBitmap();
        }
    }

    private void loadSourceBitmap() {
        Bitmap bitmap = editor.getEditBitmap().getBitmap();
        rotateImageView.setImageBitmap(bitmap);
    }

    @Override
    protected void onReady() {
        loadSourceBitmap();
        bottomPanel.setVisibility(View.VISIBLE);
        displayView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Clicks during a running animation are dropped. Confirm applies the same check, so state
        // changes only between animations.
        if (rotateImageView.isAnimating()) return;
        // Stays null for any other view id, such as cancel or confirm, so no event is reported for
        // them.
        String itemName = null;    //事件上报需要
        if (v.getId() == R.id.btn_rotate_left) {
            // The view keeps the angle; confirm reads it back through getRotate().
            rotateImageView.rotate(-90);
            itemName = "noneclockwise";
        }
        if (v.getId() == R.id.btn_rotate_right) {
            rotateImageView.rotate(90);
            itemName = "clockwise";
        }
        if (v.getId() == R.id.btn_rotate_mirrorx) {
            rotateImageView.mirrorX();
            itemName = "horizonalflip";
        }
        if (v.getId() == R.id.btn_rotate_mirrory) {
            rotateImageView.mirrorY();
            itemName = "verticalflip";
        }
        if (!TextUtils.isEmpty(itemName)) {
            EditEventTracker.reportEventWithParam(context, "editpage_item_action_click", "rotate", itemName);
        }
    }

    @Override
    protected void onPrepare() {
        // Cancel discards the view's rotation and mirror state, because the edit bitmap was never
        // changed.
        findViewById(R.id.editor_button_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handleCancel(-1);
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.editor_button_cancel).setBackgroundResource(R.drawable.adedit_ripple_round_faceditor_bg);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.editor_button_confirm).setBackgroundResource(R.drawable.adedit_ripple_round_faceditor_bg);
        }

        findViewById(R.id.editor_button_confirm).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //avoid a lot of click.
                if (isDoubleClick()) return;

                if (rotateImageView.isAnimating()) return;
                // The transform is applied to the bitmap taken from history, not to what the view
                // displays.
                Bitmap bitmap = editor.getSession().getHistory().getBitmap(false);

                Bitmap result = ImageUtil.transform(bitmap, rotateImageView.getRotate(), rotateImageView.getMirrorX(), rotateImageView.getMirrorY());
                // A null result leaves the panel open with no message.
                if (result != null) {
                    // The order is: push to history, refresh the display, switch the editor to the
                    // result, then confirm.
                    editor.getSession().getHistory().push(result);
                    refreshDisplay();
                    editor.updateImage(result);
                    handleConfirm(0);
                }
            }
        });
    }

    @Override
    public void showPanels() {
        // Both panels slide in from off-screen over 300 ms. The bottom panel is made visible, and
        // the display view hidden, only after its slide ends.
        post(new Runnable() {
            @Override
            public void run() {
                Animation topAnim = new TranslateAnimation(0.0f, 0.0f, -topPanel.getHeight(), 0.0f);
                topAnim.setDuration(300);
                topPanel.startAnimation(topAnim);

                Animation bottomAnim = new TranslateAnimation(0.0f, 0.0f, bottomPanel.getHeight(), 0.0f);
                bottomAnim.setDuration(300);
                bottomPanel.startAnimation(bottomAnim);

                bottomAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                bottomPanel.setVisibility(View.VISIBLE);
                                displayView.setVisibility(View.GONE);
                            }
                        });
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        });
    }

    @Override
    public void hidePanels(Animation.AnimationListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                // The rotate view is swapped for the base display view before the panels slide out
                // by their own heights.
                rotateImageView.setVisibility(View.GONE);
                displayView.setVisibility(View.VISIBLE);

                Animation topAnim = new TranslateAnimation(0.0f, 0.0f, 0.0f, -topPanel.getHeight());
                topAnim.setDuration(300);
                topPanel.startAnimation(topAnim);

                Animation bottomAnim = new TranslateAnimation(0.0f, 0.0f, 0.0f, bottomPanel.getHeight());
                bottomAnim.setDuration(300);
                bottomAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                bottomPanel.startAnimation(bottomAnim);

                if (listener != null) {
                    // A caller's listener replaces the empty one on the bottom animation.
                    bottomAnim.setAnimationListener(listener);
                }
            }
        });
    }

}
