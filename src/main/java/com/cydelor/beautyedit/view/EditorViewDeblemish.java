/*
 * Lets the user remove blemishes by picking points on the photo and undoing them one at a time.
 * applyDeblemish receives a view-space point and radius, then starts a worker job behind a wait
 * dialog. Under areaLock, that job maps the circle onto the source bitmap, stores the mapped
 * center in featureInfo, and re-renders sourceBitmap through faceEngine. The undo listener takes
 * the same lock, drops the last stored area and re-renders, so an undo and a running job cannot
 * interleave. featureInfo is the shared state behind rendering, undo and hasPendingChanges. The
 * seekbar snaps to whole strength levels and swaps the magnifier's ring drawable.
 */
package com.cydelor.beautyedit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.cydelor.advanceditor.editbase.EditManager;
import com.cydelor.advanceditor.editbase.analytics.EditEventTracker;
import com.cydelor.advanceditor.editbase.util.WaitingTaskUtil;
import com.cydelor.advanceditor.editbase.util.ToastUtils;
import com.cydelor.beautyedit.R;
import com.cydelor.beautyedit.bean.FeatureInfo;
import com.cydelor.beautyedit.ui.MagnifierView;
import com.cydelor.mediabridgelib.util.CommonUtil;

import java.util.HashMap;

public class EditorViewDeblemish extends BeautyEditorViewBase implements SeekBar.OnSeekBarChangeListener, MagnifierView.SelectPointEndListener {

    /**
     * Taken from the engine's edit bitmap; while it is null, both applying and undoing return
     * without doing anything.
     */
    private Bitmap sourceBitmap = null;

    /**
     * feature info
     */
    private FeatureInfo featureInfo = null;

    /**
     * coordinates of brushed area
     */
    private float[] areaCoords = new float[4];

    /**
     * lock of fields when apply brushes
     */
    private Object areaLock = new Object();

    /**
     * magnifier for select point
     */
    private MagnifierView magnifier;

    /**
     * strength seekbar
     */
    private SeekBar strengthBar;

    private ImageView undoButton;

    View.OnClickListener undoClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Shares areaLock with the worker job in applyDeblemish, so removing an area cannot
            // overlap an area being added.
            synchronized (areaLock) {

                if (sourceBitmap == null) {
                    return;
                }

                // Re-applies the remaining areas to sourceBitmap, so the display shows every
                // stored area except the last one.
                if (featureInfo.GetDeblemishNum() != 0) {
                    featureInfo.RemoveLastblemishArea();
                    faceEngine.applyFeature(featureInfo);
                    faceEngine.applyBitmap(sourceBitmap);
                    displayView.invalidate();
                }

                // Checked again after the removal, so undoing the final area disables the button.
                if (featureInfo.GetDeblemishNum() == 0) {
                    undoButton.setEnabled(false);
                }
            }
        }
    };

    /**
     * Arguments constructor which called when created from xml
     *
     * @param context : context
     * @param attrs   : attribute set
     */
    public EditorViewDeblemish(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setupViews(context);
    }

    /**
     * Arguments constructor which called when created by code
     *
     * @param context : {@code Context}
     * @param fs      : edit manager
     */
    public EditorViewDeblemish(final Context context, final EditManager fs) {
        // Mode 98 is the same mode the factory maps to this view.
        super(context, fs, 98);
        setupViews(context);
    }

    /**
     * setup all views and their listeners
     */
    void setupViews(final Context context) {
        setTitle(R.string.adedit_edt_lbl_deblemish);
        // The panel is inflated before the undo button and seekbar are looked up, because
        // findViewById cannot find views that are not yet inflated.
        inflate(getContext(), R.layout.adedit_editor_panel_deblemish_bottom, bottomPanel);
        adjustPanelHeights();
        undoButton = findViewById(R.id.editor_deblemish_undobn);
        undoButton.setEnabled(false);
        undoButton.setOnClickListener(undoClickListener);

        // The magnifier draws over displayView and is registered with the engine; this view
        // listens for its select-point callbacks.
        magnifier = new MagnifierView(context);
        magnifier.setDisplayView(displayView);
        magnifier.setCircleResource(
                BitmapFactory.decodeResource(getResources(), R.drawable.adedit_ring_3));
        displayView.setDrawingCacheEnabled(true);

        faceEngine.setMagnifier(magnifier);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
        addView(magnifier, params);
        magnifier.setSelectPointEndListener(this);

        strengthBar = findViewById(R.id.editor_deblemish_seekbar);
        if (CommonUtil.isRtlLayout()) {
            strengthBar.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        strengthBar.setOnSeekBarChangeListener(this);
        // Progress 50 gives strengthLevel 2 through onProgressChanged.
        strengthBar.setProgress(50);

        // Wires the cancel and confirm buttons from the base class now that the panels exist.
        onPrepare();
        // The help overlay is added only when consumeFlag returns true.
        if (editorSession.consumeFlag("deblemish_help")) {
            CommonHelpView helpView = new CommonHelpView(editorSession.context);
            RelativeLayout.LayoutParams params2 =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT);
            overlayPanel.addView(helpView, params2);
            overlayPanel.setVisibility(View.VISIBLE);
            overlayPanel.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Any touch removes the help and hides the overlay; returning true consumes
                    // the touch so it does not reach the views below.
                    overlayPanel.removeAllViews();
                    overlayPanel.setVisibility(View.GONE);
                    return true;
                }
            });
        }

        // Created after onPrepare, but before any undo, apply or hasPendingChanges call can read
        // it.
        featureInfo = new FeatureInfo(1);

        // When an image is already loaded, the bitmap is grabbed now; otherwise initViews fills it
        // in later.
        if (hasLoadedImage()) {
            sourceBitmap = faceEngine.getEditBitmap().getBitmap();
        }

        if (isFaceReady()) {
            bindViews();
        }
    }

    /**
     * Refreshes sourceBitmap from the engine, so later edits use the engine's current edit bitmap.
     */
    private void bindViews() {
        sourceBitmap = faceEngine.getEditBitmap().getBitmap();

    }

    /**
     * Called by the base refreshDisplay once an image is loaded and the engine is ready; it also
     * reveals the bottom panel.
     */
    @Override
    protected void initViews() {
        bindViews();
        bottomPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Pending exactly while featureInfo holds at least one area.
     */
    @Override
    public boolean hasPendingChanges() {
        return featureInfo.GetDeblemishNum() != 0;
    }

    @Override
    public void applyDeblemish(final float x, final float y, final int radius) {
        if (sourceBitmap == null) {
            return;
        }
        // The job runs off the UI thread, so the UI updates below go through runOnUiThread and
        // postInvalidate.
        workThread = WaitingTaskUtil.runWithWaitDialog(faceEngine.getSession().getActivity(), null,
                getResources().getString(R.string.adedit_edt_dlg_wait),
                new WaitingTaskUtil.Job() {
                    @Override
                    public void doJob() {
                        synchronized (areaLock) {
                            // calculate coordinates of the deblemish
                            areaCoords[0] = x - radius;
                            areaCoords[1] = y - radius;
                            areaCoords[2] = x + radius;
                            areaCoords[3] = y + radius;

                            // map the view coordinates back onto the source bitmap
                            Matrix drawMatrix = new Matrix(faceEngine.getMatrix());
                            // The view-to-bitmap mapping is the engine matrix followed by the
                            // display scale, so inverting the combined matrix maps view points
                            // back. For example, with a combined scale of 2, x=100, y=200 and
                            // radius 10 become (45,95)-(55,105).
                            drawMatrix.postConcat(displayView.getScaleMatrix());
                            Matrix invMathrix = new Matrix();
                            drawMatrix.invert(invMathrix);
                            invMathrix.mapPoints(areaCoords);

                            // Continuing the example, the center is (50,100) and nr is 5, the
                            // radius in bitmap pixels, which is stored as the intensity.
                            int centerX = (int) ((areaCoords[0] + areaCoords[2]) / 2);
                            int centerY = (int) ((areaCoords[1] + areaCoords[3]) / 2);
                            int nr = (int) Math.abs((areaCoords[2] - areaCoords[0]) / 2);
                            featureInfo.setIntensity(nr);
                            // A circle reaching past any bitmap edge is rejected with a toast, and
                            // nothing is stored.
                            if (areaCoords[0] < 0 || areaCoords[1] < 0
                                    || areaCoords[2] > sourceBitmap.getWidth() - 1
                                    || areaCoords[3] > sourceBitmap.getHeight() - 1) {

                                faceEngine.getSession().getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showToastRes(faceEngine.getSession().getActivity(), R.string.adedit_deblemish_info1);
                                    }
                                });
                                return;
                            }

                            // When setArea returns false, a different toast is shown and nothing
                            // is re-rendered.
                            if (!featureInfo.setArea(centerX, centerY)) {
                                faceEngine.getSession().getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showToastRes(faceEngine.getSession().getActivity(), R.string.adedit_deblemish_info2);
                                    }
                                });
                                return;
                            }

                            faceEngine.applyFeature(featureInfo);
                            faceEngine.applyBitmap(sourceBitmap);
                            // postInvalidate is used because this runs on the worker thread.
                            displayView.postInvalidate();
                        }
                    }
                });
        undoButton.setEnabled(true);
    }

    /**
     * Strength level derived from the seekbar; 2 matches the initial progress of 50.
     */
    int strengthLevel = 2;

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Rounds progress/25 to the nearest whole number, so 60 gives 2 and 63 gives 3; progress
        // from 0 to 100 gives levels 0 to 4.
        strengthLevel = (int) (progress * 4 / 100.f + 0.5f);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Snaps the thumb to the level's position, for example level 3 becomes progress 75.
        seekBar.setProgress(strengthLevel * 25);
        // The ring drawable is chosen by adding strengthLevel to the adedit_ring_1 resource id.
        magnifier.setCircleResource(BitmapFactory.decodeResource(getResources(),
                R.drawable.adedit_ring_1 + strengthLevel));
    }

    @Override
    public void onSelectPointMoved(float x, float y, int delta) {
    }

    @Override
    public void onStart() {
        super.onStart();
        HashMap<String, String> arg = new HashMap<>();
        // Reports the strength bar's progress at the time of the event.
        arg.put("strength", String.valueOf(strengthBar.getProgress()));
        EditEventTracker.reportEventWithParams(context, "btnDotsFixSave", arg);
    }

    @Override
    public boolean onBackPressed() {
        EditEventTracker.reportEvent(context, "btnDotsFixCancel");
        return super.onBackPressed();
    }
}
