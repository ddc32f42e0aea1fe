/*
 * Runs the static template editor end to end on a one-slot template. openEditor writes a
 * layout.json with one editable media layer "1" and adds a TemplateItem to the shared template
 * list, then routes a blue photo through StEffectIntentRouter to obtain the editor's start intent.
 * Each test drives the editor's controls and reads the outcome back from the static edit component
 * taken from the ComponentFactory singleton. The outcomes checked are the slot layer's centre
 * colour, the text layers, the container's sticker views and the slot adapter's thumbnails.
 * saveAndShare finishes the tests that save, and waitFor pumps the main looper while background
 * work runs. The template list and the two tap throttles are static, so they are reset around
 * every test.
 */
package com.rendalia.selfie.statictemplate.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.calnonex.component.base.ComponentFactory;
import com.calnonex.component.base.component.static_edit.IStaticEditComponent;
import com.calnonex.component.base.component.sticker.StickerView;
import com.calnonex.component.base.component.text.TextLayerData;
import com.melnetor.bean.TemplateItem;
import com.rendalia.selfie.mv.activity.MvEditorActivity;
import com.rendalia.selfie.mv.activity.MvGalleryActivity;
import com.rendalia.selfie.mv.utils.MvResManager;
import com.rendalia.selfie.statictemplate.adapter.PhotoSelectAdapter;
import com.rendalia.selfie.statictemplate.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** The static template editor: opened as the router opens it, a slot photo replaced, saved and shared. */
@RunWith(RobolectricTestRunner.class)
public class StEditorActivityTest {

    /** The native graphics runtime's first buffer call made on the main thread (see StaticEditComponentTest). */
    @Before
    public void lookUpNativeBufferClassesOnTheMainThread() {
        // A 1×1 ARGB_8888 bitmap needs 4 bytes, the smallest buffer such a copy accepts.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
    }

    /** The template list and the last let-through taps are static: cleared before each test (earlier classes tap too) and after it. */
    @Before
    @After
    public void clearStaticState() throws Exception {
        // Emptied so the item openEditor adds sits at index 0, the index it makes current.
        MvResManager.INSTANCE.getTemplateDataList().clear();
        // Both throttles keep their last let-through time in a private static long; reflection
        // writes zero to each, with a null target because the fields are static.
        for (java.lang.reflect.Field last : new java.lang.reflect.Field[]{com.melnetor.util.ClickThrottle.class.getDeclaredField("sLastPass"),
                com.cydelor.common.utils.ClickUtils.class.getDeclaredField("lastClick")}) {
            last.setAccessible(true);
            last.setLong(null, 0);
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 2500 rounds, each of a 10 ms real sleep and 50 ms of looper time: about 25 seconds
        // of wall time and 125 seconds of looper time before the assertion gives up.
        for (int i = 0; i < 2500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * PNG at quality 100 is lossless, so the layer's pixels keep the exact colour that slotColor
     * compares against; returns the written path.
     */
    private static String photo(Application app, String name, int color) throws Exception {
        File file = new File(app.getFilesDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /**
     * Reads the centre pixel of the first editable layer's bitmap; a missing bitmap gives 0,
     * transparent black, which matches none of the solid colours tested, so waitFor keeps polling.
     */
    private static int slotColor() {
        IStaticEditComponent component = ComponentFactory.Companion.getInstance().getStaticEditComponent();
        // get(0) needs at least one editable layer; openEditor's condition checks the container
        // has children before this runs.
        String layerId = MvEditorActivity.getEditableLayers(component).get(0).getLayerId();
        Bitmap bitmap = MvEditorActivity.getLayerBitmapSafe(component, layerId);
        return bitmap == null ? 0 : bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** The editor opened as the router opens it on a one-slot template, with a blue photo in the slot. */
    private static StEditorActivity openEditor(Application app) throws Exception {
        File root = new File(app.getFilesDir(), "sttemplate");
        root.mkdirs();
        // A 100×100 canvas with ratio 1:1 and one editable media layer whose id, "1", is the id
        // the crop and filter tests address.
        Files.write(new File(root, "layout.json").toPath(), ("{\"aspect_ratio\":\"1:1\",\"canvas_size\":\"{100, 100}\","
                + "\"version\":2.0,\"bg_color\":\"#FFFFFF\",\"layers\":[{\"id\":\"1\",\"type\":\"media\",\"editable\":1,"
                + "\"path\":\"1\",\"constraints\":[0,0,0,0]}]}").getBytes(StandardCharsets.UTF_8));
        MvResManager.INSTANCE.getTemplateDataList().add(new TemplateItem(1, 7, 0, null, 0, 0, null, null, null,
                null, null, 0, 0, "", 999999, 0, "http://templates/7.7z", 0L, 0, 1, null, null, "", null, false, false));
        // The router and the editor are expected to read this current item, the one just added at
        // index 0.
        MvResManager.INSTANCE.setCurrentIndex(0);
        ArrayList<String> elements = new ArrayList<>();
        elements.add(photo(app, "st_blue.png", Color.BLUE));
        // A plain Activity acts as the caller, so the router's startActivity is recorded on its
        // shadow.
        Activity gallery = Robolectric.buildActivity(Activity.class).setup().get();
        StEffectIntentRouter.routeIntent(gallery, new Intent().putStringArrayListExtra("key_element", elements)
                .putExtra("KEY_INIT_TYPE", 1).putExtra("key_path", root.getPath()).putExtra("key_id", 7)
                .putExtra("key_aspect_ratio", "1:1").putExtra("key_pos", 0));
        Intent intent = shadowOf(gallery).getNextStartedActivity();

        // visible() attaches the window, so the views get real sizes, which the crop test's cell
        // size and the text test's width check depend on.
        StEditorActivity activity = Robolectric.buildActivity(StEditorActivity.class, intent).setup().visible().get();
        ViewGroup container = activity.findViewById(R.id.st_edit_container);
        // Waits until the template has inflated into the container and the blue photo has reached
        // the slot layer.
        waitFor(() -> container.getChildCount() > 0 && slotColor() == Color.BLUE);
        return activity;
    }

    /** Save gives a picture in DCIM, handed on to the share screen. */
    private static File saveAndShare(StEditorActivity activity) throws Exception {
        activity.findViewById(R.id.fl_title_save).performClick();
        // peek leaves the intent in the queue; get on the next line then takes it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.melnetor.share.ShareActivity", share.getComponent().getClassName());
        File picture = new File(share.getStringExtra("shareImagePath"));
        // The path is the failure message, so a wrong location shows in the report.
        assertTrue(picture.getPath(), picture.getPath().contains("DCIM") && picture.length() > 0);
        assertTrue(activity.isFinishing());
        return picture;
    }

    @Test
    public void opensTemplateReplacesPhotoSavesAndShares() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StEditorActivity activity = openEditor(app);

        // the slot's photo replaced through the gallery
        ViewGroup slots = activity.findViewById(R.id.select_photo_rv_list);
        // Tapping the first slot opens a popup of actions for that photo, which the 200 ms idle
        // lets appear.
        slots.getChildAt(0).findViewById(R.id.item_rcRelativeLayout).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The popup is reached through the application's shadow, which keeps the most recent popup
        // window.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.ll_album).performClick();
        Intent replace = shadowOf(activity).getNextStartedActivity();
        assertEquals(MvGalleryActivity.class.getName(), replace.getComponent().getClassName());
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo(app, "st_red.png", Color.RED));
        // receiveResult calls onActivityResult with the request code used to start the gallery,
        // carrying the red photo's path.
        shadowOf(activity).receiveResult(replace, Activity.RESULT_OK, new Intent().putExtra("key_mv_user_photos", picked));
        waitFor(() -> slotColor() == Color.RED);

        // save gives a picture, handed on to the share screen
        saveAndShare(activity);
    }

    /** A text typed in the bottom panel's text editor and confirmed lies on the template, is edited there, and shows in the saved picture. */
    @Test
    public void addsAndEditsTextFromThePanelAndSavesIt() throws Exception {
        StEditorActivity activity = openEditor(RuntimeEnvironment.getApplication());
        activity.findViewById(R.id.st_edit_addtxt_click_rect).performClick();
        // Half a second of looper time lets the text panel open before the EditText is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ((EditText) activity.findViewById(R.id.editText)).setText("Hello");
        activity.findViewById(R.id.edit_txt_confirm_layout).performClick();
        IStaticEditComponent component = ComponentFactory.Companion.getInstance().getStaticEditComponent();
        // Confirming adds the text layer off the current call, so the test waits for exactly one
        // text layer.
        waitFor(() -> component.getTextLayerData().size() == 1);
        TextLayerData text = component.getTextLayerData().get(0);
        assertEquals("Hello", text.getConfig().getText());
        View view = (View) component.getDyTextViewsViaLayerId(text.getLayerId());
        // A new text view spans the full width of the container.
        assertEquals(activity.findViewById(R.id.st_edit_container).getWidth(), view.getWidth());

        // a tap on the text selects it, a second opens it in the editor; retyped and confirmed, the layer takes it
        int[] at = new int[2];
        // Window coordinates are used because the touches below are dispatched to the activity,
        // not to the view.
        view.getLocationInWindow(at);
        for (int tap = 0; tap < 2; tap++) {
            // each frame draws the text, which places its handles for the next touch (Robolectric draws no frames)
            view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
            // A down and an up at the same point with event time 0 form one tap at the centre of
            // the text.
            for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0));
            }
            // Lets the tap's posted work run before the next pass; the second pass opens the
            // editor again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        ((EditText) activity.findViewById(R.id.editText)).setText("World");
        activity.findViewById(R.id.edit_txt_confirm_layout).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("World", component.getTextLayerData().get(0).getConfig().getText());

        // the blue photo shows the text's light pixels in the middle of the saved picture
        Bitmap picture = BitmapFactory.decodeFile(saveAndShare(activity).getPath());
        // Counts pixels in the middle third of each side whose red exceeds 128; pure blue has red
        // 0, so every counted pixel comes from the text.
        int light = 0;
        for (int x = picture.getWidth() / 3; x < picture.getWidth() * 2 / 3; x++) {
            for (int y = picture.getHeight() / 3; y < picture.getHeight() * 2 / 3; y++) {
                light += Color.red(picture.getPixel(x, y)) > 128 ? 1 : 0;
            }
        }
        assertTrue(light > 0);
    }

    /** The sticker button's picker: a stamp of a downloaded pack tapped there is placed on the template as a sticker, and the picker closes. */
    @Test
    public void placesAStickerFromThePicker() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A stamp pack with a cover thumbnail, one stamp folder s0 holding its thumbnail and
        // picture, and a config whose list names s0.
        File pack = new File(app.getFilesDir(), ".CandySelfie/stamp_cats");
        for (String name : new String[]{"thumb.png", "s0/thumb.png", "s0/stamp.png"}) {
            new File(pack, name).getParentFile().mkdirs();
            // photo rewrites stamp.png with green each round, and Files.copy puts it under each of
            // the three names, which differ so no copy hits an existing target.
            Files.copy(new File(photo(app, "stamp.png", Color.GREEN)).toPath(), new File(pack, name).toPath());
        }
        Files.write(new File(pack, "config.json").toPath(), "{\"name\":\"Cats\",\"list\":[\"s0\"]}".getBytes(StandardCharsets.UTF_8));
        StEditorActivity activity = openEditor(app);
        activity.findViewById(R.id.st_edit_sticker_click_rect).performClick();
        // The picker's category list is checked for null first, because it exists only after the
        // picker has been added.
        waitFor(() -> activity.findViewById(R.id.recyclerview_stamp_cate) != null
                && ((ViewGroup) activity.findViewById(R.id.recyclerview_stamp_cate)).getChildCount() > 0);
        ((ViewGroup) activity.findViewById(R.id.recyclerview_stamp_cate)).getChildAt(0).performClick();
        ViewGroup grid = activity.findViewById(R.id.stamp_list);
        waitFor(() -> grid.getChildCount() > 0);
        // The tap goes to the stamp cell's frame view, which the grid item handles.
        grid.getChildAt(0).findViewById(com.cydelor.advanceditor.photoedit.R.id.filter_frame_fl).performClick();
        ViewGroup container = activity.findViewById(R.id.st_edit_container);
        // A placed sticker is added as the container's last child.
        waitFor(() -> container.getChildAt(container.getChildCount() - 1) instanceof StickerView);
        // The new sticker starts in edit mode.
        assertTrue(((StickerView) container.getChildAt(container.getChildCount() - 1)).isInEdit());
        // The picker is gone once its category list can no longer be found.
        waitFor(() -> activity.findViewById(R.id.recyclerview_stamp_cate) == null);
    }

    // crop and filter: each screen's result comes back into the editor

    @Test
    public void croppedPhotoComesBackIntoItsSlot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StEditorActivity activity = openEditor(app);
        // The path openEditor wrote for the blue photo, which the crop request must carry.
        String blue = new File(app.getFilesDir(), "st_blue.png").getPath();
        ViewGroup slots = activity.findViewById(R.id.select_photo_rv_list);
        slots.getChildAt(0).findViewById(R.id.item_rcRelativeLayout).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The popup's crop action starts StCropActivity in place of the gallery.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.ll_crop).performClick();
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(StCropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(blue, crop.getStringExtra("element"));
        View cell = (View) ComponentFactory.Companion.getInstance().getStaticEditComponent().getCellViewViaLayerId("1");
        // The requested crop ratio is the slot cell's size in pixels, so the cut fits the slot.
        assertEquals(cell.getWidth(), crop.getIntExtra("crop_width", -1));
        assertEquals(cell.getHeight(), crop.getIntExtra("crop_height", -1));
        // the crop screen hands back its cached cut under the same key
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("element", photo(app, "st_cut.jpg", Color.GREEN)));
        // The green cut replaces the blue photo in layer "1".
        waitFor(() -> slotColor() == Color.GREEN);
    }

    @Test
    public void filteredPhotoComesBackAsTheSlotsThumbnail() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StEditorActivity activity = openEditor(app);
        activity.findViewById(R.id.st_edit_filter_click_rect).performClick();
        Intent filter = shadowOf(activity).getNextStartedActivity();
        assertEquals(StFilterActivity.class.getName(), filter.getComponent().getClassName());
        // One slot, so the filter screen is sent one photo.
        assertEquals(1, filter.getStringArrayListExtra(StFilterActivity.KEY_ELEMENT).size());
        View proIcon = activity.findViewById(R.id.iv_title_pro);
        // Before any charged filter the pro icon is hidden, which the last wait then reverses.
        assertEquals(View.GONE, proIcon.getVisibility());
        // what the filter screen's confirm does: the filtered photo kept in the layer, its photos' charge flags returned
        IStaticEditComponent component = ComponentFactory.Companion.getInstance().getStaticEditComponent();
        Bitmap filtered = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        filtered.eraseColor(Color.GREEN);
        boolean[] kept = new boolean[1];
        // Called for layer "1" as the filter screen's confirm would call it; the callback is a
        // Kotlin function, so from Java it must return Unit.INSTANCE, and the one-element array
        // lets the lambda record that it ran.
        component.saveFilterResult("1", "warm_Sun", 0.7f, filtered, true, () -> {
            kept[0] = true;
            return kotlin.Unit.INSTANCE;
        });
        waitFor(() -> kept[0]);
        // new Intent(filter) copies the request's extras, and the charges array has one true
        // entry, one for each photo sent.
        shadowOf(activity).receiveResult(filter, Activity.RESULT_OK, new Intent(filter)
                .putExtra(StFilterActivity.ST_FILTER_RESULT_NAME, "warm_Sun").putExtra(StFilterActivity.KEY_CHARGES, new boolean[]{true}));
        RecyclerView slots = activity.findViewById(R.id.select_photo_rv_list);
        waitFor(() -> {
            // The slot thumbnail is read from the adapter's path list and decoded; a missing path
            // or file gives colour 0 and the wait continues.
            String thumb = ((PhotoSelectAdapter) slots.getAdapter()).getPhotoPaths().get(0);
            Bitmap shown = thumb == null ? null : BitmapFactory.decodeFile(thumb);
            int shownColor = shown == null ? 0 : shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
            return Color.green(shownColor) > 200 && Color.blue(shownColor) < 50; // a jpeg of the green layer
        });
        // a charged filter makes the template's save a paid one
        waitFor(() -> proIcon.getVisibility() == View.VISIBLE);
    }
}
