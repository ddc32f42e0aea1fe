package com.melnetor.selfie.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.melnetor.gallery.MediaStoreRule;
import com.melnetor.selfie.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PreEditorActivityTest {

    private static PreEditorActivity open(Uri picture) {
        Application app = RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(PreEditorActivity.class,
                new Intent(app, PreEditorActivity.class).setData(picture)).setup().get();
    }

    @Test
    public void savesThePictureIntoTheStoreAndHandsItBack() throws Exception {
        MediaStoreRule.install();
        String photo = MediaStoreRule.addPhoto(RuntimeEnvironment.getApplication(), "Camera", 7, 100);
        PreEditorActivity activity = open(Uri.fromFile(new File(photo)));

        activity.findViewById(R.id.iv_pre_editor_bottom_camery).performClick();
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        String saved = shadow.getResultIntent().getStringExtra("shareImagePath");
        assertTrue(new File(saved).length() > 0);
        assertNotNull(shadow.getResultIntent().getData());
    }

    @Test
    public void aPictureThatCantBeReadClosesWithNoResult() {
        PreEditorActivity activity = open(Uri.fromFile(new File("/nowhere/IMG_1.jpg")));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
