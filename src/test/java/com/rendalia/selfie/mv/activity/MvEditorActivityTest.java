package com.rendalia.selfie.mv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.shop.server.ShopServer;
import com.cydelor.slideplayersdk.view.SPSlideView;
import com.calnonex.component.base.ComponentFactory;
import com.calnonex.component.base.component.static_edit.IStaticEditComponent;
import com.calnonex.player.component.PlayerView;
import com.melnetor.bean.TemplateItem;
import com.rendalia.selfie.mv.R;
import com.rendalia.selfie.mv.adapter.MvPhotoAdapter;
import com.rendalia.selfie.mv.http.MvNetWorkEntity;
import com.rendalia.selfie.mv.http.api.DownloadListener;
import com.rendalia.selfie.mv.music.view.MusicAdjustView;
import com.rendalia.selfie.mv.utils.MvResManager;
import com.rendalia.selfie.statictemplate.activity.StAudioListActivity;
import com.rendalia.selfie.statictemplate.activity.StCropActivity;
import com.rendalia.selfie.statictemplate.activity.StFilterActivity;
import com.rendalia.selfie.statictemplate.bean.MusicItem;
import com.rendalia.selfie.statictemplate.http.model.DownLoadType;
import com.rendalia.selfie.statictemplate.music.local.AudioInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** The MV editor: a template's slideshow made from the user's photo, previewed, saved as MP4 and shared; its photo, crop, filter and music screens' results. */
@RunWith(RobolectricTestRunner.class)
public class MvEditorActivityTest {

    /** The tap throttles keep this test's clock, which the next test's clock starts behind. */
    @After
    public void tearDown() throws Exception {
        MvResManager.INSTANCE.getTemplateDataList().clear();
        for (java.lang.reflect.Field last : new java.lang.reflect.Field[]{com.melnetor.util.ClickThrottle.class.getDeclaredField("sLastPass"),
                com.cydelor.common.utils.ClickUtils.class.getDeclaredField("lastClick")}) {
            last.setAccessible(true);
            last.setLong(null, 0);
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // up to some twenty-five seconds: the photo is decoded and processed off the main thread, slow on a loaded machine
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(condition.getAsBoolean());
    }

    private Application app;
    private MvEditorActivity activity;
    private ActivityController<MvEditorActivity> screen;

    private String photo(String name, int color) throws Exception {
        File file = new File(app.getFilesDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** The editor on a one-slot template (a blue photo in it; 500 ms of slideshow), once its bottom bar shows. */
    private void openEditor() throws Exception {
        openEditor(Color.BLUE);
    }

    /** The editor on a template with a slot (a layer over the whole canvas and a slide) for each photo colour, once its bottom bar shows. */
    private void openEditor(int... colors) throws Exception {
        app = RuntimeEnvironment.getApplication();
        File root = new File(app.getFilesDir(), "mvtemplate");
        root.mkdirs();
        StringBuilder layers = new StringBuilder();
        StringBuilder slides = new StringBuilder();
        ArrayList<String> photos = new ArrayList<>();
        for (int i = 1; i <= colors.length; i++) {
            layers.append(i > 1 ? "," : "").append("{\"id\":\"").append(i).append("\",\"type\":\"media\",\"editable\":1,\"path\":\"")
                    .append(i).append("\",\"constraints\":[0,0,0,0]}");
            slides.append(i > 1 ? "," : "").append("{\"index\":").append(i).append(",\"type\":\"slide\",\"path\":\"slide").append(i).append("\"}");
            photos.add(photo("mv_photo" + i + ".png", colors[i - 1]));
        }
        Files.write(new File(root, "layout.json").toPath(), ("{\"aspect_ratio\":\"1:1\",\"canvas_size\":\"{100, 100}\","
                + "\"version\":2.0,\"bg_color\":\"#FFFFFF\",\"layers\":[" + layers + "]}").getBytes(StandardCharsets.UTF_8));
        // the slideshow's description, stored inverted as the player's template files are
        byte[] compose = ("{\"w\":64,\"h\":64,\"lifetime\":500,\"fps\":10,"
                + "\"layers\":[" + slides + "]}").getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < compose.length; i++) compose[i] = (byte) ~compose[i];
        Files.write(new File(root, "compose.json").toPath(), compose);
        MvResManager.INSTANCE.getTemplateDataList().add(new TemplateItem(1, 11, 0, null, 0, 0, null, null, null,
                null, null, 0, 0, "", 999999, 0, "http://templates/11.7z", 0L, 0, 1, null, null, "", null, false, false));
        Intent intent = new Intent(app, MvEditorActivity.class).putExtra("key_res_index", 0)
                .putExtra("key_path", root.getPath()).putExtra("key_mv_user_photos", photos);

        screen = Robolectric.buildActivity(MvEditorActivity.class, intent);
        activity = screen.setup().visible().get();
        PlayerView playerView = activity.findViewById(R.id.mv_animview);
        ((SPSlideView) playerView.getChildAt(0)).getSurfaceTextureListener()
                .onSurfaceTextureAvailable(new SurfaceTexture(0), 64, 64);
        View bottom = activity.findViewById(R.id.mv_layout_bottom);
        waitFor(() -> bottom.getVisibility() == View.VISIBLE);
    }

    /** The slot list's thumbnails are JPEGs: a colour within a few steps. */
    private static boolean near(int color, int expected) {
        return Math.abs(Color.red(color) - Color.red(expected)) + Math.abs(Color.green(color) - Color.green(expected))
                + Math.abs(Color.blue(color) - Color.blue(expected)) < 12;
    }

    /** A colour of the slot's photo (inside the layer's cell) as the slot list shows it. */
    private int slotThumbColor() {
        RecyclerView slots = activity.photoAdjustView.findViewById(R.id.select_photo_rv_list);
        String path = ((MvPhotoAdapter) slots.getAdapter()).getPhotos().get(0);
        Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
        return bitmap == null ? 0 : bitmap.getPixel(bitmap.getWidth() / 10, bitmap.getHeight() / 10);
    }

    /** A colour of the slot's layer (near the far corner of its cell, which fills the canvas) in the static editor. */
    private static int layerColor() {
        return layerColor(0);
    }

    private static int layerColor(int slot) {
        IStaticEditComponent component = ComponentFactory.Companion.getInstance().getStaticEditComponent();
        Bitmap bitmap = MvEditorActivity.getLayerBitmapSafe(component, MvEditorActivity.getEditableLayers(component).get(slot).getLayerId());
        return bitmap == null ? 0 : bitmap.getPixel(bitmap.getWidth() * 9 / 10, bitmap.getHeight() * 9 / 10);
    }

    /** The slot tapped and one entry of its menu (album or crop) chosen: the screen that is started. */
    private Intent chooseFromSlotMenu(int entry) {
        RecyclerView slots = activity.photoAdjustView.findViewById(R.id.select_photo_rv_list);
        slots.getChildAt(0).findViewById(R.id.item_rcRelativeLayout).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void previewsThePhotosSlideshowThenSavesAndSharesIt() throws Exception {
        openEditor();
        assertEquals(1, activity.photoAdjustView.maxSelectCount);
        assertEquals(Color.BLUE, layerColor());
        saveAndShare();
    }

    /** With two slots the player is ready only once each slot's element holds its crop (the story's elements are read for the player). */
    @Test
    public void previewsAndSavesATwoSlotTemplate() throws Exception {
        openEditor(Color.RED, Color.GREEN);
        assertEquals(2, activity.photoAdjustView.maxSelectCount);
        assertEquals(Color.RED, layerColor(0));
        assertEquals(Color.GREEN, layerColor(1));
        saveAndShare();
    }

    /** The play icon is down while the preview plays, up once the screen's pause pauses it, down again when a tap plays it on. */
    @Test
    public void playIconShowsOnlyWhileThePreviewIsPaused() throws Exception {
        openEditor();
        View playIcon = activity.findViewById(R.id.mv_iv_play);
        waitFor(() -> playIcon.getVisibility() == View.GONE);
        screen.pause();
        waitFor(() -> playIcon.getVisibility() == View.VISIBLE);
        screen.resume();
        activity.findViewById(R.id.mv_animview).performClick();
        waitFor(() -> playIcon.getVisibility() == View.GONE);
    }

    private void saveAndShare() throws Exception {
        activity.findViewById(R.id.mv_bt_save).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.melnetor.share.ShareActivity", share.getComponent().getClassName());
        File video = new File(share.getStringExtra("shareImagePath"));
        assertTrue(video.getPath(), video.getPath().contains("DCIM") && video.getName().endsWith(".mp4") && video.length() > 0);
    }

    @Test
    public void replacesTheSlotsPhotoWithOnePickedInTheGallery() throws Exception {
        openEditor();
        Intent gallery = chooseFromSlotMenu(R.id.ll_album);
        assertEquals(MvGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo("mv_red.png", Color.RED));
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("key_mv_user_photos", picked));
        waitFor(() -> layerColor() == Color.RED && near(slotThumbColor(), Color.RED));
    }

    @Test
    public void keepsTheSlotsCrop() throws Exception {
        openEditor();
        Intent crop = chooseFromSlotMenu(R.id.ll_crop);
        assertEquals(StCropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(100, crop.getIntExtra("crop_width", 0));
        // the crop screen hands back its cropped copy of the photo
        String cropped = photo("mv_cropped.png", Color.GREEN);
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("element", cropped));
        waitFor(() -> layerColor() == Color.GREEN && near(slotThumbColor(), Color.GREEN));
    }

    @Test
    public void showsTheFilterScreensResultAndItsCharge() throws Exception {
        openEditor();
        View save = activity.findViewById(R.id.mv_bt_save);
        assertFalse(save.isSelected());
        activity.findViewById(R.id.mv_filter_click_rect).performClick();
        Intent filter = shadowOf(activity).getNextStartedActivity();
        assertEquals(StFilterActivity.class.getName(), filter.getComponent().getClassName());
        // the filter screen keeps its filtered photo in the layer, then hands back a paid filter's charge
        IStaticEditComponent component = ComponentFactory.Companion.getInstance().getStaticEditComponent();
        Bitmap filtered = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        filtered.eraseColor(Color.YELLOW);
        component.saveFilterResult(MvEditorActivity.getEditableLayers(component).get(0).getLayerId(), "filter/sun", 0.7f, filtered, false, null);
        shadowOf(activity).receiveResult(filter, Activity.RESULT_OK, new Intent(filter)
                .putExtra(StFilterActivity.ST_FILTER_RESULT_NAME, "warm_Sun").putExtra(StFilterActivity.KEY_CHARGES, new boolean[]{true}));
        waitFor(() -> near(slotThumbColor(), Color.YELLOW));
        assertTrue(save.isSelected());
    }

    @Test
    public void setsALocalSongTrimmedToTheTemplatesLength() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        openEditor();
        activity.findViewById(R.id.mv_music_click_rect).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        RecyclerView songs = activity.musicPanel.findViewById(R.id.rv_music_list);
        songs.getChildAt(MusicItem.LOCAL_POS).findViewById(R.id.music_normal_icon).performClick();
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(StAudioListActivity.class.getName(), list.getComponent().getClassName());

        File song = new File(app.getCacheDir(), "song.mp3");
        Files.write(song.toPath(), new byte[]{1, 2, 3});
        AudioInfo info = new AudioInfo();
        info.name = "song.mp3";
        info.path = song.getPath();
        info.duration = 60000;
        shadowOf(activity).receiveResult(list, Activity.RESULT_OK, new Intent().putExtra("audioInfo", info));
        // the trim view opens with the template's length as the clip's
        View trim = activity.musicPanel.findViewById(R.id.view_music_adjust);
        assertEquals(View.VISIBLE, trim.getVisibility());
        assertEquals(500, MusicAdjustView.MAX_DURATION_MS);

        trim.findViewById(R.id.iv_ok).performClick();
        activity.musicPanel.findViewById(R.id.iv_music_confirm).performClick();
        MusicItem music = activity.musicPanel.getCurrentMusic();
        assertEquals("song.mp3", music.mMusicName);
        assertTrue(new File(music.mMusicPath).isFile());
        assertEquals("song.mp3", ((TextView) activity.findViewById(R.id.tv_music_name)).getText().toString());
    }

    /** The template has no music layer: the preview makes one for the chosen song and plays it (the song is raw PCM to the codec stand-in). */
    @Test
    public void playsTheChosenSongOnATemplateWithoutAMusicLayer() throws Exception {
        openEditor();
        File song = new File(app.getCacheDir(), "song.pcm");
        // a second of it, as a song's last frame goes unplayed when the decoder has already ended
        byte[] samples = new byte[44100 * 4];
        Arrays.fill(samples, (byte) 7);
        Files.write(song.toPath(), samples);
        AtomicBoolean played = new AtomicBoolean();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            if (data.length > 0 && data[0] == 7) played.set(true);
        });
        activity.applyMusic(new MusicItem("song", "", song.getPath(), 3));
        waitFor(played::get);
    }

    /** The music panel's download of a song, made again once the saved song is gone: it is fetched again and reported. */
    @Test
    public void downloadsASongAgainOnceItsFileIsGone() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShopServer server = new ShopServer();
        try {
            File song = new File(app.getCacheDir(), "mv_music/101.m4a");
            for (int round = 0; round < 2; round++) {
                AtomicReference<String> result = new AtomicReference<>();
                MvNetWorkEntity.INSTANCE.download("101", server.getHost() + "/files/song101", song.getPath(), 0,
                        DownLoadType.M4A, new DownloadListener() {
                            @Override public void onStart() { }
                            @Override public void onProgress(int progress) { }
                            @Override public void onSuccess(String path) { result.set(path); }
                            @Override public void onFailure(String message) { result.set("failed: " + message); }
                        });
                waitFor(() -> result.get() != null);
                assertEquals(song.getAbsolutePath(), result.get());
                assertTrue(song.delete());
            }
        } finally {
            server.stop();
        }
    }
}
