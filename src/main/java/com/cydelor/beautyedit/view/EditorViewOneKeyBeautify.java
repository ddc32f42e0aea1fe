/*
 * Offers five beauty levels as buttons and applies the chosen one as a style to the session's edit
 * bitmap. setLevel marks the buttons and looks for a cached bitmap for that level. On a miss, it
 * runs applyLevel inside a wait dialog job. applyLevel maps the button index to a style value,
 * applies it and posts the icon and analytics updates. A busy flag makes setLevel ignore requests
 * while one is in progress. The chosen level index is kept as text and saved on the session in
 * confirm.
 */
package com.cydelor.beautyedit.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.cydelor.advanceditor.editbase.BitmapDiskCache;
import com.cydelor.advanceditor.editbase.EditManager;
import com.cydelor.advanceditor.editbase.analytics.EditEventTracker;
import com.cydelor.advanceditor.editbase.util.LogUtil;
import com.cydelor.advanceditor.editbase.util.WaitingTaskUtil;
import com.cydelor.beautyedit.R;
import com.cydelor.beautyedit.bean.StyleInfo;
import com.cydelor.mediabridgelib.util.CommonUtil;

import java.util.HashMap;

public class EditorViewOneKeyBeautify extends BeautyEditorViewBase implements View.OnClickListener {

    /**
     * Buttons indexed 0 to 4, in the same order as both icon arrays.
     */
    private ImageView[] levelViews = new ImageView[5];

    /**
     * Icon set back on a button when another level is chosen.
     */
    private int[] levelSelectedIcons = {
            R.drawable.adedit_onkey_level_1_select, R.drawable.adedit_onkey_level_2_select,
            R.drawable.adedit_onkey_level_3_select, R.drawable.adedit_onkey_level_4_select,
            R.drawable.adedit_onkey_level_5_select
    };

    /**
     * Icon shown on the button of the chosen level.
     */
    private int[] levelPressedIcons = {
            R.drawable.adedit_beautify_level_1_pressed,
            R.drawable.adedit_beautify_level_2_pressed,
            R.drawable.adedit_beautify_level_3_pressed,
            R.drawable.adedit_beautify_level_4_pressed,
            R.drawable.adedit_beautify_level_5_pressed
    };


    /**
     * Index of the chosen button, or -1 before any choice.
     */
    private int selectedLevel = -1;

    /**
     * Per-level bitmap cache, keyed by the level index.
     */
    private BitmapDiskCache beautifyProcessor = null;

    /**
     * Starts true, so hasPendingChanges reports a change even before any click.
     */
    private boolean hasSelection = true;

    /**
     * Set when a level request starts; cleared when a cached bitmap is shown or applyLevel
     * finishes an apply.
     */
    private boolean busy = false;
    /**
     * Chosen level index as text, set in applyLevel's posted runnable.
     */
    private String strengthText = "2";

    public EditorViewOneKeyBeautify(Context context, AttributeSet attrs) {
        super(context, attrs);
        bindViews();
    }

    public EditorViewOneKeyBeautify(Context context, EditManager e) {
        super(context, e, 24);
        bindViews();
    }

    private void bindViews() {
        inflate(getContext(), R.layout.adedit_editor_one_key_beautify, bottomPanel);
        adjustPanelHeights();

        if(CommonUtil.isRtlLayout()){
            findViewById(R.id.level_item_ll).setLayoutDirection(LAYOUT_DIRECTION_RTL);
        }

        onPrepare();

        levelViews[0] = findViewById(R.id.editor_onekey_level_1);
        levelViews[0].setOnClickListener(this);
        levelViews[1] = findViewById(R.id.editor_onekey_level_2);
        levelViews[1].setOnClickListener(this);
        levelViews[2] = findViewById(R.id.editor_onekey_level_3);
        levelViews[2].setOnClickListener(this);
        levelViews[3] = findViewById(R.id.editor_onekey_level_4);
        levelViews[3].setOnClickListener(this);
        levelViews[4] = findViewById(R.id.editor_onekey_level_5);
        levelViews[4].setOnClickListener(this);

        // Cleared right away, so this panel starts with no cached level bitmaps.
        beautifyProcessor = new BitmapDiskCache(editorSession.context, "EditorViewOneKeyBeautify");
        beautifyProcessor.clear();

        if (isFaceReady()) {
            // Index 2 is the third button, which applyLevel maps to style value 3.
            setLevel(2);
        }
    }

    @Override
    protected void initViews() {
        setLevel(2);
        bottomPanel.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        int level = -1;

        int vid = v.getId();
        if (vid == R.id.editor_onekey_level_1) {
            level = 0;
        } else if (vid == R.id.editor_onekey_level_2) {
            level = 1;
        } else if (vid == R.id.editor_onekey_level_3) {
            level = 2;
        } else if (vid == R.id.editor_onekey_level_4) {
            level = 3;
        } else if (vid == R.id.editor_onekey_level_5) {
            level = 4;
        }

       // Any of the five buttons counts as a selection, even when it is already the chosen level.
       if (level > -1) {
            if (level != selectedLevel) {
                setLevel(level);
            }

            hasSelection = true;
        }
    }

    public void setLevel(final int level) {
        // A request that arrives while busy is dropped, not queued.
        if (busy) {
            return;
        }

        busy = true;
        if (selectedLevel == level){
            return;
        }
        // The old button gets its levelSelectedIcons drawable back before the new one gets its
        // pressed icon.
        if (selectedLevel != -1) {
            levelViews[selectedLevel].setImageResource(levelSelectedIcons[selectedLevel]);
        }

        levelViews[level].setImageResource(levelPressedIcons[level]);
        selectedLevel = level;

        // A hit skips the engine and the wait dialog.
        Bitmap bitmap = beautifyProcessor.get(level);//取缓存

        if (bitmap == null) {
            // The session's activity is preferred; the view's context is used only if it is an
            // Activity.
            Activity activity = faceEngine.getSession().getActivity();
            if(activity == null && (context instanceof Activity)){
                activity = (Activity)context;
            }
            if (activity != null) {
                // The job catches NullPointerException from applyLevel, so such a failure only
                // prints a stack trace.
                workThread = WaitingTaskUtil.runWithWaitDialog(activity, null, getResources().getString(R.string.adedit_edt_dlg_wait), new WaitingTaskUtil.Job() {

                    @Override
                    public void doJob() {
                        try {
                            applyLevel(level, false);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                LogUtil.logError("EditorViewOneKeyBeautify", "doMakeup error !,The Host Activity is not found ! Try catch a activity reference in the class EditorManager.");
            }
        } else {
            // A cached bitmap is handed to the engine and then recycled here.
            faceEngine.setEditorBitmap(bitmap);
            bitmap.recycle();
            displayView.invalidate();
            busy = false;
        }
    }

    public void applyLevel(final int level, boolean shouldReload) {
        busy = true;
        // Turns the 0-based index into the 1-based style value. For example, the fourth button
        // (index 3) gives 4, and anything outside 0 to 4 gives -1.
        int level2;
        switch (level) {
            case 0:
                level2 = 1;
                break;
            case 1:
                level2 = 2;
                break;
            case 2:
                level2 = 3;
                break;
            case 3:
                level2 = 4;
                break;
            case 4:
                level2 = 5;
                break;
            default:
                level2 = -1;
        }

        Bitmap bitmap = faceEngine.getEditBitmap().getBitmap();

        // Only a present, unrecycled bitmap is styled. Otherwise the method returns without any
        // changes.
        if (bitmap != null && !bitmap.isRecycled()) {
            StyleInfo feature = new StyleInfo(level2, shouldReload);
            faceEngine.applyStyle(feature);
            faceEngine.applyBitmap(bitmap);
            faceEngine.setEditorBitmap(bitmap);
            if (bitmap.isRecycled()) {
                return;
            }
            // postInvalidate and post deliver the redraw and the icon change to the UI thread,
            // even when applyLevel runs inside the wait job.
            this.displayView.postInvalidate();//更新UI
            post(new Runnable() {
                @Override
                public void run() {
                    levelViews[level].setImageResource(levelPressedIcons[level]);

                    HashMap<String, String> map = new HashMap<>();
                    // For the fourth button this reports and stores "3", the index rather than the
                    // style value.
                    strengthText = ""+level;
                    map.put("BeautyStrength", strengthText);
                    EditEventTracker.reportEventWithParams(context, "edit_Makeup_click", map);
                }
            });
            // Frees setLevel for the next request and records the applied level.
            busy = false;
            this.selectedLevel = level;
        }
    }


    @Override
    public boolean hasPendingChanges() {
        return hasSelection;
    }

    @Override
    protected void confirm() {
        super.confirm();
        //保存参数
        faceEngine.getSession().oneKeyLevel = strengthText;
    }
}
