/*
 * Walks the beauty panels through the main view's menu. openFromMenu hands the main view a click
 * carrying a menu id, and each panel is changed, then confirmed or cancelled. leave then checks
 * that the main menu is back. The history index, read before the walk and compared after it, shows
 * whether confirmed panels recorded steps. The makeup tests reuse AdvanceEditorActivityTest.open
 * and PhotoPanelTest's layOut and leave helpers. The last one answers the shop with receiveResult,
 * using a pack copied from the bundled assets.
 */
package com.melnetor.selfie.editor.advance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.advanceditor.editbase.shop.mvp.model.ShopResourcePaths;
import com.cydelor.advanceeditor.R;
import com.cydelor.advanceeditor.view.EditorViewMain;
import com.cydelor.beautyedit.view.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BeautyPanelTest {

    /** Opens the panel of a menu item through the main view's click handler. */
    static void openFromMenu(AdvanceEditorActivity activity, int id) {
        // A new, unattached view carrying only the id is enough for onClick to choose the panel,
        // so the real menu button is never touched.
        View item = new View(activity);
        item.setId(id);
        ((EditorViewMain) activity.editorView).onClick(item);
        // Two virtual seconds on the main looper run what opening the panel posted.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
    }

    /** Confirm (or cancel) leaves the panel for the main menu. */
    static void leave(AdvanceEditorActivity activity, boolean confirm) {
        activity.editorView.findViewById(confirm ? R.id.editor_button_confirm : R.id.editor_button_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        // The simple class name is the failure message, so a failure shows which view stayed on
        // screen.
        assertTrue(activity.editorView.getClass().getSimpleName(), activity.editorView instanceof EditorViewMain);
    }

    @Test
    public void everyBeautyPanelOpensFromTheMenuChangesConfirmsOrCancelsAndTheResultIsSaved() throws Exception {
        File photo = AdvanceEditorActivityTest.photo("beauty.png", Color.rgb(220, 170, 140));
        AdvanceEditorActivity activity = AdvanceEditorActivityTest.open(photo);
        int history = activity.editorView.getEngine().getSession().getHistory().getIndex();
        // ids and panels are parallel arrays of twelve: ids[i] must open panels[i], so both keep
        // the same order and length.
        int[] ids = {R.id.editor_button_onkeybeauty, R.id.editor_button_facesoften, R.id.editor_button_reshape,
                R.id.editor_button_teethwhiten, R.id.editor_button_brighteyes, R.id.editor_button_thinofwing,
                R.id.editor_button_facewhiten, R.id.editor_button_facetrim, R.id.editor_button_enlargeeyes,
                R.id.editor_button_eyecircle, R.id.editor_button_fleckerremove,
                R.id.editor_button_makeup};
        Class<?>[] panels = {EditorViewOneKeyBeautify.class, EditorViewFaceSoften.class, EditorViewReshape.class,
                EditorViewTeethWhiten.class, EditorViewEyeShine.class, EditorViewThinOfWing.class,
                EditorViewFaceWhiten.class, EditorViewFaceTrim.class, EditorViewEnlargeEyes.class,
                EditorViewEyeCircle.class, EditorViewFleckerRemove.class,
                EditorViewMakeUp.class};
        for (int i = 0; i < ids.length; i++) {
            openFromMenu(activity, ids[i]);
            assertEquals(panels[i], activity.editorView.getClass());
            // The change: the panel's strength bar, or the one-key level.
            SeekBar strength = activity.editorView.findViewById(R.id.editor_trim_seek);
            if (strength != null) {
                strength.setProgress(80);
                // setProgress alone fires only onProgressChanged; calling onStopTrackingTouch
                // directly does what lifting a finger would, so a panel that acts on release sees
                // the change.
                shadowOf(strength).getOnSeekBarChangeListener().onStopTrackingTouch(strength);
            }
            // Panels without these views return null and skip the step, so one loop serves panels
            // with a strength bar, with the level row, or with neither.
            View level = activity.editorView.findViewById(R.id.editor_onekey_level_3);
            if (level != null) {
                level.performClick();
            }
            // byHand covers every ProBeautyEditorViewBase subclass plus EditorViewReshape.
            boolean byHand = activity.editorView instanceof ProBeautyEditorViewBase || activity.editorView instanceof EditorViewReshape;
            if (byHand) {
                // Work by hand is kept for subscribers only: without one, confirm keeps the panel.
                activity.editorView.findViewById(R.id.editor_button_confirm).performClick();
                shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
                assertEquals(panels[i], activity.editorView.getClass());
            }
            // Even indexes confirm and odd ones cancel, except by-hand panels, which always
            // cancel: i=0 confirms one-key beauty, i=1 cancels face soften, and i=2 cancels
            // reshape.
            leave(activity, i % 2 == 0 && !byHand);
        }
        // Only an increase is required, not a set number of steps.
        assertTrue(activity.editorView.getEngine().getSession().getHistory().getIndex() > history);

        // Saved over the photo's file and handed to the share screen.
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
            // screens the panels opened
        }
        // Deleting the photo makes the final exists check prove the save wrote it again.
        photo.delete();
        activity.findViewById(R.id.editor_button_save).performClick();
        for (int i = 0; i < 2500 && shadowOf(activity).peekNextStartedActivityForResult() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertEquals(photo.getPath(), shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("shareImagePath"));
        assertTrue(photo.exists());
    }

    @Test
    public void aBuiltinMakeupStyleIsListedPickedAndConfirmed() throws Exception {
        AdvanceEditorActivity activity = AdvanceEditorActivityTest.open(AdvanceEditorActivityTest.photo("styles.png", Color.rgb(220, 170, 140)));
        // Read before the panel opens, so the final check counts only what the confirm adds.
        int history = activity.editorView.getEngine().getSession().getHistory().getIndex();
        openFromMenu(activity, R.id.editor_button_makeup);
        EditorViewMakeUp panel = (EditorViewMakeUp) activity.editorView;
        // The styles of adedit_makeup_order under assets makeup_v2, read on a worker thread.
        RecyclerView styles = PhotoPanelTest.layOut(panel.findViewById(R.id.rv_makeup));
        // Waits up to about 25 real seconds for the worker thread to fill the list with both
        // styles.
        for (int i = 0; i < 1250 && styles.getAdapter().getItemCount() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        assertEquals(2, styles.getAdapter().getItemCount());
        ((ViewGroup) PhotoPanelTest.layOut(styles).findViewHolderForAdapterPosition(1).itemView).getChildAt(0).performClick();
        SeekBar strength = panel.findViewById(R.id.editor_filter_seek);
        // The strength bar becomes enabled once the picked style is on, and this loop waits for
        // that.
        for (int i = 0; i < 1250 && !strength.isEnabled(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        assertTrue(strength.isEnabled());
        assertEquals(View.VISIBLE, strength.getVisibility());
        // PhotoPanelTest.leave resets the static tap times before clicking and waits for the main
        // view, unlike the leave in this class.
        PhotoPanelTest.leave(activity, true);
        // Exactly one step: the confirmed style is recorded as a single history entry.
        assertEquals(history + 1, activity.editorView.getEngine().getSession().getHistory().getIndex());
    }
    @Test
    public void aMakeupPackUsedInTheShopIsListedSelectedAndPutOn() throws Exception {
        AdvanceEditorActivity activity = AdvanceEditorActivityTest.open(AdvanceEditorActivityTest.photo("shopped.png", Color.rgb(220, 170, 140)));
        openFromMenu(activity, R.id.editor_button_makeup);
        RecyclerView styles = PhotoPanelTest.layOut(activity.editorView.findViewById(R.id.rv_makeup));
        // The first local style is put on as the panel opens, which enables the strength bar.
        SeekBar strength = activity.editorView.findViewById(R.id.editor_filter_seek);
        // Both the two styles and the enabled bar must be ready before the store is tapped.
        for (int i = 0; i < 1250 && (styles.getAdapter().getItemCount() < 2 || !strength.isEnabled()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        // The store button opens the shop; the pack it downloaded lies under the app's makeup folder.
        activity.editorView.findViewById(R.id.item_makeup_list_store).performClick();
        // The started-for-result intent is kept so that the result below is delivered as its
        // answer.
        Intent shop = shadowOf(activity).getNextStartedActivityForResult().intent;
        File pack = new File(ShopResourcePaths.makeupDir, "glam");
        // mkdirs makes the pack folder and any missing parents; Files.copy without options then
        // throws if a file of the same name is already there.
        pack.mkdirs();
        // Copies each bundled file of the coral style, so the pack folder holds the same files a
        // local style does.
        for (String name : activity.getAssets().list("makeup_v2/coral")) {
            try (InputStream in = activity.getAssets().open("makeup_v2/coral/" + name)) {
                Files.copy(in, new File(pack, name).toPath());
            }
        }
        // Delivers RESULT_OK with the category id and the folder name as the shop's answer to the
        // intent it started.
        shadowOf(activity).receiveResult(shop, Activity.RESULT_OK,
                new Intent().putExtra("packageCategoryId", 16).putExtra("makeup_resfolder_name", "glam"));
        // The pack is put on behind a progress dialog.
        for (int i = 0; i < 1250 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        // Three items: the pack has joined the two local styles.
        assertEquals(3, styles.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, PhotoPanelTest.layOut(styles).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_img_cover).getVisibility());
        // The remembered choice under config_pref is the pack's full folder path, not just its
        // name.
        assertEquals(pack.getPath(), activity.getSharedPreferences("config_pref", 0).getString("makeup_item_index_pre", null));
    }
}
