/*
 * Exercises the pre-editor end to end under Robolectric. The first test goes from the home
 * screen's gallery button through the gallery grid into the pre-editor, on to the photo editor and
 * its save to the share screen, and then hands the pre-editor's own save back to the gallery.
 * Other tests route a filter from a subscription pack through the subscribe page before the
 * editor, and check that an unreadable picture finishes the screen cancelled. setUp grants storage
 * permissions, resets purchases to unpaid and installs the media store rule before each test.
 */
package com.melnetor.selfie.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.Purchase;
import com.cydelor.share.ui.activity.ShareActivity;
import com.melnetor.base.ResourceStore;
import com.melnetor.gallery.GalleryActivity;
import com.melnetor.gallery.MediaStoreRule;
import com.melnetor.main.MainActivity;
import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.R;
import com.melnetor.selfie.editor.advance.AdvanceEditorActivity;
import com.melnetor.selfie.subscribe.SubscribeActivity;
import com.melnetor.selfie.subscribe.SubscribeActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PreEditorActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Each test starts unpaid, so a purchase left by another test cannot skip the subscribe
        // page.
        SubscribeActivityTest.unpaid();
        MediaStoreRule.install();
    }

    private PreEditorActivity open(Intent intent) {
        PreEditorActivity activity = Robolectric.buildActivity(PreEditorActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The screen of the given class the activity started for a result, past its ads. */
    private static Intent started(Activity activity, Class<?> screen) {
        // Drains the queue of pending starts, discarding those for other screens, such as ad
        // pages, and returns the first match. It returns null once the queue is empty, and starts
        // queued after the match stay for later calls.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            if (next.intent.getComponent() != null && screen.getName().equals(next.intent.getComponent().getClassName())) {
                return next.intent;
            }
        }
        return null;
    }

    @Test
    public void fromTheLauncherTheGalleryPhotoGoesToThePhotoEditorAndItsSaveToShare() throws Exception {
        String photo = MediaStoreRule.addPhoto(app, "Camera", 7, 100);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(sweet.selfie.lite.R.id.rl_gallery).performClick();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class,
                shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        RecyclerView grid = (RecyclerView) gallery.photoFragment.getView();
        View first = null;
        // The grid fills in later, so this polls up to 1250 × 20 ms, about 25 seconds. Each pass
        // forces a 1080×1920 measure and layout so the recycler view creates its children, and the
        // loop stops once the first cell's image has a click listener.
        for (int i = 0; i < 1250 && (first == null || !first.hasOnClickListeners()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 1080, 1920);
            first = grid.getChildCount() == 0 ? null : grid.getChildAt(0).findViewById(sweet.selfie.lite.R.id.iv_image_0);
        }
        // If the loop timed out, first may still be null or have no listener, and the test fails
        // here.
        first.performClick();
        Intent preEditorIntent = started(gallery, PreEditorActivity.class);
        PreEditorActivity activity = open(preEditorIntent);

        // the edit entry: the photo editor on the picture
        activity.findViewById(R.id.pre_editor_layout).performClick();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdvanceEditorActivity.class.getName(), editor.getComponent().getClassName());
        try (InputStream in = app.getContentResolver().openInputStream(editor.getData())) {
            // The editor is handed a Uri that the content resolver can open, and the image behind
            // it decodes at 8 pixels wide.
            assertEquals(8, BitmapFactory.decodeStream(in).getWidth());
        }
        // its save writes the edited picture over the photo and opens the share screen with it
        AdvanceEditorActivity editorScreen = Robolectric.buildActivity(AdvanceEditorActivity.class, editor).setup().get();
        // Waits up to about 25 seconds for the engine to load its bitmap, then advances the main
        // looper by a second so pending UI work runs.
        for (int i = 0; i < 1250 && editorScreen.editorView.getEngine().getEditBitmap() == null; i++) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // Painting the whole edit bitmap blue makes the saved result distinct from the original
        // photo, which is checked on a pixel of the written file.
        editorScreen.editorView.getEngine().getEditBitmap().getBitmap().eraseColor(Color.BLUE);
        editorScreen.findViewById(com.cydelor.advanceeditor.R.id.editor_button_save).performClick();
        Intent editorShare = null;
        // Each round advances looper time by 100 ms and sleeps 10 ms, for up to 2500 rounds. The
        // match uses the share screen in this app's package, not the one the gallery starts later.
        for (int i = 0; i < 2500 && editorShare == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
            editorShare = started(editorScreen, com.melnetor.share.ShareActivity.class);
        }
        // Canonical paths make the two paths compare equal when they name the same file through
        // different spellings.
        assertEquals(new File(photo).getCanonicalPath(), new File(editorShare.getStringExtra("shareImagePath")).getCanonicalPath());
        int pixel = BitmapFactory.decodeFile(photo).getPixel(4, 4);
        // Reads a pixel near the top-left corner of the overwritten photo; the colour check uses
        // margins rather than exact values.
        assertTrue(Color.blue(pixel) > 200 && Color.red(pixel) < 50);

        // the save: the picture written to the store and handed back, which the gallery shares
        activity.findViewById(R.id.iv_pre_editor_bottom_camery).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertTrue(new File(result.getStringExtra("shareImagePath")).length() > 0);
        // The gallery's result callback is driven by hand with the pre-editor's result, since
        // nothing here links the two activities.
        shadowOf(gallery).receiveResult(preEditorIntent, Activity.RESULT_OK, result);
        Intent share = started(gallery, ShareActivity.class);
        assertEquals(result.getStringExtra("shareImagePath"), share.getStringExtra("shareImagePath"));
        // Sharing the saved picture leaves the original photo file in place.
        assertTrue(new File(photo).exists());
    }

    @Test
    public void aFilterThatNeedsASubscriptionAsksForOneBeforeTheEditor() throws Exception {
        String photo = MediaStoreRule.addPhoto(app, "Camera", 7, 100);
        // the shop recorded the filter's pack as a subscription pack (shop type 3)
        File filter = new File(app.getFilesDir(), "filters/vip_pack/glow");
        filter.mkdirs();
        // Registers the filter's parent folder, the pack folder, under shop type 3; the 4 is
        // passed as it stands.
        ResourceStore.addResource(3, 4, filter.getParent());
        PreEditorActivity activity = open(new Intent(app, PreEditorActivity.class)
                .setData(Uri.fromFile(new File(photo))).putExtra("filter_name", filter.getPath()));

        activity.findViewById(R.id.pre_editor_layout).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(SubscribeActivity.class.getName(), page.getComponent().getClassName());
        // No second start: while unpaid, the editor stays closed after the subscribe page opens.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // closed unpaid: no editor
        Robolectric.buildActivity(SubscribeActivity.class, page).setup().get()
                .findViewById(R.id.tv_subscribe_close).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // bought (the store owns the subscription): the page closes and the editor opens
        SubscribeActivityTest.store().add(new Purchase("{\"productId\":\"vip_month\",\"purchaseToken\":\"p\",\"purchaseState\":0}", ""));
        try {
            activity.findViewById(R.id.pre_editor_layout).performClick();
            // Only setup is run, with no click, so building the page while a purchase is owned is
            // enough for the editor to follow.
            Robolectric.buildActivity(SubscribeActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
            shadowOf(Looper.getMainLooper()).idle();
            Intent editor = shadowOf(activity).getNextStartedActivity();
            assertEquals(AdvanceEditorActivity.class.getName(), editor.getComponent().getClassName());
        } finally {
            // Cleared in finally, so the purchase and the ad setting do not carry into other tests
            // even when an assert fails.
            SubscribeActivityTest.store().clear();
            AppConfig.getInstance().setVipAds(false);
        }
    }

    @Test
    public void aPictureThatCantBeReadClosesWithNoResult() {
        PreEditorActivity activity = open(new Intent(app, PreEditorActivity.class)
                .setData(Uri.fromFile(new File("/nowhere/IMG_1.jpg"))));
        // The missing file makes the screen finish during creation, leaving a cancelled result
        // code.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
