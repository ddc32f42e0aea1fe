/*
 * Shows a photo with an adjustable radial or linear blur. A render view draws the image through a
 * blur effect parameter, and a mask view on top of it lets the user shape the blur region. Each
 * finished mask gesture writes a mask bitmap into that parameter and triggers a re-render. The
 * three bottom-panel buttons pick the blur type. On confirm, the render view writes its output
 * into a new bitmap, which becomes the session bitmap and goes onto the history. The render and
 * mask views stay hidden until onReady or showPanels and are hidden again by hidePanels.
 */
package com.cydelor.advanceditor.photoedit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrovo.renderlite.callback.IntPairCallback;
import com.lanrovo.renderlite.callback.SaveCompleteListener;
import com.lanrovo.renderlite.param.ParamBlurAlphaMix;
import com.lanrovo.renderlite.view.EditRenderView;
import com.cydelor.advanceditor.editbase.EditManager;
import com.cydelor.advanceditor.editbase.analytics.EditEventTracker;
import com.cydelor.advanceditor.editbase.base.BitmapPool;
import com.cydelor.advanceditor.editbase.util.BitmapUtils;
import com.cydelor.advanceditor.photoedit.R;
import com.cydelor.advanceditor.photoedit.blur.BlurMaskViewNew;

public class EditorViewBlur extends PhotoEditorViewBase implements View.OnClickListener {

  private EditRenderView renderView;
  /**
   * Blur effect parameter looked up by paramId in initBlurMask. It stays null until then, which is
   * why applyBlurResult and frameSizeCallback check it before writing or reading maskBitmap and
   * resUpdated.
   */
  private ParamBlurAlphaMix blurAlphaMixParam;
  /**
   * Edit bitmap as it was when initBlurMask ran; confirm sizes its output bitmap from it.
   */
  private Bitmap sourceBitmap;
  private BlurMaskViewNew blurMaskView;
  private TextView tvBlurOff, tvBlurRadial, tvBlurLinear;
  /**
   * Effect id returned by the render view; getParam and setEffectVisible both take it, and it
   * stays 0 until initBlurMask runs.
   */
  private int paramId = 0;

  public EditorViewBlur(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public EditorViewBlur(Context context, EditManager editor) {
    super(context, editor, 42);
    init();
  }

  @Override
  protected void inflateLayout() {
    super.inflateLayout();
  }

  private void init() {
    // Bottom Panel
    inflate(getContext(), R.layout.adedit_editor_panel_blur_bottom, bottomPanel);
    // The bottom panel is inflated first, before heights are adjusted and the buttons are wired.
    adjustPanelHeights();
    this.onPrepare();

    // Both views must exist before initBlurMask, which calls into the render view and the mask
    // view.
    initRenderViews();
    // If no image is loaded yet, onReady performs the mask set-up instead.
    if (hasLoadedImage()) {
      initBlurMask();
    }
    // Disable scaling on the display view
    displayView.setEnableScaled(false);
    tvBlurOff = findViewById(R.id.tv_blur_off);
    tvBlurRadial = (TextView) findViewById(R.id.tv_blur_radial);
    tvBlurLinear = (TextView) findViewById(R.id.tv_blur_linear);
    tvBlurOff.setOnClickListener(this);
    tvBlurRadial.setOnClickListener(this);
    tvBlurLinear.setOnClickListener(this);
    updateSelection(R.id.tv_blur_off);
  }

  /**
   * Highlights the one button whose id matches; any other id leaves all three unselected.
   */
  private void updateSelection(int viewId) {
    tvBlurOff.setSelected(viewId == R.id.tv_blur_off);
    tvBlurRadial.setSelected(viewId == R.id.tv_blur_radial);
    tvBlurLinear.setSelected(viewId == R.id.tv_blur_linear);
  }

  private void initRenderViews() {
    // Render View
    renderView = new SafeEditRenderView(context);
    renderView.setDebugMode(true);
    renderView.setFrameSizeCallback(frameSizeCallback);
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    layoutParams.addRule(RelativeLayout.ABOVE, R.id.editor_panel_bottom);
    renderView.setVisibility(View.GONE);
    // Index 0 puts the render view under every other child so the panels draw over it; the mask
    // view goes at index 1, directly above it, and both end above the bottom panel.
    addView(renderView, 0, layoutParams);

    // Blur Mask View
    blurMaskView = new BlurMaskViewNew(context);
    RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT);
    param2.addRule(RelativeLayout.ABOVE, R.id.editor_panel_bottom);
    blurMaskView.setVisibility(View.GONE);
    addView(blurMaskView, 1, param2);
  }

  private void initBlurMask(){
    sourceBitmap = editor.getEditBitmap().getBitmap();
    renderView.setImage(sourceBitmap);
    paramId = renderView.queryInt(136, 0);
    blurAlphaMixParam = (ParamBlurAlphaMix) renderView.getParam(paramId);

    // Sizing the mask in source-bitmap pixels ties mask coordinates to image pixels rather than to
    // screen size.
    blurMaskView.setBitmapSize(sourceBitmap.getWidth(), sourceBitmap.getHeight());
    blurMaskView.setOnTouchUpListener(new BlurMaskViewNew.TouchUpListener() {
      @Override
      public void onTouchDown() {
        // renderView becomes null in onDestroy, so touches that arrive after teardown do nothing.
        if (renderView == null) {
          return;
        }
        // A touch-down writes a null mask with resUpdated true and re-renders.
        applyBlurResult(null, true);
      }

      @Override
      public void onMaskReady(Bitmap bitmap) {
        if (renderView == null) {
          return;
        }
        // With blur off, the mask is cleared; a null or recycled bitmap is ignored, so the
        // previous mask stays in the parameter.
        if (!blurMaskView.isBlurEnabled()) {
          applyBlurResult(null, true);
        } else if (bitmap != null && !bitmap.isRecycled()) {
          applyBlurResult(bitmap, true);
        }
      }
    });
  }

  @Override
  protected void onReady() {
    // Runs the mask set-up here even if init already did it, then swaps the static display view
    // for the render and mask views.
    initBlurMask();
    bottomPanel.setVisibility(View.VISIBLE);
    displayView.setVisibility(View.GONE);
    renderView.setVisibility(View.VISIBLE);
    blurMaskView.setVisibility(View.VISIBLE);
  }

  @Override
  public void onClick(View view) {
    int id = view.getId();
    updateSelection(id);
    // Mapping: radial gives CIRCLE, linear gives LINEAR, and any other id, including off, stays
    // NONE.
    ParamBlurAlphaMix.TYPE type = ParamBlurAlphaMix.TYPE.NONE;
    if (id == R.id.tv_blur_radial) {
      type = ParamBlurAlphaMix.TYPE.CIRCLE;
    } else if (id == R.id.tv_blur_linear) {
      type = ParamBlurAlphaMix.TYPE.LINEAR;
    }
    blurMaskView.setBlurType(type);
    updateRenderParam();
    refreshRender();
    // The analytics label follows the same id mapping as the blur type.
    reportClickEvent(
      id == R.id.tv_blur_radial ? "radial" :
      (id == R.id.tv_blur_linear ? "linear" : "off"));
  }

  private void reportClickEvent(String ele) {
    EditEventTracker.reportEventWithParam(context,
      "editpage_item_action_click",
      "blur",
      ele);
  }

  @Override
  public void showPanels() {
    // Posting defers the animations until layout, so getHeight returns measured sizes; a 120 px
    // top panel, for example, slides from -120 to 0 while the bottom panel rises by its own
    // height.
    post(
        new Runnable() {
          @Override
          public void run() {
            TranslateAnimation topAnim = new TranslateAnimation(0, 0, -topPanel.getHeight(), 0);
            topAnim.setDuration(300L);
            topPanel.startAnimation(topAnim);

            TranslateAnimation bottomAnim = new TranslateAnimation(0, 0, bottomPanel.getHeight(), 0);
            bottomAnim.setDuration(300L);
            bottomPanel.startAnimation(bottomAnim);

            AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
            alphaAnimation.setDuration(300L);
            overlayPanel.startAnimation(alphaAnimation);
            alphaAnimation.setAnimationListener(
                new Animation.AnimationListener() {
                  @Override
                  public void onAnimationStart(Animation animation) {}

                  @Override
                  public void onAnimationEnd(Animation animation) {
                    // Once the overlay has faded in, the panels are made visible and the display
                    // view is replaced by the render and mask views.
                    post(
                        new Runnable() {
                          @Override
                          public void run() {
                            topPanel.setVisibility(View.VISIBLE);
                            bottomPanel.setVisibility(View.VISIBLE);
                            renderView.setVisibility(View.VISIBLE);
                            blurMaskView.setVisibility(View.VISIBLE);
                            displayView.setVisibility(View.GONE);
                            AlphaAnimation alphaAnimation =
                                new AlphaAnimation(
                                    1f, 0.99f);
                            alphaAnimation.setDuration(
                                600L);
                            displayView.startAnimation(alphaAnimation);
                          }
                        });
                  }

                  @Override
                  public void onAnimationRepeat(Animation animation) {}
                });
          }
        });
  }

  @Override
  public void hidePanels(final Animation.AnimationListener listener) {
    post(
        new Runnable() {
          @Override
          public void run() {
            // The live views are hidden and the display view shown first, so the slide-out plays
            // over the static image.
            renderView.setVisibility(GONE);
            blurMaskView.setVisibility(GONE);

            displayView.setVisibility(VISIBLE);
            TranslateAnimation topAnim = new TranslateAnimation(0, 0, 0, -topPanel.getHeight());
            topAnim.setDuration(300L);
            topPanel.startAnimation(topAnim);

            TranslateAnimation bottomAnim = new TranslateAnimation(0, 0, 0, bottomPanel.getHeight());
            bottomAnim.setDuration(300L);
            bottomPanel.startAnimation(bottomAnim);

            displayView.resetToIdentity();
            AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
            alphaAnimation.setDuration(300L);
            overlayPanel.startAnimation(alphaAnimation);
            // The caller's listener is attached to the overlay fade, so it fires when that 300 ms
            // fade finishes.
            if (listener != null) {
              alphaAnimation.setAnimationListener(listener);
            }
          }
        });
  }

  // Releases the mask bitmap when the frame size changes and the mask was not updated
  private final IntPairCallback frameSizeCallback = new IntPairCallback() {
    @Override
    public void onChanged(int surfaceWidth, int surfaceHeight) {
      // A null parameter covers frame-size changes before initBlurMask; a mask that was marked
      // updated is kept.
      if (blurAlphaMixParam != null && !blurAlphaMixParam.resUpdated) {
        BitmapUtils.recycleSafely(blurAlphaMixParam.maskBitmap);
      }
    }
  };

  @Override
  protected void setOriginal(boolean on) {
    // The button is forced visible on every call, whether pressed or released.
    originalButton.setVisibility(View.VISIBLE);
    if (renderView != null) {
      // Render is switched off while the original button is held, so the original shows.
      renderView.setRenderEnabled(!on);
    }
    if (on) {
      originalButton.setBackgroundResource(R.drawable.adedit_but_original_pressed);
    } else {
      originalButton.setBackgroundResource(R.drawable.adedit_but_original_normal);
    }
  }

  @Override
  protected void onPrepare() {
    findViewById(R.id.editor_button_cancel)
        .setOnClickListener(
            new View.OnClickListener() {
              public void onClick(View view) {
                handleCancel(-1);
              }
            });
    // Ripple drawables exist only from API 21, so older devices keep the layout's background.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      findViewById(R.id.editor_button_cancel)
          .setBackgroundResource(R.drawable.adedit_ripple_round_faceditor_bg);
    }

    findViewById(R.id.editor_button_confirm)
        .setOnClickListener(
            new View.OnClickListener() {
              public void onClick(View view) {
                confirm();
              }
            });
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      findViewById(R.id.editor_button_confirm)
          .setBackgroundResource(R.drawable.adedit_ripple_round_faceditor_bg);
    }
  }

  @Override
  public boolean hasPendingChanges() {
    // The null check covers calls made before the views are built; an enabled blur counts as a
    // change even if the base class reports none.
    boolean result = (null != blurMaskView && blurMaskView.isBlurEnabled());
    result = result || super.hasPendingChanges();
    return result;
  }

  @Override
  public void confirm() {
    if (hasPendingChanges()) {
      // The output matches the source bitmap in size.
      final int sourceWidth = sourceBitmap.getWidth();
      final int sourceHeight = sourceBitmap.getHeight();
      final Bitmap bitmap = BitmapPool.BitmapFactoryUtil.createBitmap(sourceWidth, sourceHeight);
      // loadBitmap fills the bitmap asynchronously and reports through onSaveComplete, so
      // handleConfirm runs only after the result is stored or the bitmap is returned to the pool.
      renderView.loadBitmap(bitmap, new SaveCompleteListener() {

        @Override
        public void onSaveComplete(boolean ok) {
          if (ok && editor != null && bitmap != null) {
            editor.getSession().setBitmap(bitmap);
            // The history receives the edit bitmap as read after setBitmap.
            editor.getSession().getHistory().push(editor.getEditBitmap().getBitmap());
          } else {
            if (null != bitmap) {
              BitmapPool.BitmapFactoryUtil.recycleBitmap(bitmap);
            }
          }
          handleConfirm(0);
        }
      });
    } else {
      // With nothing to apply, the panel closes without rendering.
      handleConfirm(0);
    }
  }

  /**
   * Stores the mask and its updated flag on the effect, then re-marks the effect visible and
   * re-renders; it does nothing before initBlurMask has fetched the parameter.
   */
  private void applyBlurResult(Bitmap bitmap, boolean resourceUpdated) {
    if (blurAlphaMixParam != null) {
      blurAlphaMixParam.maskBitmap = bitmap;
      blurAlphaMixParam.resUpdated = resourceUpdated;
      updateRenderParam();
      refreshRender();
    }
  }

  private void refreshRender() {
    if (renderView != null) {
      renderView.refreshRender();
    }
  }

  private void updateRenderParam() {
    if (renderView != null) {
      // Re-enables the blur effect by its id before each render.
      renderView.setEffectVisible(paramId);
    }
  }

  @Override
  public void resumeDisplay() {
    super.resumeDisplay();
    if (renderView != null) {
      // The render view follows the panel's resume and pause so that it only runs while the panel
      // is displayed.
      renderView.start();
    }
  }

  @Override
  public void pauseDisplay() {
    super.pauseDisplay();
    if (renderView != null) {
      renderView.pause();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (renderView != null) {
      // The frame callback is detached before stopping, and clearing renderView makes every later
      // null check in this class return early.
      renderView.setFrameSizeCallback(null);
      renderView.stop();
      renderView = null;
    }
  }

}
