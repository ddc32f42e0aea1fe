package com.cydelor.beautyedit.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.cydelor.advanceditor.editbase.EditManager;
import com.cydelor.advanceditor.editbase.engine.EditEngine;
import com.cydelor.advanceditor.editbase.view.EditorViewBase;
import com.cydelor.beautyedit.BeautyEngine;
import com.cydelor.beautyedit.R;
import com.cydelor.beautyedit.ui.FacePointDisplayView;

/**
 * base of all beauty edit view
 */
public class BeautyEditorViewBase extends EditorViewBase {

    /**
     * its displayView as an instance of FacePointDisplayView
     */
    protected FacePointDisplayView facePointView = null;

    /**
     * its engine as an instance of BeautyEngine
     */
    protected BeautyEngine faceEngine = null;

    /**
     * Arguments constructor which called when created from xml
     *
     * @param context : context
     * @param attrs   : attribute set
     */
    public BeautyEditorViewBase(final Context context, final AttributeSet attrs) {
        // The base constructor sets engine and displayView, so bindViews can only run after super
        // has returned.
        super(context, attrs);
        bindViews();
    }

    /**
     * Arguments constructor which called when created by code
     *
     * @param context       : {@code Context}
     * @param editorSession : edit manager
     * @param editMode      : mode of edit
     */
    public BeautyEditorViewBase(final Context context, final EditManager editorSession, final int editMode) {
        super(context, editorSession, editMode);
        bindViews();
    }

    @Override
    protected void inflateLayout() {
        inflate(getContext(), R.layout.adedit_editor_view_base_beauty, this);
    }

    @Override
    protected EditEngine createEngine(EditManager fs) {
        return new BeautyEngine(fs);
    }

    /**
     * bind the engine and the display view as their beauty types
     */
    private void bindViews() {
        // The casts hold because createEngine always returns a BeautyEngine; the layout must
        // supply a FacePointDisplayView as the display view or this throws ClassCastException.
        faceEngine = (BeautyEngine) engine;
        facePointView = (FacePointDisplayView) displayView;
    }

    /**
     * initialize all buttons and others in top bar and bottom bar
     */
    @Override
    protected void onPrepare() {
        findViewById(R.id.editor_button_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel drops pending changes and then reloads, so the view shows the image as it
                // was before this edit.
                handleCancel(-1);
                onLoad();
            }
        });
        // Ripple drawables exist only from API 21, so older devices keep the default background.
        if (Build.VERSION.SDK_INT >= 21)
            findViewById(R.id.editor_button_cancel).setBackgroundResource(R.drawable.adedit_ripple_round_faceditor_bg);
        findViewById(R.id.editor_button_confirm).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        if (Build.VERSION.SDK_INT >= 21)
            findViewById(R.id.editor_button_confirm).setBackgroundResource(R.drawable.adedit_ripple_round_faceditor_bg);
    }

    @Override
    public void refreshDisplay() {
        super.refreshDisplay();
        // The bar text is shown only once a face is ready, and child views are set up only at that
        // point.
        setBarTextVisible(isFaceReady());
        if (isFaceReady()) {
            initViews();
        }
    }

    /**
     * if all requires are ready, like faces, display view
     */
    protected boolean isFaceReady() {
        // Without a loaded image the engine is not asked, so a null result of getEditBitmap is
        // never reached here.
        if (!hasLoadedImage()) return false;
        return faceEngine.isReady();
    }

    /**
     * initialize views and add required listener, should be override in child
     * invoked when all prepared
     */
    protected void initViews() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The engine is released once and the field cleared, so a second onDestroy does nothing
        // and later uses of faceEngine will see null.
        if (faceEngine != null) {
            faceEngine.onDetach();
            faceEngine = null;
        }
    }
}
