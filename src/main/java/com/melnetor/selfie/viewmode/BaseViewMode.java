/*
 * Base class for a camera screen mode. The constructor takes the shared app and camera config
 * singletons, inflates the layout that getLayoutId names, and caches its child views in protected
 * fields for subclasses. Subclasses override getLayoutId, isVideoMode and onShow. View lookups go
 * through rootView, and deferred work goes through a Handler tied to the constructing thread's
 * looper.
 */
package com.melnetor.selfie.viewmode;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.R;
import com.melnetor.selfie.camera.CameraConfig;
import com.melnetor.selfie.camera.RotateImageView;
import com.melnetor.selfie.widget.RecordButton;
import com.cydelor.watermark.WatermarkListView;

public class BaseViewMode {
    protected final Activity activity;
    protected final AppConfig appSettings;
    protected final CameraConfig cameraController;

    protected View rootView;
    protected RotateImageView captureOverlay;
    protected RelativeLayout topCameraLayout;
    protected RelativeLayout topButtonLayout;
    protected RelativeLayout topListLayout;
    protected RelativeLayout bottomLeftButtonLayout;
    protected RelativeLayout bottomRightButtonLayout;
    protected RelativeLayout bottomListLayout;
    protected ViewGroup bottomButtonLayout;
    protected View bottomContainer;
    protected WatermarkListView watermarkList;
    protected ImageView watermarkIcon;
    protected RelativeLayout shortRecordTips;
    protected RecordButton takeButton;

    private final Handler handler = new Handler();

    /**
     * Must run on a thread with a Looper, since the handler field is created first. getLayoutId is
     * called from here, before subclass field initializers have run, so an override must not read
     * subclass instance fields.
     */
    public BaseViewMode(Activity activity) {
        this.activity = activity;

        // Get Config instance
        appSettings = AppConfig.getInstance();
        cameraController = CameraConfig.getInstance(activity.getApplicationContext());

        // Init
        initViews(getLayoutId());
    }

    public Context getContext() {
        return activity;
    }

    public final Resources getResources() {
        return activity.getResources();
    }

    /**
     * Returns false for null, INVISIBLE and GONE, and ignores the visibility of ancestor views.
     */
    public static boolean isViewVisible(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    private void initViews(int layoutId) {
        // Inflating with a null parent means the root element's layout params are not applied
        // until the caller attaches rootView. Each lookup below leaves its field null if the
        // chosen layout lacks that id.
        rootView = LayoutInflater.from(activity).inflate(layoutId, null);

        takeButton = rootView.findViewById(R.id.takePic);
        captureOverlay = rootView.findViewById(R.id.capture_overlay);

        topCameraLayout = rootView.findViewById(R.id.top_camera_rl);
        topButtonLayout = rootView.findViewById(R.id.top_btn_rl);
        topListLayout = rootView.findViewById(R.id.top_list_rl);

        bottomLeftButtonLayout = rootView.findViewById(R.id.bottom_left_btn_rl);
        bottomRightButtonLayout = rootView.findViewById(R.id.bottom_right_btn_rl);
        bottomListLayout = rootView.findViewById(R.id.bottom_list_rl);
        bottomButtonLayout = rootView.findViewById(R.id.bottom_btn_rl);
        bottomContainer = rootView.findViewById(R.id.bottom_container);

        shortRecordTips = rootView.findViewById(R.id.shortrecord_tips);
        watermarkIcon = rootView.findViewById(R.id.iv_watermark);

        // On API 21 and later the top divider is hidden; the null check lets layouts omit it.
        if (Build.VERSION.SDK_INT >= 21) {
            View line = rootView.findViewById(R.id.top_line);
            if(line != null) {
                line.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns null if rootView is unset or the id is missing. The cast is unchecked, so a wrong T
     * fails with a ClassCastException where the caller uses the result.
     */
    protected <T extends View> T findView(int layoutId) {
        if (rootView != null) {
            View view = rootView.findViewById(layoutId);
            if (view != null) {
                return (T) view;
            }
        }
        return null;
    }

    protected View findViewById(int id) {
        return rootView.findViewById(id);
    }

    /**
     * Runnables run on the looper of the thread that constructed this mode.
     */
    protected final void post(Runnable action) {
        handler.post(action);
    }

    protected final void postDelayed(Runnable action, long delayMillis) {
        handler.postDelayed(action, delayMillis);
    }

    public View getRootView() {
        return rootView;
    }

    public boolean isVideoMode() {
        return false;
    }

    public void onShow() {
    };

    /**
     * Read only once, during construction, so changing it later has no effect on an existing
     * instance.
     */
    protected int getLayoutId() {
        return R.layout.view_mode_base;
    }
}
