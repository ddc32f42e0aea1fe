package com.melnetor.selfie.editor.advance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.cydelor.advanceeditor.R;
import com.cydelor.advanceeditor.view.EditorViewMain;
import com.cydelor.beautyedit.view.EditorViewFaceWhiten;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BeautyPanelTest {

    @Test
    public void aBeautyPanelOpensFromTheMenuAndItsConfirmIsKept() throws Exception {
        AdvanceEditorActivity activity = AdvanceEditorActivityTest.open(AdvanceEditorActivityTest.photo("beauty.png", Color.rgb(220, 170, 140)));
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        activity.findViewById(R.id.editor_button_facewhiten).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertTrue(activity.editorView instanceof EditorViewFaceWhiten);

        activity.findViewById(R.id.editor_button_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertTrue(activity.editorView instanceof EditorViewMain);
    }
}
