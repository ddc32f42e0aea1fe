/*
 * Builds the frame editing screen: a render view that draws a frame effect around the loaded
 * photo, a horizontal list of frames, and a color seek bar that only shows for the color frame.
 * Setup runs either in the constructor, when the image is already loaded, or later through
 * onReady; both paths create the render view, fetch its ParamSelector and apply the default color
 * frame. List clicks and seek bar moves write a color into frameParam.index and a style into
 * frameParam.value, then update and refresh the render. confirm renders the result into a square
 * bitmap, stores it in the editor session and reports analytics. The animating and renderReady
 * flags are shared by the animation, seek bar and list callbacks to hold off overlapping updates.
 */
package com.cydelor.advanceditor.photoedit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrovo.renderlite.callback.SaveCompleteListener;
import com.lanrovo.renderlite.param.ParamSelector;
import com.lanrovo.renderlite.view.EditRenderView;
import com.cydelor.advanceditor.editbase.EditConfig;
import com.cydelor.advanceditor.editbase.EditManager;
import com.cydelor.advanceditor.editbase.analytics.EditEventTracker;
import com.cydelor.advanceditor.editbase.base.AnimationListenerAdapter;
import com.cydelor.advanceditor.editbase.base.BitmapPool;
import com.cydelor.advanceditor.editbase.base.ItemClickListener;
import com.cydelor.advanceditor.editbase.util.DensityUtil;
import com.cydelor.advanceditor.editbase.util.LogUtil;
import com.cydelor.advanceditor.framepreset.FramePresets;
import com.cydelor.advanceditor.photoedit.R;
import com.cydelor.advanceditor.photoedit.font.ColorSeekBar;
import com.cydelor.advanceditor.photoedit.frame.Frame;
import com.cydelor.advanceditor.photoedit.frame.FrameAdapter;
import com.cydelor.advanceditor.photoedit.frame.FrameItem;
import com.cydelor.advanceditor.photoedit.frame.FrameItemFactory;
import com.cydelor.advanceditor.photoedit.frame.FrameState;
import com.cydelor.common.utils.DisplayUtil;

import java.util.HashMap;

/**
 * Each setFrame method does nothing until createRenderView has stored frameParam, so calls made
 * before the render view exists are dropped.
 */
public class EditorViewFrame extends PhotoEditorViewBase {


    private ColorSeekBar colorSeekBar;

    private EditRenderView renderView;
    /**
     * Handle returned by the render view's queryInt; it is passed to getParam and setEffectVisible
     * so both act on the same effect.
     */
    private int renderHandle = 0;
    private RelativeLayout colorSeekBarContainer;
    private int selectedIndex = -1;
    private RecyclerView frameRecyclerView = null;
    /**
     * Shared parameter object of the frame effect: index holds the frame color and value holds the
     * frame style, and changes only show after updateRender and refreshRender.
     */
    private ParamSelector frameParam;
    private FrameAdapter frameAdapter = null;
    protected Animation pushInAnimation = null, pushOutAnimation2 = null;
    /**
     * Last color picked on the seek bar; the color frame at list position 0 is built from it, so
     * it must be current before that item is clicked.
     */
    private int colorValue = Color.WHITE;

    public EditorViewFrame(Context context, EditManager manager) {
        super(context, manager, 16);
        initView();
    }

    public EditorViewFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    @Override
    protected void inflateLayout() {
        inflate(getContext(), R.layout.adedit_editor_view_base_frame, this);
    }

    private void initView() {
        // FrameState is reset first because confirm reads its crop, rotation, flip and frame name
        // fields for analytics.
        FrameState.reset();
        //设置于顶层的显示控件不做显示
        overlayPanel.setVisibility(GONE);
        //加载对应布局
        inflate(getContext(), R.layout.adedit_editor_panel_frame_bottom, bottomPanel);
        // Panel heights are adjusted before anything reads colorSeekBarContainer or the bar
        // heights used by animatePanel.
        adjustPanelHeights();
        if (Build.VERSION.SDK_INT >= 21) {
            topPanel.setBackgroundColor(Color.WHITE);
            topPanel.setElevation(DensityUtil.dpToPx(getContext(), 4f));
        }
        colorSeekBarContainer = findViewById(R.id.rl_color_seekbar);
        // The seek bar must exist before applyDefaultFrame, which reads its color at progress 12.
        initColorSeekBar();
        if (hasLoadedImage()) {
            createRenderView();
            applyDefaultFrame();
            // The event names the first built frame item: its English name unless that is null or
            // "front", in which case its scale type; nothing is sent if the result is empty.
            FrameItem item = FrameItemFactory.buildFrameItems(context).get(0);
            Frame frame = item.getFrame();
            String resultName;
            if (frame.getEnglishName() != null && !frame.getEnglishName().equals("front")) {
                resultName = frame.getEnglishName();
            }else {
                resultName = frame.getScaleType();
            }
            if (!TextUtils.isEmpty(resultName)) {
                EditEventTracker.reportEventWithParam(context, "editpage_item_action_click", "frame", resultName);
            }
        }
        init();
        initFrameList();
        onPrepare();
    }

    @Override
    protected void onReady() {
        // Guards against creating a second render view when the constructor already built one
        // because the image was loaded early.
        if (renderView != null) {
            return;
        }
        createRenderView();
        //show layout
        topPanel.setVisibility(VISIBLE);
        bottomPanel.setVisibility(VISIBLE);
        animatePanel(0);
        applyDefaultFrame();
        setViewVisibility(displayView, GONE);
        setViewVisibility(renderView, VISIBLE);
    }

    private void createRenderView() {
        // renderView is assigned before the image checks, so it stays non-null even when the
        // method cancels and returns early.
        renderView = new SafeEditRenderView(context);
        // Polls for the edit bitmap at most 10 times, 300 ms apart, so this call can block its
        // thread for about 3 seconds when no image arrives.
        int time = 0;
        try {
            // wait up to 10 * 300 ms for the image to become available
            while (editor.getEditBitmap() == null) {
                if (time >= 10) {
                    break;
                }
                time ++;
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // When the image is still missing after polling, the edit is cancelled with -1 and the
            // view is not added.
            if (!hasLoadedImage()) {
                handleCancel(-1);
                return;
            }
        } catch (Exception e) {
        }
        if (!hasLoadedImage()) {
            handleCancel(-1);
            return;
        }


        renderView.setDebugMode(true);
        //将render view添加到根布局的第一层，使其显示内容
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        );
        params.addRule(RelativeLayout.ABOVE, R.id.editor_panel_bottom);
        params.addRule(RelativeLayout.BELOW, R.id.editor_panel_top);
        // Inserted at child index 0 so the top and bottom panels draw over it; the ABOVE and BELOW
        // rules size it to the space between them.
        addView(renderView, 0, params);
        //设置图片
        renderView.setImage(editor.getEditBitmap().getBitmap());
        renderHandle = renderView.queryInt(137, 0);
        //获取参数
        frameParam = (ParamSelector) renderView.getParam(renderHandle);
        // From here on, seek bar changes may push colors to the renderer.
        renderReady = true;

    }

    private void initColorSeekBar() {
        colorSeekBar = findViewById(R.id.color_seekbar);
        colorSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                LogUtil.logError("ColorSeekBar", "SeekBar:" +progress);
                // The color and the thumb drawable are updated on every change, but the renderer
                // is only told when it is ready and no panel animation is running.
                colorValue = colorSeekBar.getColor(progress);
                colorSeekBar.setThumb(colorSeekBar.getThumbDrawable(context, progress));
                if (renderReady && !animating) {
                    setFrameColor(colorValue);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Progress 12 is applied only if the bar gives a non-empty hex color there, which also
        // triggers onProgressChanged and sets colorValue.
        if (!TextUtils.isEmpty(colorSeekBar.getColorHex(12))) {
            colorSeekBar.setProgress(12);
        }
    }
    /**
     * show is 0 to bring the color bar in and 1 to send it out, since it feeds both the alpha
     * start and the translation factor.
     */
    private void animatePanel(float show) {
        if (animating) {
            return;
        }
        // Sending the bar out is skipped when it is already gone, so clicking a second non-color
        // frame does not replay the exit animation.
        if (show == 1 && colorSeekBarContainer.getVisibility() == GONE) {
            return;
        }
        // Offset is half of what the bottom bar has left after the top bar and 68 dp; for example
        // 400, 120 and 204 px give (400 - 120 - 204) / 2 = 38.
        float height = (EditConfig.getInstance().getBottomBarHeight() - EditConfig.getInstance().getTopBarHeight() - DisplayUtil.dpToPx(context, 68f)) / 2;

        // With show 1 and a 100 px bar, trans is 38 + 100 = 138 and the bar slides down from 0 to
        // 138 while fading from 1 to 0; with show 0 it rises from 38 to 0 while fading in.
        float trans = height + colorSeekBarContainer.getHeight() * show;
        float startY = show == 0 ? trans : 0;
        float endY = show == 0 ? 0 : trans;
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, startY, endY);
        translateAnimation.setDuration(200);
        AlphaAnimation alphaAnimation = new AlphaAnimation(show, 1 - show);
        alphaAnimation.setDuration(200);
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(translateAnimation);
        set.addAnimation(alphaAnimation);
        set.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The visible state is set only at the end, so the bar stays laid out during the
                // exit animation.
                animating = false;
                colorSeekBarContainer.setVisibility(show == 0 ? VISIBLE : GONE);
            }
        });
        colorSeekBarContainer.startAnimation(set);
    }

    @Override
    protected void confirm() {

        int width = renderView.getImageWidth();
        int height = renderView.getImageHeight();
        // The output side is the larger of the image width and height; an 800 x 600 image gives an
        // 800 x 800 bitmap.
        if (width <= height) {
            width = height;
        }
        final Bitmap bitmap = BitmapPool.BitmapFactoryUtil.createBitmap(width, width);
        // The render view draws the current result into the bitmap and reports success through the
        // callback.
        renderView.loadBitmap(bitmap, new SaveCompleteListener() {
            @Override
            public void onSaveComplete(boolean result) {
                if (result && editor != null && bitmap != null) {
                    try {
                        // On success the session takes the new bitmap and the history records it;
                        // if either step throws, the method returns without calling handleConfirm.
                        editor.getSession().setBitmap(bitmap);
                        editor.getSession().getHistory().push(editor.getEditBitmap().getBitmap());
                    }catch (Exception e) {
                        return;
                    }
                } else {
                    // On failure the unused bitmap goes back to the pool, and the screen still
                    // confirms with 0 below.
                    if (bitmap != null) {
                        BitmapPool.BitmapFactoryUtil.recycleBitmap(bitmap);
                    }
                }
                handleConfirm(0);
                try {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("isScaling", "" + FrameState.cropEnabled);
                    map.put("rotateDegree", "" + FrameState.rotation);
                    map.put("isXTurn", "" + FrameState.flipX);
                    map.put("isYTurn", "" + FrameState.flipY);
                    // The frame name is only reported when cropping is off and a frame was picked.
                    if (!FrameState.cropEnabled && FrameState.selectedFrameName != null) {
                        map.put("blurFrameName", "" + FrameState.selectedFrameName);
                    }
                    EditEventTracker.reportEventWithParams(context, "advance_editor_frame_confirm", map);
                    // A session frame name that is the literal string "null" is reported
                    // afterwards as "blur".
                    if (editor.getSession().frameName.equals("null")) {
                        editor.getSession().frameName = "blur";
                    }
                } catch (Exception e) {

                }
            }
        });
    }
    //the button position map
    private final int[]  positionMap = new int[] {0, 1, 2, 4, 3, 5};
    protected void init() {
        pushInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.adedit_push_in);
        pushOutAnimation2 = AnimationUtils.loadAnimation(getContext(), R.anim.adedit_push_out);
    }

    private void initFrameList() {
        frameRecyclerView = findViewById(R.id.frame_recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        //是否平滑滚动
        linearLayoutManager.setSmoothScrollbarEnabled(true);
        //绑定RecyclerView.LayoutManager布局管理器
        frameRecyclerView.setLayoutManager(linearLayoutManager);
        //禁用竖直方向的渐隐边缘
        frameRecyclerView.setVerticalFadingEdgeEnabled(false);
        frameAdapter = new FrameAdapter(context);
        frameAdapter.setSelectListener(new ItemClickListener<Frame>() {
            @Override
            public void onItemClick(View v, int position, Frame model) {
                // Clicks during a panel animation are ignored, so the color bar cannot be sent in
                // and out at once.
                if (animating) {
                    return;
                }
                //刷新颜色选择栏
                animatePanel(position == 0 ? 0 : 1);
                if (model == null) return;
                if (position == 0) {
                    // The adapter's model for position 0 is replaced by a color frame made from
                    // the current colorValue, so the name used below follows the chosen color.
                    model = FramePresets.createColorFrameFromInt(context, colorValue);
                }
                FrameState.selectedFrameName = model.getName();
                if (position == 0) {
                    // The color frame sets both color and style, while the others change only the
                    // style and keep the last color.
                    setFrameStyle(colorValue, positionMap[position]);
                } else {
                    setFrameIndex(positionMap[position]);
                }
                HashMap<String, String> map = new HashMap<>();
                // Same naming rule as in initView: the English name unless it is null or "front",
                // else the scale type; it is stored in the session and sent with both events.
                if (model.getEnglishName() != null && !model.getEnglishName().equals("front")) {
                    editor.getSession().frameName = model.getEnglishName();
                }else {
                    editor.getSession().frameName = model.getScaleType();
                }


                LogUtil.logError("initTemplate", " name "+ model.getName() + " scaletype " + model.getScaleType());
                map.put("Frame", editor.getSession().frameName);
                EditEventTracker.reportEventWithParams(context, "edit_Frame_use", map);
                EditEventTracker.reportEventWithParam(context, "editpage_item_action_click", "frame", editor.getSession().frameName);

            }
        });
        //设置适配器
        frameRecyclerView.setAdapter(frameAdapter);
    }


    private void applyDefaultFrame() {
        // The default frame uses the seek bar color at progress 12 with the style of list position
        // 0.
        setFrameStyle(colorSeekBar.getColor(12), positionMap[0]);
    }

    private boolean renderReady = false;

    private boolean animating = false;

    /**
     * The argument is a color, not a list index; it goes into frameParam.index, the slot
     * setFrameStyle also uses for color.
     */
    private void setFrameColor(int index) {
        if (frameParam != null) {
            frameParam.index = index;
            updateRender();
            refreshRender();
        }
    }

    /**
     * The argument is a style from positionMap and goes into frameParam.value, leaving the color
     * untouched.
     */
    private void setFrameIndex(int index) {
        if (frameParam != null) {
            frameParam.value = index;
            updateRender();
            refreshRender();
        }
    }

    private void setFrameStyle(int color, int style) {
        if (frameParam != null) {
            frameParam.index = color;
            frameParam.value = style;
            updateRender();
            refreshRender();
        }
    }

    private void refreshRender() {
        if (renderView != null) {
            renderView.refreshRender();
        }
    }

    private void updateRender() {
        if (renderView != null) {
            // Marks the frame effect as visible before refreshRender redraws, so a parameter
            // change shows up on the next refresh.
            renderView.setEffectVisible(renderHandle);
        }
    }

    @Override
    public void showPanels() {
        //执行入场动画
        post(new Runnable() {
            @Override
            public void run() {
                //set invisible
                setViewVisibility(findViewById(R.id.editor_button_ba), GONE);
                //execute animation
                TranslateAnimation postFadeOutTopAnim = new TranslateAnimation(0, 0, -topPanel.getHeight(), 0);
                postFadeOutTopAnim.setDuration(300);
                topPanel.startAnimation(postFadeOutTopAnim);
                TranslateAnimation postFadeOutBottomAnim = new TranslateAnimation(0, 0, bottomPanel.getHeight(), 0);
                postFadeOutBottomAnim.setDuration(300);
                bottomPanel.startAnimation(postFadeOutBottomAnim);
                postFadeOutBottomAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The final state is posted after the bottom slide ends so the color bar,
                        // default frame and render view are swapped in once both panels are in
                        // place.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                setViewVisibility(topPanel, VISIBLE);
                                setViewVisibility(bottomPanel, VISIBLE);
                                animatePanel(0);
                                applyDefaultFrame();
                                setViewVisibility(renderView, VISIBLE);
                                setViewVisibility(displayView, GONE);
                                // The guide scroll runs after the panels are shown, so it is seen
                                // by the user.
                                scrollToGuide();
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

    private void scrollToGuide() {
        // Runs only when consumeFlag returns true for "frame_guide": the list scrolls to its end
        // after 500 ms and back to the start after 1000 ms.
        if (EditConfig.getInstance().consumeFlag("frame_guide")) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (frameRecyclerView != null && frameAdapter != null) {
                        frameRecyclerView.smoothScrollToPosition(frameAdapter.getItemCount());
                    }
                }
            }, 500);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (frameRecyclerView != null) {
                        frameRecyclerView.smoothScrollToPosition(0);
                    }
                }
            }, 1000);
        }
    }

    @Override
    public void hidePanels(final Animation.AnimationListener listener) {
        //执行出场动画
        post(new Runnable() {
            @Override
            public void run() {
                //set invisible
                setViewVisibility(findViewById(R.id.editor_button_ba), GONE);
                // The render view is swapped for the display view before the slide out, and the
                // color bar is hidden at once instead of animated.
                setViewVisibility(renderView, GONE);
                setViewVisibility(displayView, VISIBLE);
                setViewVisibility(colorSeekBarContainer, GONE);

                //execute animation
                TranslateAnimation postFadeOutTopAnim = new TranslateAnimation(0, 0, 0, -topPanel.getHeight());
                postFadeOutTopAnim.setDuration(300);
                topPanel.startAnimation(postFadeOutTopAnim);
                TranslateAnimation postFadeOutBottomAnim = new TranslateAnimation(0, 0, 0, bottomPanel.getHeight());
                postFadeOutBottomAnim.setDuration(300);
                postFadeOutBottomAnim.setAnimationListener(new Animation.AnimationListener() {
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
                bottomPanel.startAnimation(postFadeOutBottomAnim);
                if (listener != null) {
                    // A caller's listener replaces the empty one, so it receives the end of the
                    // bottom panel slide.
                    postFadeOutBottomAnim.setAnimationListener(listener);
                }
            }
        });

    }

    private void setViewVisibility(View view, int visibility) {
        // Null views are skipped, and so are views already in the wanted state, which saves a
        // redundant setVisibility call.
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        if (renderView != null) {
            // Pause, resume and destroy are forwarded to the render view only once it exists,
            // since it is created lazily.
            renderView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (renderView != null) {
            renderView.start();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (renderView != null) {
            renderView.stop();
        }
    }
}
