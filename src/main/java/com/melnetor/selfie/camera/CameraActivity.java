/*
 * Builds the camera screen in onCreate around a FaceCameraView and a CameraEffectController, and
 * wires up the buttons, a CaptureDelayer countdown, a CameraPhotoSaver and the sticker menu's
 * presenter. A capture tap either starts the countdown or takes the picture at once. The JPEG goes
 * to the saver, whose callback opens the share screen. The capture path and the saver's callbacks
 * share the saving flag, which blocks new captures until a save ends or fails. The activity is
 * also the sticker menu's host and camera controller, and it passes sticker, intensity and beauty
 * changes on to the effect controller.
 */
package com.melnetor.selfie.camera;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.cydelor.bzmedia.bean.ViewPort;
import com.cydelor.mediabridgelib.bean.Filter;
import com.cydelor.render.param.ParamFace;
import com.melnetor.config.ShareConstant;
import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.R;
import com.melnetor.selfie.camera.view.FaceCameraView;
import com.melnetor.selfie.menu.sticker.StickerMenu;
import com.melnetor.selfie.menu.stickerpanel.MenuContract;
import com.melnetor.selfie.menu.stickerpanel.StickerMenuPresenter;
import com.melnetor.selfie.route.Router;
import com.melnetor.selfie.setting.CameraPhotoSaver;
import com.cydelor.sticker.server.response.Sticker;

/**
 * The selfie camera screen, started by the home screen's camera button, the gallery, the editor,
 * the share screen and push messages: the camera preview, switching between the front and back
 * camera, flash, a capture timer, the live effects (beauty and the filters under assets
 * filters/default), the sticker menu (stickers from the sticker server, downloaded when picked),
 * and taking a photo, which is saved and handed to the share screen.
 */
public class CameraActivity extends Activity implements View.OnClickListener, CameraListener,
        CaptureDelayer.CaptureCallback, CameraController, MenuContract.MenuHost {
    /**
     * The request code that onRequestPermissionsResult checks for.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 1;
    /** The timer steps the timer button goes through, in seconds. */
    private static final int[] TIMER_STEPS = {0, 3, 5, 10};
    /** The flash modes the flash button goes through. */
    private static final String[] FLASH_MODES = {"off", "on", "auto"};
    /** The filter that changes nothing, first in the filter menu. */
    private static final String NO_FILTER = "filters/origin/origin";

    private FaceCameraView cameraView;
    private CameraEffectController effectController;
    /**
     * Asset paths of the filters in button order. Index 0 is NO_FILTER, added first and never
     * removed, so the modulo in onClick never divides by zero.
     */
    private final List<String> filters = new ArrayList<>();
    /**
     * Index into filters of the filter now applied; it starts at the no-op filter.
     */
    private int filterIndex = 0;
    private TextView flashButton;
    private TextView timerButton;
    private TextView countdownView;
    private CaptureDelayer captureDelayer;
    private CameraPhotoSaver photoSaver;
    private CameraConfig cameraConfig;
    /**
     * Index into FLASH_MODES, shown by showFlash; it starts at "off".
     */
    private int flashIndex = 0;
    /**
     * Set by the camera view through setMirror, and read when a front-camera photo arrives to pick
     * the mirror sign passed to the saver.
     */
    private boolean mirror = true;
    /**
     * True from a successful takePicture request until the saver reports the photo saved or
     * finished, or the picture fails; onCaptureClicked ignores taps while it is set.
     */
    private boolean saving = false;
    /**
     * Path of the last saved photo, for getLastPhotoPath; null until a photo is saved.
     */
    private String lastPhotoPath;
    private StickerMenu stickerMenu;
    private StickerMenuPresenter stickerPresenter;

    /**
     * Bound to the main looper, so messages sent to it from any thread are handled on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // What 4100 carries a string resource id in arg1, shown as a tip.
            if (msg.what == 4100) {
                Toast.makeText(CameraActivity.this, msg.arg1, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        cameraConfig = CameraConfig.getInstance(getApplicationContext());
        // The screen width, which the sticker menu sizes its cells by.
        AppConfig.getInstance().displayWidth = getResources().getDisplayMetrics().widthPixels;

        cameraView = new FaceCameraView(this);
        cameraView.setCameraControlListener(this);
        ((FrameLayout) findViewById(R.id.camera_container)).addView(cameraView,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Beauty is applied from the stored config before any tap, so the screen opens in the
        // state it was left in.
        effectController = new CameraEffectController(cameraView, true);
        if (cameraConfig.isBeautyEnabled()) {
            effectController.enableBeauty();
        } else {
            effectController.disableBeauty();
        }
        filters.add(NO_FILTER);
        // An IOException while listing leaves only NO_FILTER, so the filter button keeps showing
        // the none label.
        try {
            for (String name : getAssets().list("filters/default")) {
                // each filter is a folder; some asset managers list the files under it
                String filter = "filters/default/" + name.split("/")[0];
                // Skips duplicates: for example, "warm/a.png" and "warm/b.png" both give
                // "filters/default/warm", which is added once.
                if (!filters.contains(filter)) {
                    filters.add(filter);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        flashButton = findViewById(R.id.tv_camera_flash);
        timerButton = findViewById(R.id.tv_camera_timer);
        countdownView = findViewById(R.id.tv_camera_countdown);
        // One listener serves all eight buttons; onClick tells them apart by id.
        for (int id : new int[]{R.id.iv_camera_back, R.id.tv_camera_flash, R.id.tv_camera_timer,
                R.id.tv_camera_switch, R.id.iv_camera_capture, R.id.tv_camera_beauty, R.id.tv_camera_filter, R.id.tv_camera_sticker}) {
            findViewById(id).setOnClickListener(this);
        }
        captureDelayer = new CaptureDelayer(this);
        // Both callbacks clear saving. A saved photo is routed to the share screen with its path
        // and a from-activity value of 1.
        photoSaver = new CameraPhotoSaver(this, handler, cameraView) {
            @Override
            public void onPhotoSaved(String filePath) {
                saving = false;
                lastPhotoPath = filePath;
                Router.getInstance().build("share")
                        .putExtra(ShareConstant.KEY_SHARE_IMAGE_PATH, filePath)
                        .putExtra(ShareConstant.KEY_FROM_ACTIVITY, 1)
                        .exec(CameraActivity.this);
            }

            @Override
            public void onFinished() {
                // Clears saving for the saver's other ending, so capture taps work again.
                saving = false;
            }
        };
        stickerMenu = findViewById(R.id.sticker_menu);
        // The sticker manager is set up with the application context before the presenter that
        // serves the menu is created.
        com.melnetor.selfie.manager.StickerManager.getInstance().init(getApplicationContext());
        stickerPresenter = new StickerMenuPresenter(this, this);
        stickerPresenter.attachMenu();
        // Sets the three labels from the restored config and indices; showFlash also hides the
        // flash button when the view reports no flash.
        showTimer();
        showFlash();
        showEffects();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The view and presenter resume every time, but the camera starts only with permission.
        // Without it, API 23 and up ask for it and the camera starts from
        // onRequestPermissionsResult; lower levels make no request.
        cameraView.onResume();
        stickerPresenter.onResume();
        if (hasCameraPermission()) {
            cameraView.startCamera();
        } else if (Build.VERSION.SDK_INT >= 23) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        }
    }

    @Override
    protected void onPause() {
        // Cancelling first keeps a running countdown from taking a picture while the screen is
        // paused.
        captureDelayer.cancelCapture();
        // Closes the camera (the view names this notifyFrameStart).
        cameraView.notifyFrameStart();
        cameraView.onPause();
        stickerPresenter.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        stickerPresenter.onStop();
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        if (stickerMenu.getVisibility() == View.VISIBLE) {
            stickerMenu.hide();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        cameraView.stopEngine();
        // Drops pending tip messages, so none shows after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // Checks the permission again instead of reading grantResults; if it is still missing,
            // the screen shows a tip and closes.
            if (hasCameraPermission()) {
                cameraView.startCamera();
            } else {
                Toast.makeText(this, R.string.camera_permission_denied, Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    private boolean hasCameraPermission() {
        return checkCallingOrSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_camera_back) {
            finish();
        } else if (id == R.id.tv_camera_switch) {
            // Ignored while a switch is under way or a countdown runs.
            if (!cameraView.isSwitchingCamera() && !captureDelayer.isCapturing()) {
                // Switches to the other camera (the view names this syncSurfaceSize).
                cameraView.syncSurfaceSize();
            }
        } else if (id == R.id.tv_camera_flash) {
            // Wraps around: from "auto" at index 2, the next tap gives (2 + 1) % 3 = 0, which is
            // "off".
            flashIndex = (flashIndex + 1) % FLASH_MODES.length;
            cameraView.setFlashMode(FLASH_MODES[flashIndex]);
            showFlash();
        } else if (id == R.id.tv_camera_timer) {
            int current = cameraConfig.getDelayCaptureTimer();
            // A stored value not found in TIMER_STEPS falls back to 0. For example, 5 sits at
            // index 2, so next is 10; 10 sits at index 3 and wraps to (3 + 1) % 4 = 0.
            int next = TIMER_STEPS[0];
            for (int i = 0; i < TIMER_STEPS.length; i++) {
                if (TIMER_STEPS[i] == current) {
                    next = TIMER_STEPS[(i + 1) % TIMER_STEPS.length];
                }
            }
            // Stored in the config, which onCaptureClicked reads, so the button and the capture
            // path share one setting.
            cameraConfig.setDelayCaptureTimer(next);
            showTimer();
        } else if (id == R.id.iv_camera_capture) {
            onCaptureClicked();
        } else if (id == R.id.tv_camera_beauty) {
            // The config holds the beauty state; the button flips it, stores it and applies it at
            // once.
            boolean beauty = !cameraConfig.isBeautyEnabled();
            cameraConfig.setBeautyEnabled(beauty);
            if (beauty) {
                effectController.enableBeauty();
            } else {
                effectController.disableBeauty();
            }
            showEffects();
        } else if (id == R.id.tv_camera_filter) {
            // Cycles through filters and wraps back to NO_FILTER after the last one; with only
            // NO_FILTER the index stays 0.
            filterIndex = (filterIndex + 1) % filters.size();
            // A new Filter is built from the asset path on each tap, at Filter.DEF_STRENGTH.
            effectController.setFilter(new Filter(this, filters.get(filterIndex)), Filter.DEF_STRENGTH);
            showEffects();
        } else if (id == R.id.tv_camera_sticker) {
            stickerMenu.show();
        }
    }

    private void onCaptureClicked() {
        // A tap while a photo is being saved does nothing, so one shot can't overlap another.
        if (saving) {
            return;
        }
        // While capturing, the capture button cancels the countdown instead of starting another.
        if (captureDelayer.isCapturing()) {
            // A tap during the countdown stops it.
            captureDelayer.cancelCapture();
            return;
        }
        // The delay is read from config at tap time. 0 captures at once; anything higher starts
        // the countdown, which ends in onCaptureDone.
        int delay = cameraConfig.getDelayCaptureTimer();
        if (delay > 0) {
            captureDelayer.setRemaining(delay);
            captureDelayer.startCapture();
        } else {
            takePicture();
        }
    }

    private void takePicture() {
        // Read now, before the picture arrives, so the mirror choice matches the camera that took
        // the photo.
        final boolean front = cameraView.isFrontCamera();
        // takePicture returns false when the camera isn't ready, so saving stays false and the tap
        // has no effect.
        saving = cameraView.takePicture(new FaceCameraView.PictureListener() {
            @Override
            public void onPicture(byte[] jpeg, int orientation) {
                // Front-camera photos get -1 while mirror is set, and all others get 1; mirror is
                // read when the picture arrives.
                photoSaver.saveImage(jpeg, orientation, front && mirror ? -1 : 1, front);
            }

            @Override
            public void onPictureFailed() {
                // Clearing saving lets the user try again after a failed picture.
                saving = false;
                Toast.makeText(CameraActivity.this, R.string.save_failed_tips, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showFlash() {
        flashButton.setText(getString(R.string.camera_flash, FLASH_MODES[flashIndex]));
        // INVISIBLE, not GONE, keeps the button's space in the layout.
        flashButton.setVisibility(cameraView.isFlashAvailable() ? View.VISIBLE : View.INVISIBLE);
    }

    private void showEffects() {
        ((TextView) findViewById(R.id.tv_camera_beauty)).setText(getString(cameraConfig.isBeautyEnabled()
                ? R.string.camera_beauty_on : R.string.camera_beauty_off));
        // Shows the filter's last path segment, so "filters/default/warm" becomes "warm"; index 0
        // shows the none label instead.
        String filter = filters.get(filterIndex);
        ((TextView) findViewById(R.id.tv_camera_filter)).setText(getString(R.string.camera_filter,
                filterIndex == 0 ? getString(R.string.camera_filter_none) : filter.substring(filter.lastIndexOf('/') + 1)));
    }

    public CameraEffectController getEffectController() {
        return effectController;
    }

    // ---- the sticker menu's host ----

    @Override
    public StickerMenu getStickerMenu() {
        return stickerMenu;
    }

    @Override
    public CameraController getCameraController() {
        return this;
    }

    @Override
    public CameraEffectController getBeautyController() {
        return effectController;
    }

    /** The key is the picked sticker's unpacked folder; an empty key takes the sticker off. */
    @Override
    public void onStickerApplied(Sticker sticker, String key, boolean refresh, boolean dataReloaded) {
        // A null key is treated like an empty one.
        if (key == null || key.isEmpty()) {
            effectController.clearSticker();
        } else {
            effectController.setSticker(key);
        }
    }

    @Override
    public void onRangeChanged(int value, int i) {
        // Divides by 100, so a value of 50 gives 0.5.
        effectController.setIntensity(i / 100f);
    }

    @Override
    public void setRangeValue(int value) {
        effectController.setBeauty(0, value);
    }

    @Override
    public void setEffectsHidden(boolean hidden) {
        effectController.setEffectsHidden(hidden);
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        stickerMenu.refreshScenes();
    }

    private void showTimer() {
        // The label shows the stored delay in seconds.
        timerButton.setText(getString(R.string.camera_timer, cameraConfig.getDelayCaptureTimer()));
    }

    public String getLastPhotoPath() {
        return lastPhotoPath;
    }

    // ---- CaptureDelayer.CaptureCallback ----

    @Override
    public void onCaptureTick() {
        countdownView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCountdown(int remain) {
        countdownView.setText(String.valueOf(remain));
        // A remaining count of 0 hides the number instead of showing it.
        countdownView.setVisibility(remain > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCaptureDone() {
        // Clears the capturing flag before taking the picture, so the next capture tap starts
        // afresh instead of cancelling a finished countdown.
        captureDelayer.setCapturing(false);
        countdownView.setVisibility(View.GONE);
        takePicture();
    }

    @Override
    public void onCancelled() {
        countdownView.setVisibility(View.GONE);
    }

    @Override
    public boolean isAvailable() {
        // Reports false once the activity is finishing.
        return !isFinishing();
    }

    @Override
    public boolean isDisabled() {
        return false;
    }

    // ---- CameraListener: what the camera view reports ----

    @Override
    public void onPreviewReady() {
        // Refreshes the flash label and visibility once the preview is ready.
        showFlash();
    }

    @Override
    public void setViewPort(ViewPort viewPort) {
    }

    @Override
    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    @Override
    public void setMode(int mode) {
        showFlash();
    }

    @Override
    public boolean isFrontCamera() {
        return cameraView.isFrontCamera();
    }

    @Override
    public int getCameraState() {
        // Returns the camera state's enum ordinal, because the interface expects an int.
        return cameraView.getCameraState().ordinal();
    }

    @Override
    public boolean isRecording() {
        return false;
    }

    @Override
    public void applyFaceParam(ParamFace paramFace, boolean front, boolean horizontal) {
    }

    @Override
    public void setFlash(boolean isOpen) {
    }

    @Override
    public void onCaptureStart() {
    }

    @Override
    public void onCaptureEnd() {
    }

    @Override
    public void onRecordStop() {
    }

    @Override
    public void onPathList(String[] path, int dir) {
    }

    @Override
    public void onPathPair(String path1, String path2) {
    }

    @Override
    public void onTimestamp(long timestamp) {
    }

    @Override
    public void onPathChanged(String path) {
    }

    @Override
    public void onFrameData(byte[] frameData, int size, int format) {
    }

    @Override
    public void onTimedPath(String path, long duration) {
    }
}
