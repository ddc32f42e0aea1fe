/*
 * Base class for the manual beauty panels. It holds a GL texture view and its EffectRender inside
 * a content layout, plus a tab strip that subclasses fill and the lifecycle hooks. loadBitmap
 * rebuilds the view and the renderer from a mutable copy of the image. setActive calls loadBitmap
 * on every activation and then clicks the subclass's default tab, so each activation starts with a
 * new renderer. Renderer calls are queued onto the GL thread with queueEvent, while view changes
 * happen on the calling thread. A handler polls renderer readiness every 100 ms to show the hint
 * view.
 */
package com.cydelor.beautyedit.manual;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydelor.advanceditor.editbase.EditConfig;
import com.cydelor.advanceditor.editbase.base.ValueCallback;
import com.cydelor.beautyedit.R;
import com.cydelor.beautyedit.manual.course.CourseDialog;
import com.cydelor.facetune.gles.BaseGLTextureView;
import com.cydelor.facetune.gles.EffectRender;
import com.cydelor.facetune.gles.GLTextureViewImpl;

public class ManualPanel implements View.OnClickListener {

    protected Context context;
    protected Activity activity;

    protected LinearLayout itemLayout = null;
    protected RelativeLayout contentLayout = null;

    /**
     * The one tab currently shown as selected. Subclasses swap it in onClick.
     */
    protected TextView selectedView = null;
    /**
     * The tab that setActive clicks after loading, which picks the starting tool.
     */
    protected View defaultView = null;

    protected Bitmap bitmap = null;

    /**
     * A plain view laid over the GL view. setActive hides it while the panel is active and shows
     * it otherwise.
     */
    protected View spacerView = null;

    protected GLTextureViewImpl glView;
    protected RelativeLayout.LayoutParams layoutParams;

    protected View hintView = null;
    protected int imageWidth;
    protected int imageHeight;
    /**
     * setActive sets this on the first course showing. ReshapePanel reads it and clears it when it
     * launches the course screen.
     */
    protected boolean courseAutoPlay = false;
    protected EffectRender renderer;
    protected CourseDialog courseDialog = null;

    /**
     * 1 once a paint tool has been set up since the bitmap was last loaded, otherwise 0.
     */
    protected int paintStarted = 0;
    /**
     * Subclass onModeChanged compares the requested mode against this and skips a repeat.
     */
    protected int currentMode = 0;

    /**
     * Built with the no-argument Handler constructor, so it uses the Looper of the thread that
     * creates the panel.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // polls the renderer until it is ready
                case 1001:
                    if (isReady()) {
                        hintView.setVisibility(View.VISIBLE);
                    }
                    // Re-posts itself whether or not the renderer is ready. Polling goes on until
                    // removeMessages(1001) runs in setHintView, setActive(false) or onDestroy.
                    handler.sendEmptyMessageDelayed(1001, 100);
                    break;

                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    public ManualPanel(Context context, View rootView, Bitmap bitmap) {
        this.bitmap = bitmap;
        this.context = context;

        contentLayout = rootView.findViewById(R.id.rl_manualcontent_layout);
        itemLayout = rootView.findViewById(R.id.ll_manualitem_layout);

        spacerView = new View(this.context);
        spacerView.setBackgroundColor(Color.parseColor("#f5f5f5"));
        // Full-size params used when adding spacerView, so it covers the whole content layout.
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Builds one tab: a centred 10 dp label with the icon drawn above the text. The text colour
     * comes from the colour state list, so it can follow the tab's selected state.
     */
    protected TextView createTab(Context context, ColorStateList colorList, int textId, Drawable drawable) {
        TextView textView = new TextView(context);
        textView.setTextColor(colorList);
        textView.setGravity(Gravity.CENTER);
        textView.setText(textId);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        textView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        return textView;
    }

    public void loadBitmap(Bitmap bitmap) {
        // The renderer gets a new mutable ARGB_8888 copy. The bitmap field keeps the source that
        // setActive reloads each time.
        Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int originWidth = bitmap.getWidth();
        int originHeight = bitmap.getHeight();
        imageWidth = originWidth;
        imageHeight = originHeight;
        // The old view and renderer are released before the new pair is built. The spacer is added
        // after the GL view, so it lies on top of it.
        releaseGlView();
        contentLayout.removeAllViews();
        glView = new GLTextureViewImpl(context);
        contentLayout.addView(glView);
        contentLayout.addView(spacerView, layoutParams);

        renderer = new EffectRender(originWidth, originHeight, copy, context);

        glView.setIsCanTouch(true);
        glView.setMoveFlag(true);
        glView.setRenderer(renderer);
        glView.setPicSize(originWidth, originHeight);
        glView.setHandler(handler);
    }

    public void setActive(boolean active) {
        // Reset before loadBitmap, so the first paint tool on the new renderer gets 0.
        paintStarted = 0; // reset paint mode
        loadBitmap(bitmap);

        if (active) {
            // When initVersionIfAbsent returns true, the course opens once with autoplay before
            // the default tab is clicked. A subclass that shows a CourseDialog gets setAutoPlay
            // here. One that starts an activity leaves courseDialog null, so this step is skipped.
            if (EditConfig.getInstance().initVersionIfAbsent("firstshowcourse")) {
                // read when the course is opened.
                courseAutoPlay = true;
                onModeChanged(64);
                if (courseDialog != null) {
                    courseDialog.setAutoPlay(true);
                }
            }

            if (defaultView != null) {
                // loadBitmap has just created glView, so the default tab's mode applies at once
                // and not after the 600 ms retry.
                onClick(defaultView);
            }
        } else {
            // An inactive panel stops readiness polling, and setHintView starts it again.
            handler.removeMessages(1001);
        }

        // When active, the GL view shows and the tool strip appears. When inactive, the spacer
        // covers the view and the strip drops out of the layout.
        spacerView.setVisibility(active ? View.INVISIBLE : View.VISIBLE);
        itemLayout.setVisibility(active ? View.VISIBLE : View.GONE);
    }

    /**
     * Needs the glView and renderer made by an earlier loadBitmap. The value 1 or 0 is set on the
     * GL thread, and a render is requested so the change shows.
     */
    public void setPreviewMode(boolean preview) {
        if (preview) {
            ((BaseGLTextureView) glView).queueEvent(new Runnable() {
                @Override
                public void run() {
                    renderer.setPreviewMode(1);
                }
            });
            glView.requestRender();
        } else {
            ((BaseGLTextureView) glView).queueEvent(new Runnable() {
                @Override
                public void run() {
                    renderer.setPreviewMode(0);
                }
            });
            glView.requestRender();
        }
    }

    public void requestBitmap(final ValueCallback<Bitmap> callback) {
        if (glView != null) {
            ((BaseGLTextureView) glView).queueEvent(new Runnable() {
                @Override
                public void run() {
                    // The callback runs on the GL thread. It receives null unless the renderer is
                    // ready and both image sides are positive. With no GL view, it is called at
                    // once with null.
                    if (callback != null) {
                        Bitmap result = null;
                        if (isReady() && renderer != null && imageWidth > 0 && imageHeight > 0) {
                            result = renderer.getResultBitmap();
                        }
                        callback.onValue(result);
                    }
                }
            });
        } else if (callback != null) {
            callback.onValue(null);
        }
    }

    public void onPause() {
        if (glView != null) {
            glView.onPause();
        }
        // Lifecycle events go to the course dialog only while it is showing.
        if (courseDialog != null && courseDialog.isShowing()) {
            courseDialog.onPause();
        }
    }

    public void onResume() {
        if (glView != null) {
            glView.onResume();
        }
        if (courseDialog != null && courseDialog.isShowing()) {
            courseDialog.onResume();
        }
    }

    public void onDestroy() {
        releaseGlView();
        handler.removeMessages(1001);
        if (courseDialog != null && courseDialog.isShowing()) {
            courseDialog.onDestroy();
        }
    }

    /** Releases the GL view and, on its GL thread, the renderer it has now. */
    private void releaseGlView() {
        if (glView != null) {
            // The renderer is captured now because loadBitmap may replace the field before the
            // queued runnable runs. Without the capture, the new renderer could be released
            // instead. The release is queued before glView.release() is called.
            final EffectRender oldRenderer = renderer;
            ((BaseGLTextureView) glView).queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (oldRenderer != null) {
                        oldRenderer.release();
                    }
                }
            });
            glView.release();
        }
    }

    public boolean isReady() {
        return (renderer != null && renderer.isReady());
    }

    public void setHintView(View hintView) {
        this.hintView = hintView;
        // Pending polls are cleared before a new one starts, so repeated calls keep a single
        // polling chain.
        handler.removeMessages(1001);
        handler.sendEmptyMessageDelayed(1001, 100);
    }

    /**
     * Empty here, because subclasses map tab clicks to modes.
     */
    @Override
    public void onClick(View v) {

    }

    public void onModeChanged(int mode) {
    }
}
