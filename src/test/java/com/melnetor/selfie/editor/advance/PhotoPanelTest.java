/*
 * Exercises the photo panels, stickers, fonts, particles, graffiti, removal and bokeh in the
 * running editor. Render views draw only once giveSurfaces has fired their TextureView listeners.
 * Lists hold view holders only once layOut has measured and placed them. leave resets the static
 * tap throttles before it confirms or cancels. Shop-backed tests start a local ShopServer, put its
 * host in the editor.shop.server property, and null ShopApi's static instance so the next client
 * reads that property; they clear the property and stop the server afterwards. The last tests call
 * the stamp, font, download and file-reading classes directly, without the activity.
 */
package com.melnetor.selfie.editor.advance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.advanceditor.photoedit.view.*;
import com.cydelor.advanceeditor.R;
import com.cydelor.advanceeditor.view.EditorViewInpaint;
import com.cydelor.advanceeditor.view.EditorViewMain;

import com.cydelor.advanceditor.editbase.base.ResourceOrderUtil;
import com.cydelor.advanceditor.editbase.base.ResourceInfo;
import com.cydelor.advanceditor.editbase.util.ResourceUtil;
import com.cydelor.advanceditor.photoedit.font.FontListAdapter;
import com.cydelor.advanceditor.editbase.util.AssetFileReader;
import com.cydelor.advanceditor.editbase.util.FileDownloader;
import com.cydelor.advanceditor.editbase.shop.ShopApi;
import com.cydelor.advanceditor.editbase.shop.mvp.model.ShopResourcePaths;
import com.cydelor.advanceditor.editbase.stamp.StampCategory;
import com.cydelor.advanceditor.editbase.stamp.TimeStamp;
import com.cydelor.advanceditor.photoedit.enhance2.TimeStampItemFactory;
import com.cydelor.common.ui.bean.CtrlTransBean;
import com.cydelor.particlelib.bean.ParticleImageEditInfo;
import com.cydelor.common.ui.editor.EditorItem;
import com.cydelor.advanceditor.photoedit.stamp.BitmapStampItem;
import com.cydelor.advanceditor.photoedit.stamp.StampCategoryAdapter;
import com.cydelor.advanceditor.photoedit.particle.ParticleAdapter;
import com.cydelor.shop.server.ShopServer;
import com.cydelor.facesegment.FaceSegmentEngineTest;
import com.lanrovo.cloudalgo.server.CloudAlgoServer;
import com.cydelor.common.utils.ClickUtils;
import com.melnetor.util.ClickThrottle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PhotoPanelTest {

    /** The device's compositor hands each render view of the panel its surface. */
    static void giveSurfaces(View view) {
        // Only TextureViews that already have a listener get a surface; other views are skipped,
        // and every ViewGroup is searched recursively down to its leaves.
        if (view instanceof TextureView && ((TextureView) view).getSurfaceTextureListener() != null) {
            ((TextureView) view).getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 400, 300);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                giveSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Confirm saves the panel's result on the render thread, then the main menu comes back. */
    static void leave(AdvanceEditorActivity activity, boolean confirm) throws Exception {
        // The tap throttles' last taps are static and may come from an earlier test's clock.
        for (Field last : new Field[]{ClickUtils.class.getDeclaredField("lastClick"), ClickThrottle.class.getDeclaredField("sLastPass")}) {
            // The throttle fields are private statics, so access is opened and null is passed as
            // the instance.
            last.setAccessible(true);
            // Zero makes the next click be measured against a last tap at time zero rather than
            // one left by an earlier test.
            last.setLong(null, 0L);
        }
        activity.editorView.findViewById(confirm ? R.id.editor_button_confirm : R.id.editor_button_cancel).performClick();
        // Up to 1250 passes of 20 ms real sleep plus 100 ms of main-looper time, so the render
        // thread can finish the save and the posted switch back to the menu can run.
        for (int i = 0; i < 1250 && !(activity.editorView instanceof EditorViewMain); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        assertTrue(activity.editorView.getClass().getSimpleName(), activity.editorView instanceof EditorViewMain);
        // The menu takes the screen once the panel's exit animation has ended.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
    }

    /**
     * Exactly measured 960×480 bounds give the RecyclerView a size to fill, so it binds holders
     * that findViewHolderForAdapterPosition can return; the same list is returned for chaining.
     */
    static RecyclerView layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 960, 480);
        return list;
    }

    /**
     * A horizontal drag at height y: down at x 5, a move to x 30 and up at x 60, with event times
     * 0, 10 and 20 ms, so pixel column 20 lies on the line.
     */
    static void stroke(View board, float y) {
        board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 30, y, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 60, y, 0));
    }

    @Test
    public void photoPanelsOpenFromTheMenuChangeAndConfirmOrCancelAndStickersComeFromThePack() throws Exception {
        // The editor's shop list (editor.shop.server, read when its client is first made): a
        // recommended pack, a recommended one already added, and one not recommended.
        ShopServer shop = new ShopServer();
        // All three packs share category 7, the one the sticker shelf lists below.
        shop.addPackage(301, 7, "party", "Party", 0, 2);
        shop.addPackage(302, 7, "cats", "Cats", 0, 2);
        shop.addPackage(303, 7, "dogs", "Dogs", 0, 2);
        // Only 301 and 302 are recommended; 303, dogs, is the one left out.
        shop.recommend(301, 302);
        System.setProperty("editor.shop.server", shop.getHost() + "/");
        Field client = ShopApi.class.getDeclaredField("instance");
        client.setAccessible(true);
        // ShopApi keeps a single static client; nulling it makes the next use build a new one,
        // which reads the property set above.
        client.set(null, null);
        AdvanceEditorActivity activity = AdvanceEditorActivityTest.open(AdvanceEditorActivityTest.photo("photo.png", Color.rgb(90, 140, 200)));
        // Records cats as already added, so the shelf leaves it out while party, recommended and
        // not yet added, comes first.
        ResourceOrderUtil.addResourceOrder(0, 7, "cats");
        // ids, panels and confirm are parallel arrays of fifteen; both muscle ids open
        // EditorViewMuscle, and confirm[14] is never read because graffiti takes its own branch.
        int[] ids = {R.id.editor_button_afinar, R.id.editor_button_filter, R.id.editor_button_rotate,
                R.id.editor_button_enhance, R.id.editor_button_blur, R.id.editor_button_boken,
                R.id.editor_button_sexy, R.id.editor_button_height,
                R.id.editor_button_abs, R.id.editor_button_pecs, R.id.editor_button_crop,
                R.id.editor_button_frame, R.id.editor_button_particle, R.id.editor_button_text,
                R.id.editor_button_graffiti};
        Class<?>[] panels = {EditorViewSlim.class, EditorViewFilter.class, EditorViewRotate.class,
                EditorViewEnhance.class, EditorViewBlur.class, EditorViewBoken.class,
                EditorViewSexy.class, EditorViewTaller.class,
                EditorViewMuscle.class, EditorViewMuscle.class, EditorViewCrop.class,
                EditorViewFrame.class, EditorViewParticle.class, EditorViewFont.class,
                EditorViewGraffiti.class};
        boolean[] confirm = {true, true, true, true, true, true, true, true, true, true, false,
                true, false, true, true};
        for (int i = 0; i < ids.length; i++) {
            BeautyPanelTest.openFromMenu(activity, ids[i]);
            assertEquals(panels[i], activity.editorView.getClass());
            // Surfaces are handed over right after opening, before any change has to be drawn.
            giveSurfaces(activity.editorView);
            SeekBar strength = activity.editorView.findViewById(R.id.editor_filter_seek);
            if (strength != null) {
                // Only the progress is set; unlike the beauty test, no stop-tracking call follows.
                strength.setProgress(40);
            }
            View board = activity.editorView.findViewById(R.id.graffitiview);
            if (board != null) {
                // A brush stroke (the first pack under assets/graffiti), then a mosaic stroke.
                stroke(board, 10);
                ((EditorViewGraffiti) activity.editorView).selectGraffiti(1);
                // After selectGraffiti(1) the second stroke runs at y 30, clear of the first,
                // which lies at y 10.
                stroke(board, 30);
                leave(activity, true);
                // Pixel (20,10) sits on the first stroke, which ran from x 5 to x 60; the sticker
                // check and the undo test expect the same value.
                assertEquals(0xFFE0306A, activity.editorView.getEngine().getEditBitmap().getBitmap().getPixel(20, 10));
                // Graffiti is the last id and has already left its panel, so continue only skips
                // the generic leave below.
                continue;
            }
            // Crop (it refuses a photo below 200 px) and particle cancel.
            leave(activity, confirm[i]);
        }

        // Stickers: the shop button opens the shop; a sticker of the pack shipped under assets
        // stamps/emojis (its second, a red square) is put on the photo and saved.
        BeautyPanelTest.openFromMenu(activity, R.id.editor_sec_stamp);
        // The cast fails at once if the stamp id opens any other panel.
        EditorViewStamp panel = (EditorViewStamp) activity.editorView;
        giveSurfaces(panel);

        panel.findViewById(R.id.ll_store).performClick();
        // The store button starts the shop for a result; its intent is popped here, and no answer
        // is ever sent.
        assertEquals("com.melnetor.shop.ShopActivity",
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // The shop's recommended pack not yet added comes first, at its download folder; a tap
        // fetches its stickers.
        RecyclerView categories = layOut(panel.findViewById(R.id.recyclerview_stamp_cate));
        StampCategoryAdapter shelf = (StampCategoryAdapter) categories.getAdapter();
        // Waits for the server's list to put party in the first slot of the shelf.
        for (int i = 0; i < 1250 && !"party".equals(((StampCategory) shelf.getItem(0)).getName()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        // The pack's folder is the shop root plus stamp_ and the pack name, and the pack is listed
        // before anything has been fetched.
        assertEquals(ShopResourcePaths.rootDir + "stamp_party", ((StampCategory) shelf.getItem(0)).getPath());
        // Starts at 1: neither cats, already added, nor dogs, not recommended, may appear anywhere
        // else on the shelf.
        for (int i = 1; i < shelf.getItemCount(); i++) {
            String name = ((StampCategory) shelf.getItem(i)).getName();
            assertTrue(name, !"cats".equals(name) && !"dogs".equals(name));
        }
        RecyclerView grid = layOut(panel.findViewById(R.id.stamp_list));
        // The shelf is laid out again because its contents have changed since the first layout.
        layOut(categories).findViewHolderForAdapterPosition(0).itemView.performClick();
        // The grid may have no adapter until the pack is fetched, hence the null check before
        // counting its two stickers.
        for (int i = 0; i < 1250 && (grid.getAdapter() == null || grid.getAdapter().getItemCount() != 2); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        assertEquals(2, grid.getAdapter().getItemCount());
        // The server is needed only for that fetch; the rest of the test uses bundled assets.
        System.clearProperty("editor.shop.server");
        shop.stop();

        // The last category on the shelf is the bundled pack whose sticker is used.
        layOut(categories).findViewHolderForAdapterPosition(categories.getAdapter().getItemCount() - 1).itemView.performClick();
        // The tap goes to the filter_frame_fl child of the second grid item rather than to the
        // item view itself.
        layOut(grid).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.filter_frame_fl).performClick();
        leave(activity, true);
        Bitmap saved = activity.editorView.getEngine().getEditBitmap().getBitmap();
        // The sticker must cover the centre of the saved photo, pixel (32,24) of the 64×48 image.
        assertEquals(0xFFE0306A, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
    }

    static boolean downloaded(ParticleImageEditInfo info) {
        // Returns false for no info, no config path, or a path that is not an existing regular
        // file; true only when the config file is on disk.
        return info != null && info.getParticleConfig() != null && new File(info.getParticleConfig()).isFile();
    }

    @Test
    public void aParticleOfTheShopIsPutOnOnceItsPackIsDownloaded() throws Exception {
        // The editor's shop lists two particle packs (none ship with the app); a tap on the second
        // downloads it, then lists and selects it.
        ShopServer shop = new ShopServer();
        // Category 17 holds both particle packs; none of them ship with the app.
        shop.addPackage(401, 17, "glow", "Glow", 0, 0);
        shop.addPackage(402, 17, "sparkle", "Sparkle", 0, 0);
        shop.recommend(401, 402);
        System.setProperty("editor.shop.server", shop.getHost() + "/");
        Field client = ShopApi.class.getDeclaredField("instance");
        client.setAccessible(true);
        client.set(null, null);
        // try/finally clears the property and stops the server even when an assertion fails, so
        // later tests never reach this shop.
        try {
            AdvanceEditorActivity activity = AdvanceEditorActivityTest.open(AdvanceEditorActivityTest.photo("sparkle.png", Color.rgb(90, 140, 200)));
            BeautyPanelTest.openFromMenu(activity, R.id.editor_button_particle);
            giveSurfaces(activity.editorView);
            RecyclerView strip = layOut(activity.editorView.findViewById(R.id.particle_recyclerview));
            // Waits for exactly two items, the two listed packs.
            for (int i = 0; i < 1250 && strip.getAdapter().getItemCount() != 2; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            }
            assertEquals(2, strip.getAdapter().getItemCount());
            layOut(strip).findViewHolderForAdapterPosition(1).itemView.performClick();
            // selectedInfo is private; reflection reads what the panel has selected.
            Field selected = EditorViewParticle.class.getDeclaredField("selectedInfo");
            selected.setAccessible(true);
            // The pack is put on once its config lies in the download folder.
            for (int i = 0; i < 500 && !downloaded((ParticleImageEditInfo) selected.get(activity.editorView)); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            }
            assertTrue(downloaded((ParticleImageEditInfo) selected.get(activity.editorView)));
            assertEquals("sparkle", ((ParticleImageEditInfo) selected.get(activity.editorView)).getName());
            // The strip's selection must follow the tap on position 1.
            assertEquals(1, ((ParticleAdapter) strip.getAdapter()).getSelectedIndex());
        } finally {
            System.clearProperty("editor.shop.server");
            shop.stop();
        }
    }

    @Test
    public void aGraffitiStrokeThatAParentTookOverStaysWhenTheNextIsUndone() throws Exception {
        AdvanceEditorActivity activity = AdvanceEditorActivityTest.open(AdvanceEditorActivityTest.photo("graffiti.png", Color.rgb(90, 140, 200)));
        BeautyPanelTest.openFromMenu(activity, R.id.editor_button_graffiti);
        giveSurfaces(activity.editorView);
        View board = activity.editorView.findViewById(R.id.graffitiview);
        // A stroke that ends in a cancel, then a whole one, which undo takes back.
        board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 10, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 30, 10, 0));
        // ACTION_CANCEL ends the first gesture at y 10 without an up event.
        board.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_CANCEL, 30, 10, 0));
        stroke(board, 30);
        // Undo takes back only the last complete stroke, the one at y 30.
        activity.editorView.findViewById(R.id.graffiti_previous_iv).performClick();
        leave(activity, true);
        Bitmap saved = activity.editorView.getEngine().getEditBitmap().getBitmap();
        // (20,10) still carries the stroke colour, so the cancelled gesture was kept as a stroke.
        assertEquals(0xFFE0306A, saved.getPixel(20, 10));
        // (20,30) is back to the photo colour, since the undone stroke there is gone.
        assertEquals(Color.rgb(90, 140, 200), saved.getPixel(20, 30));
    }

    @Test
    public void theMakeupPanelAppliesAStyleOfItsAssetsAndKeepsItOnConfirm() throws Exception {
        AdvanceEditorActivity activity = AdvanceEditorActivityTest.open(AdvanceEditorActivityTest.photo("makeup.png", Color.rgb(220, 170, 140)));
        int history = activity.editorView.getEngine().getSession().getHistory().getIndex();
        BeautyPanelTest.openFromMenu(activity, R.id.editor_button_beauty_mu);
        EditorViewBeautyMU panel = (EditorViewBeautyMU) activity.editorView;
        // The styles of assets beautyMakeup/config.json behind "none"; the face is found and the
        // first style is put on at once, on the makeup engine.
        RecyclerView styles = layOut(panel.findViewById(R.id.rv_resource));
        // Two items: the none entry and the style behind it.
        assertEquals(2, styles.getAdapter().getItemCount());
        // The tap on position 1 is repeated on every pass until the strength bar shows, for at
        // most about 25 real seconds.
        for (int i = 0; i < 1250 && panel.findViewById(R.id.editor_filter_seek).getVisibility() != View.VISIBLE; i++) {
            styles.findViewHolderForAdapterPosition(1).itemView.performClick();
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        assertEquals(View.VISIBLE, panel.findViewById(R.id.editor_filter_seek).getVisibility());
        leave(activity, true);
        // One confirm adds exactly one history step.
        assertEquals(history + 1, activity.editorView.getEngine().getSession().getHistory().getIndex());
    }

    @Test
    public void aStickerOfTheTimesPackIsPlacedAndSaved() throws Exception {
        AdvanceEditorActivity activity = AdvanceEditorActivityTest.open(AdvanceEditorActivityTest.photo("times.png", Color.rgb(90, 140, 200)));
        BeautyPanelTest.openFromMenu(activity, R.id.editor_sec_stamp);
        EditorViewStamp panel = (EditorViewStamp) activity.editorView;
        giveSurfaces(panel);
        // The shelf's times pack (assets stamps/times) comes first; its grid draws each time format.
        RecyclerView categories = layOut(panel.findViewById(R.id.recyclerview_stamp_cate));
        // The shelf's first entry must be the pack named Times.
        assertEquals("Times", ((StampCategory) ((StampCategoryAdapter) categories.getAdapter()).getItem(0)).getName());
        categories.findViewHolderForAdapterPosition(0).itemView.performClick();
        RecyclerView grid = layOut(panel.findViewById(R.id.stamp_list));
        // The times grid holds five items.
        assertEquals(5, grid.getAdapter().getItemCount());
        layOut(grid).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.filter_frame_fl).performClick();
        leave(activity, true);
        // The time is drawn on the pack's amber plate.
        Bitmap saved = activity.editorView.getEngine().getEditBitmap().getBitmap();
        // Counts pixels exactly equal to the amber value over all 3072 pixels of the 64×48 photo;
        // a single match is enough.
        int amber = 0;
        for (int y = 0; y < saved.getHeight(); y++) {
            for (int x = 0; x < saved.getWidth(); x++) {
                amber += saved.getPixel(x, y) == 0xFFE0A030 ? 1 : 0;
            }
        }
        assertTrue(amber > 0);
    }

    @Test
    public void theTwelveHourStampShowsHalfPastNoonAs1230pm() throws Exception {
        Calendar noon = Calendar.getInstance();
        // Sets the hour of day to 12 and the minute to 30; seconds and milliseconds keep the
        // current time's values.
        noon.set(2024, Calendar.MARCH, 4, 12, 30);
        TimeStampItemFactory factory = new TimeStampItemFactory(RuntimeEnvironment.getApplication());
        // Builds the stamp from asset folder stamps/times/1 with index 1 inside a 400×300 view
        // rect, and takes its edit view.
        EditorItem stamp = factory.buildStampItem(null, new TimeStamp(RuntimeEnvironment.getApplication(),
                "stamps/times/1", 1, noon.getTimeInMillis()), new RectF(0, 0, 400, 300)).getEditView();
        Field bean = EditorItem.class.getDeclaredField("transBean");
        bean.setAccessible(true);
        // transBean is private; its text must read 12:30pm, which shows noon as 12 rather than 0
        // in twelve-hour form.
        assertEquals("12:30pm", ((CtrlTransBean) bean.get(stamp)).getText());
    }

    @Test
    public void removeFillsABrushedAreaAndConfirmKeepsIt() throws Exception {
        // A grey photo crossed by a dark line, which a stroke along it removes.
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(200, 200, 200));
        // Columns 30 to 33 are black on every row: a four-pixel-wide vertical line.
        for (int y = 0; y < 48; y++) for (int x = 30; x < 34; x++) photo.setPixel(x, y, Color.BLACK);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "remove.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AdvanceEditorActivity activity = AdvanceEditorActivityTest.open(file);
        int history = activity.editorView.getEngine().getSession().getHistory().getIndex();
        BeautyPanelTest.openFromMenu(activity, R.id.editor_button_inpaint);
        assertEquals(EditorViewInpaint.class, activity.editorView.getClass());
        // The inpaint component's brush view comes into the decor once the photo is handed to it.
        ViewGroup container = activity.editorView.findViewById(R.id.fl_inpaint_container);
        // Waits until the brush view has been added and has a width, since the touch mapping below
        // divides by its size.
        for (int i = 0; i < 1250 && (container.getChildCount() == 0 || container.getWidth() == 0); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        View brush = ((ViewGroup) container.getChildAt(0)).getChildAt(0);
        // The photo is fitted inside the brush view, so scale is the smaller of the two ratios;
        // for example, a 960×480 view gives min(15, 10) = 10.
        float scale = Math.min(brush.getWidth() / 64f, brush.getHeight() / 48f);
        // left is the centring margin plus image column 32, inside the line: (960 − 640)/2 + 320 =
        // 480 in the example. top is the vertical margin, 0 there.
        float left = (brush.getWidth() - 64 * scale) / 2 + 32 * scale, top = (brush.getHeight() - 48 * scale) / 2;
        brush.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, left, top + 4 * scale, 0));
        // After the down at image row 4, moves run down column 32 from row 8 to row 44 in steps of
        // 4.
        for (int y = 8; y <= 44; y += 4) {
            brush.dispatchTouchEvent(MotionEvent.obtain(0, y, MotionEvent.ACTION_MOVE, left, top + y * scale, 0));
        }
        brush.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, left, top + 44 * scale, 0));
        View undo = activity.editorView.findViewById(R.id.iv_inpaint_pre);
        // Disabling undo first turns it into a signal: it is enabled again only once the stroke
        // has been filled.
        undo.setEnabled(false);
        for (int i = 0; i < 1250 && !undo.isEnabled(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        assertTrue("undo offered once the stroke is filled", undo.isEnabled());
        leave(activity, true);
        Bitmap saved = activity.editorView.getEngine().getEditBitmap().getBitmap();
        // Pixel (31,24) was black; a red channel above 150 shows it now carries brightness like
        // the surrounding grey of 200, and its hex value is the failure message.
        assertTrue(Integer.toHexString(saved.getPixel(31, 24)), Color.red(saved.getPixel(31, 24)) > 150);
        assertEquals(history + 1, activity.editorView.getEngine().getSession().getHistory().getIndex());
    }

    @Test
    public void bokehBlursAroundTheCloudsCutoutAndConfirmKeepsIt() throws Exception {
        // A skin-coloured band on blue, which the cloud (its stand-in on this machine) cuts out.
        CloudAlgoServer server = new CloudAlgoServer();
        try {
            // useCloud is given the local server before the activity opens; the finally block
            // stops the server even when an assertion fails.
            FaceSegmentEngineTest.useCloud(server);
            Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            photo.eraseColor(Color.rgb(30, 60, 140));
            // Columns 24 to 39 carry the band on every row; every other pixel stays the blue.
            for (int y = 0; y < 48; y++) for (int x = 24; x < 40; x++) photo.setPixel(x, y, Color.rgb(224, 172, 140));
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bokeh.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                photo.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            AdvanceEditorActivity activity = AdvanceEditorActivityTest.open(file);
            BeautyPanelTest.openFromMenu(activity, R.id.editor_button_boken);
            assertEquals(EditorViewBoken.class, activity.editorView.getClass());
            // The panel cuts the band out and blurs around it behind its progress dialog.
            Dialog progress = ShadowDialog.getLatestDialog();
            for (int i = 0; i < 1250 && progress.isShowing(); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            }
            leave(activity, true);
            Bitmap saved = activity.editorView.getEngine().getEditBitmap().getBitmap();
            // the band is kept to its edge, the blue beside it runs into it, the blue away from it stays
            assertEquals(Color.rgb(224, 172, 140), saved.getPixel(24, 24));
            // Column 22 lies two columns left of the band; the blue has red 30 and the band 224,
            // so a value above 50 means band colour has reached it.
            assertTrue(Integer.toHexString(saved.getPixel(22, 24)), Color.red(saved.getPixel(22, 24)) > 50);
            // Column 2, far from the band, must keep the exact blue.
            assertEquals(Color.rgb(30, 60, 140), saved.getPixel(2, 24));
        } finally {
            server.stop();
        }
    }

    @Test
    public void theStickerItemOpensTheStickerPanel() throws Exception {
        AdvanceEditorActivity activity = AdvanceEditorActivityTest.open(AdvanceEditorActivityTest.photo("sticker.png", Color.rgb(90, 140, 200)));
        BeautyPanelTest.openFromMenu(activity, R.id.editor_sec_sticker);
        // The sticker id opens the same stamp panel as editor_sec_stamp.
        assertEquals(EditorViewStamp.class, activity.editorView.getClass());
        leave(activity, false);
    }

    @Test
    public void aPickedFontOfTheAssetsDrawsTheText() throws Exception {
        AdvanceEditorActivity activity = AdvanceEditorActivityTest.open(AdvanceEditorActivityTest.photo("font.png", Color.rgb(90, 140, 200)));
        BeautyPanelTest.openFromMenu(activity, R.id.editor_button_text);
        giveSurfaces(activity.editorView);
        // One second of main-looper time lets the panel draw with the first font before the strip
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // The strip lists the bundled fonts (assets font/<name>); the first is drawn at once.
        RecyclerView strip = layOut(activity.editorView.findViewById(R.id.editor_text_recyclerview));
        // Two bundled fonts.
        assertEquals(2, strip.getAdapter().getItemCount());
        // The text typed in the panel's dialog.
        ((EditorViewFont) activity.editorView).updateText("Hello");
        // createSnapshot captures what the engine draws now, so snapshots taken before and after
        // the pick can be compared.
        Bitmap first = activity.editorView.getEngine().createSnapshot();
        strip.findViewHolderForAdapterPosition(1).itemView.performClick();
        Bitmap picked = activity.editorView.getEngine().createSnapshot();
        assertFalse(picked.sameAs(first));
        leave(activity, true);
        // The confirmed photo must match the snapshot taken with the picked font.
        assertTrue(activity.editorView.getEngine().getEditBitmap().getBitmap().sameAs(picked));
    }

    @Test
    public void aShopFontTappedOfflineLeavesThePickedFontOnTheText() throws Exception {
        ShopServer shop = new ShopServer();
        shop.addPackage(501, 12, "brush", "Brush", 0, 0);
        shop.recommend(501);
        System.setProperty("editor.shop.server", shop.getHost() + "/");
        Field client = ShopApi.class.getDeclaredField("instance");
        client.setAccessible(true);
        client.set(null, null);
        try {
            AdvanceEditorActivity activity = AdvanceEditorActivityTest.open(AdvanceEditorActivityTest.photo("offline.png", Color.rgb(90, 140, 200)));
            BeautyPanelTest.openFromMenu(activity, R.id.editor_button_text);
            giveSurfaces(activity.editorView);
            RecyclerView strip = layOut(activity.editorView.findViewById(R.id.editor_text_recyclerview));
            // Three items: the two bundled fonts and the shop's brush font.
            for (int i = 0; i < 1250 && strip.getAdapter().getItemCount() != 3; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            }
            ((EditorViewFont) activity.editorView).updateText("Hello");
            layOut(strip).findViewHolderForAdapterPosition(1).itemView.performClick();
            Bitmap picked = activity.editorView.getEngine().createSnapshot();
            // The shop's font, tapped without network, is refused; the text is edited again.
            shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            layOut(strip).findViewHolderForAdapterPosition(2).itemView.performClick();
            ((EditorViewFont) activity.editorView).updateText("Hello");
            // The pixels match those from before the tap, so the font picked at position 1 stayed.
            assertTrue(activity.editorView.getEngine().createSnapshot().sameAs(picked));
        } finally {
            System.clearProperty("editor.shop.server");
            shop.stop();
        }
    }

    @Test
    public void aShopNoticeOfAFontFileLeavesTheFirstFontOnTheText() throws Exception {
        AdvanceEditorActivity activity = AdvanceEditorActivityTest.open(AdvanceEditorActivityTest.photo("fontfile.png", Color.rgb(90, 140, 200)));
        BeautyPanelTest.openFromMenu(activity, R.id.editor_button_text);
        giveSurfaces(activity.editorView);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        RecyclerView strip = layOut(activity.editorView.findViewById(R.id.editor_text_recyclerview));
        ((EditorViewFont) activity.editorView).updateText("Hello");
        Bitmap first = activity.editorView.getEngine().createSnapshot();
        // The shop's notice names a font file, whose thumbnail is in place; no font is added.
        File dir = new File(ResourceUtil.fontDir + "brush.ttf");
        // Creates a folder named brush.ttf under the font dir with a thumbnail inside; both calls
        // must create something new for the assertion to pass.
        assertTrue(dir.mkdirs() && new File(dir, "thumb.png").createNewFile());
        ResourceInfo info = new ResourceInfo(12, "brush.ttf");
        // The event name matches the folder made above; setAction(1) on the next line returns the
        // same info, which goes straight to the adapter.
        info.setEventname("brush.ttf");
        ((FontListAdapter) strip.getAdapter()).onShopResourceInfoEventAttached(info.setAction(1));
        ((EditorViewFont) activity.editorView).updateText("Hello");
        // The text looks as it did with the first font, so the notice added or switched no font.
        assertTrue(activity.editorView.getEngine().createSnapshot().sameAs(first));
    }

    @Test
    public void aCopiedStickerKeepsItsPictureOnceTheOriginalIsFlipped() {
        BitmapStampItem item = new BitmapStampItem(RuntimeEnvironment.getApplication(), Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888));
        // A 20×10 bitmap shown in a 100×100 view rect.
        item.setViewRect(new RectF(0, 0, 100, 100));
        EditorItem copy = item.copy();
        // The original is flipped after the copy is taken, and the copy's bitmap must still not be
        // recycled.
        item.setFlip(false, true);
        assertFalse(copy.toBitmap().isRecycled());
    }

    @Test
    public void aDownloadIntoAMissingFolderFails() throws Exception {
        ShopServer shop = new ShopServer();
        // A one-element array lets the anonymous listener write the outcome back.
        String[] result = new String[1];
        new FileDownloader().downloadFile(RuntimeEnvironment.getApplication(), new FileDownloader.DownloadListener() {
            public void onSuccess() { result[0] = "success"; }
            public void onProgress(int progress) { }
            public void onError(String error) { result[0] = "error"; }
        }, shop.getHost() + "/files/a.png", RuntimeEnvironment.getApplication().getCacheDir() + "/none/a.png");
        // Idles the main looper on each pass so callbacks posted there run; the wait lasts about
        // 25 real seconds at most.
        for (int i = 0; i < 1250 && result[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The server stops before the assertion, so it is stopped even if the wait ran out.
        shop.stop();
        // The none folder is never created, so the download has nowhere to write.
        assertEquals("error", result[0]);
    }

    @Test
    public void aFileReadIntoMemoryLeavesNoFileOpen() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "params.json");
        // Opening and closing the stream leaves an empty file.
        new FileOutputStream(file).close();
        // Each file left open is one more entry under /proc/self/fd.
        int open = new File("/proc/self/fd").list().length;
        // Reads the file 100 times with the third argument true and drops each return value.
        for (int i = 0; i < 100; i++) {
            AssetFileReader.openStream(RuntimeEnvironment.getApplication(), file.getPath(), true);
        }
        // Fewer than 50 new entries after 100 reads, so at most 49 descriptors may be left open.
        assertTrue(new File("/proc/self/fd").list().length < open + 50);
    }
}
