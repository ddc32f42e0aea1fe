/*
 * Hosts the crop step of the photo editor. A CropImageView is laid out above the bottom panel, and
 * the ratio buttons switch it between free and fixed aspect ratios while setting matching minimum
 * crop sizes. init builds the panel and configures the crop view at once if an image is already
 * loaded; otherwise onReady does it when the image arrives. The confirm handler cuts the chosen
 * rectangle out of the current history bitmap, pushes the result to the session history and makes
 * it the session bitmap before handleConfirm closes the panel. showPanels and hidePanels slide the
 * top and bottom panels and swap the crop view with the shared display view.
 */
package com.cydelor.advanceditor.photoedit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cydelor.advanceditor.editbase.EditManager;
import com.cydelor.advanceditor.editbase.analytics.EditEventTracker;
import com.cydelor.advanceditor.photoedit.R;
import com.cydelor.editor.crop.CropImageView;
import com.cydelor.editor.util.ImageUtil;

/**
 * 裁剪事务处理类
 */
public class EditorViewCrop extends PhotoEditorViewBase implements View.OnClickListener {
    //裁剪主视图
    private CropImageView cropView = null;
    //当前选中的裁剪框模式，默认为自由模式
    private View selectedRatioButton = null;
    //图片裁剪的最小尺寸
    private int minWidth = 200;
    /**
     * Minimum crop size, checked against the width and height of getTransformRectF on confirm.
     * onClick resets both for every ratio so that the shorter side stays at 200 and the longer
     * side follows the ratio.
     */
    private int minHeight = 200;
    // 防止连续点击confirm按钮，导致confirm两次
    private boolean isConfirming = false;

    public EditorViewCrop(Context context, AttributeSet arr) {
        super(context, arr);
        init();
    }

    public EditorViewCrop(Context context, EditManager editor) {
        super(context, editor, 5);

        init();
    }

    /**
     * 初始化视图
     */
    private void init() {
        //初始化底部布局
        inflate(getContext(), R.layout.adedit_editor_panel_crop_bottom, bottomPanel);
        adjustPanelHeights();

        // The crop panel offers no original-image toggle, so the shared button is hidden.
        originalButton.setVisibility(View.GONE);
        // Free mode is the starting selection, and setupCropImage matches it with
        // setFixedAspectRatio(false).
        selectedRatioButton = findViewById(R.id.btn_crop_free);

        // onPrepare, called later in init, replaces these two listeners, so cancel and confirm
        // taps are handled there and never reach this class's onClick.
        findViewById(R.id.editor_button_cancel).setOnClickListener(this);
        findViewById(R.id.editor_button_confirm).setOnClickListener(this);

        findViewById(R.id.btn_crop_1_1).setOnClickListener(this);
        findViewById(R.id.btn_crop_4_5).setOnClickListener(this);

        findViewById(R.id.btn_crop_free).setOnClickListener(this);
        findViewById(R.id.btn_crop_3_4).setOnClickListener(this);

        findViewById(R.id.btn_crop_4_3).setOnClickListener(this);
        findViewById(R.id.btn_crop_16_9).setOnClickListener(this);

        findViewById(R.id.btn_crop_9_16).setOnClickListener(this);

        // The crop view fills the space above the bottom panel. It is inserted at index 0, so the
        // other children draw on top of it.
        cropView = new CropImageView(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, -1);
        lp.addRule(RelativeLayout.ABOVE, R.id.editor_panel_bottom);
        addView(cropView, 0, lp);
        // Must run after the setOnClickListener calls above so that its cancel and confirm
        // handlers are the ones that stay installed.
        onPrepare();

        // The crop view shows the image itself, so the shared display view is hidden while
        // cropping.
        displayView.setVisibility(View.GONE);

        // If no image is loaded yet, setup waits for onReady. The analytics event for the default
        // free mode is only reported on this path.
        if (hasLoadedImage()) {
            setupCropImage();
            EditEventTracker.reportEventWithParam(context, "editpage_item_action_click", "crop", "free");
        }
    }

    /**
     * 配置裁剪图片
     */
    private void setupCropImage() {
        // Loads the editor's current bitmap into the crop view and resets it to free mode. It is
        // called from init or from onReady, whichever finds the image loaded.
        cropView.setImageBitmap(editor.getEditBitmap().getBitmap());
        cropView.setGuidelines(2);
        cropView.setFixedAspectRatio(false);
        selectedRatioButton.setSelected(true);
        cropView.getParent().requestLayout();
    }

    @Override
    protected void onReady() {
        // Runs when the image becomes available after init found none. It shows the bottom panel
        // and keeps the display view hidden behind the crop view.
        setupCropImage();
        bottomPanel.setVisibility(View.VISIBLE);
        displayView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        // Stays null if the id matches none of the ratio buttons, and that null is still passed to
        // the tracker below.
        String item = null;

        if (view.getId() == R.id.btn_crop_1_1) {
            // 设置1:1比例
            selectedRatioButton.setSelected(false);
            view.setSelected(true);
            selectedRatioButton = view;

            cropView.setFixedAspectRatio(true);
            // 10:10 gives the same square ratio as 1:1.
            cropView.setAspectRatio(10, 10);

            minWidth = 200;
            minHeight = 200;
            item = "1:1";
        } else if (view.getId() == R.id.btn_crop_free) {
            // 设置自由比例
            selectedRatioButton.setSelected(false);
            view.setSelected(true);
            selectedRatioButton = view;

            cropView.setFixedAspectRatio(false);

            minWidth = 200;
            minHeight = 200;
            item = "free";
        } else if (view.getId() == R.id.btn_crop_3_4) {
            // 设置3:4比例
            selectedRatioButton.setSelected(false);
            view.setSelected(true);
            selectedRatioButton = view;

            cropView.setFixedAspectRatio(true);
            cropView.setAspectRatio(3, 4);

            minWidth = 200;
            // The shorter side keeps the 200 minimum and the longer side is scaled by the ratio:
            // 200 × 4 / 3 ≈ 266.7, kept as 266.
            minHeight = 266;
            item = "3:4";
        } else if (view.getId() == R.id.btn_crop_4_3) {
            // 设置4:3比例
            selectedRatioButton.setSelected(false);
            view.setSelected(true);
            selectedRatioButton = view;

            cropView.setFixedAspectRatio(true);
            cropView.setAspectRatio(4, 3);

            minWidth = 266;
            minHeight = 200;
            item = "4:3";
        } else if (view.getId() == R.id.btn_crop_16_9) {
            // 设置16:9比例
            selectedRatioButton.setSelected(false);
            view.setSelected(true);
            selectedRatioButton = view;

            cropView.setFixedAspectRatio(true);
            cropView.setAspectRatio(16, 9);

            // 200 × 16 / 9 ≈ 355.6, kept as 355, so a 16:9 crop must be at least 355 × 200.
            minWidth = 355;
            minHeight = 200;
            item = "16:9";
        } else if (view.getId() == R.id.btn_crop_9_16) {
            // 设置9:16比例
            selectedRatioButton.setSelected(false);
            view.setSelected(true);
            selectedRatioButton = view;

            cropView.setFixedAspectRatio(true);
            cropView.setAspectRatio(9, 16);

            minWidth = 200;
            minHeight = 355;
            item = "9:16";
        } else if (view.getId() == R.id.btn_crop_4_5) {
            // 设置4:5比例
            selectedRatioButton.setSelected(false);
            view.setSelected(true);
            selectedRatioButton = view;

            cropView.setFixedAspectRatio(true);
            cropView.setAspectRatio(4, 5);

            minWidth = 200;
            // 200 × 5 / 4 = 250.
            minHeight = 250;
            item = "4:5";
        }

        // Reports the chosen ratio label, or null when the id matched no branch.
        EditEventTracker.reportEventWithParam(context, "editpage_item_action_click",
                "crop", item);
    }

    @Override
    protected void onPrepare() {
        // 取消
        findViewById(R.id.editor_button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel leaves the bitmap untouched and closes the panel through handleCancel.
                handleCancel(-1);
            }
        });
        // Ripple drawables need API 21, so older devices keep their default background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.editor_button_cancel).setBackgroundResource(R.drawable.adedit_ripple_round_faceditor_bg);
        }

        //执行裁剪操作
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.editor_button_confirm).setBackgroundResource(R.drawable.adedit_ripple_round_faceditor_bg);
        }
        findViewById(R.id.editor_button_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guards against a double tap running the crop twice; the flag is cleared when the
                // size check fails or cropping yields no bitmap, so after a successful crop further
                // taps are ignored.
                if (isConfirming) {
                    return;
                }
                isConfirming = true;
                //裁剪后的尺寸
                RectF rect = cropView.getTransformRectF();

                //裁剪图片太小不被接受
                if (rect.width() < minWidth || rect.height() < minHeight) {
                    // Example: in 3:4 mode a 210 × 260 rectangle fails because 260 < 266. The flag
                    // is cleared so the user can adjust the frame and confirm again.
                    isConfirming = false;
                    Toast.makeText(context, getResources().getText(R.string.adedit_adv_editor_crop_rect_0), Toast.LENGTH_SHORT).show();
                } else {
                    // The source bitmap comes from the session history, not from the crop view.
                    Bitmap bitmap = editor.getSession().getHistory().getBitmap(false);

                    // Crops the image holder's bitmap, which is recycled once the crop succeeds;
                    // result must therefore be a separate bitmap.
                    Bitmap result = ImageUtil.cropBitmap(bitmap, rect);

                    // When cropping yields null the panel stays open, the source bitmap is kept
                    // and isConfirming is cleared.
                    if (result != null) {
                        if (bitmap != null) {
                            bitmap.recycle();
                        }

                        // The cropped bitmap becomes the newest history entry and then the session
                        // bitmap, with refreshDisplay running between the two calls.
                        editor.getSession().getHistory().push(result);
                        refreshDisplay();
                        editor.getSession().setBitmap(result);

                        handleConfirm(0);
                    } else {
                        isConfirming = false;
                    }
                }
            }
        });
    }

    @Override
    public void showPanels() {
        // Posted so that the panels have been measured by the time their heights are read as slide
        // distances.
        post(new Runnable() {
            @Override
            public void run() {
                // Animate in the top and bottom panels.
                Animation panelAnim = new TranslateAnimation(0, 0, -topPanel.getHeight(), 0);
                panelAnim.setDuration(300);
                topPanel.startAnimation(panelAnim);

                // The bottom panel slides up from one panel height below its place. Its listener
                // is attached after startAnimation, and the end callback still arrives because it
                // fires on a later frame.
                panelAnim = new TranslateAnimation(0, 0, bottomPanel.getHeight(), 0);
                panelAnim.setDuration(300);
                bottomPanel.startAnimation(panelAnim);
                panelAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                // When the slide ends, the bottom panel is forced visible and the
                                // display view stays hidden behind the crop view.
                                bottomPanel.setVisibility(View.VISIBLE);
                                displayView.setVisibility(View.GONE);
                            }
                        });
                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0) {
                        // Unused.
                    }

                    @Override
                    public void onAnimationStart(Animation arg0) {
                        // Unused.
                    }

                });
            }
        });
    }

    @Override
    public void hidePanels(final Animation.AnimationListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                // Swaps the crop view for the shared display view before the panels slide out.
                cropView.setVisibility(View.GONE);
                displayView.setVisibility(View.VISIBLE);

                // Animate out the top and bottom panels.
                Animation panelAnim = new TranslateAnimation(0, 0, 0, -topPanel.getHeight());
                panelAnim.setDuration(300);
                topPanel.startAnimation(panelAnim);

                panelAnim = new TranslateAnimation(0, 0, 0, bottomPanel.getHeight());
                panelAnim.setDuration(300);
                // When a caller listener is given, it replaces this empty one below, so only the
                // caller hears the end of the bottom panel's slide.
                panelAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0) {

                    }

                    @Override
                    public void onAnimationStart(Animation arg0) {
                    }

                });
                bottomPanel.startAnimation(panelAnim);

                // The caller is notified through the bottom panel's animation, not the top one.
                // Both last 300 ms.
                if (listener != null)
                    panelAnim.setAnimationListener(listener);
            }
        });
    }
}
