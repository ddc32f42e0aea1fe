/*
 * Base view for photo edit modes. It supplies a PhotoEditEngine to the superclass through
 * createEngine, keeps the inherited engine cast to that type in editor, and wires the shared
 * cancel, confirm and show-original controls. Subclasses hook onReady, which runs after every
 * refreshDisplay. onDestroy detaches the engine and clears editor, after which setOriginal does
 * nothing.
 */
package com.cydelor.advanceditor.photoedit.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.cydelor.advanceditor.editbase.EditManager;
import com.cydelor.advanceditor.editbase.engine.EditEngine;
import com.cydelor.advanceditor.editbase.view.EditorViewBase;
import com.cydelor.advanceditor.photoedit.PhotoEditEngine;
import com.cydelor.advanceditor.photoedit.R;
import com.cydelor.common.utils.ClickUtils;

public class PhotoEditorViewBase extends EditorViewBase {
    protected PhotoEditEngine editor;

    public PhotoEditorViewBase(Context context, EditManager manager, int mode) {
        super(context, manager, mode);
        // The cast assumes the inherited engine came from createEngine below. The attribute-based
        // constructor never sets editor, so views built that way keep a null editor and
        // setOriginal returns early for them.
        editor = (PhotoEditEngine) engine;

        init();
    }

    public PhotoEditorViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    @Override
    protected EditEngine createEngine(EditManager manager) {
        return new PhotoEditEngine(context, manager);
    }

    @Override
    protected void inflateLayout() {
        inflate(getContext(), R.layout.adedit_photo_edit_view_base, this);
    }

    @Override
    protected void onPrepare() {
        // Cancel passes -1 to handleCancel and then calls onLoad, so the view reloads only after
        // the cancel has been handled.
        findViewById(R.id.editor_button_cancel).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                handleCancel(-1);
                onLoad();
            }
        });
        // Ripple drawables need API 21, so older devices keep the layout's default background; the
        // same holds for the confirm button below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.editor_button_cancel).setBackgroundResource(R.drawable.adedit_ripple_round_faceditor_bg);
        }
        findViewById(R.id.editor_button_confirm).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps that ClickUtils.isFastDoubleClick flags are ignored, keeping confirm from
                // running again on a rapid second tap.
                if (!ClickUtils.isFastDoubleClick()) {
                    confirm();
                }
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.editor_button_confirm).setBackgroundResource(R.drawable.adedit_ripple_round_faceditor_bg);
        }
    }

    @Override
    public void refreshDisplay() {
        super.refreshDisplay();

        // onReady runs after the superclass refresh, so subclasses that override it see the
        // updated display.
        onReady();
    }

    protected void onReady() {
    }

    @Override
    protected void setOriginal(boolean original) {
        if (editor == null) {
            return;
        }

        // In original mode the pressed button and the label show, and the overlay panel is hidden
        // with INVISIBLE, keeping its space in the layout; when off, the label is removed with
        // GONE. The engine is then switched to the same preview state and the display redrawn.
        originalButton.setVisibility(View.VISIBLE);
        if (original) {
            originalButton.setBackgroundResource(R.drawable.adedit_but_original_pressed);
            originalLabel.setVisibility(View.VISIBLE);
            overlayPanel.setVisibility(View.INVISIBLE);
        } else {
            originalButton.setBackgroundResource(R.drawable.adedit_but_original_normal);
            originalLabel.setVisibility(View.GONE);
            overlayPanel.setVisibility(View.VISIBLE);
        }

        editor.setPreviewMode(original);
        displayView.invalidate();
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Nulling editor after detaching makes later setOriginal calls return early instead of
        // reaching a detached engine.
        if (editor != null) {
            editor.onDetach();
            editor = null;
        }
    }

    private void init() {
    }
}
