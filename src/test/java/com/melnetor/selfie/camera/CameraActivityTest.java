/*
 * Runs CameraActivity under Robolectric as the home screen opens it. The camera is a shadow that
 * returns a 64x48 red JPEG, alongside a simulated accelerometer and free-space figures registered
 * for the camera folder. setUp clears the CameraConfig singleton and PictureCamera.last so each
 * test starts afresh, and openCamera waits for the preview and feeds one upright frame before any
 * control is tapped. Capture tests inspect the saved file's size and EXIF orientation through the
 * path handed to ShareActivity, and the sticker tests download packs from a local HttpServer whose
 * address reaches the sticker client through the sticker.server system property. All waiting is
 * polling with short sleeps while draining or advancing the main looper.
 */
package com.melnetor.selfie.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lanrovo.camerabase.Camera1ControllerTest;
import com.melnetor.main.MainActivity;
import com.melnetor.selfie.R;
import com.melnetor.util.CameraStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.sticker.server.StickerServer;
import com.melnetor.selfie.AppConfig;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** The camera screen, opened from the home screen, on Robolectric's camera. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraActivityTest.PictureCamera.class)
public class CameraActivityTest {

    /** Robolectric's camera, which here takes a 64x48 red JPEG as its picture. */
    @Implements(Camera.class)
    public static class PictureCamera extends ShadowCamera {
        /**
         * The camera most recently opened through this shadow; previewFrame and the flash test
         * read it, and setUp clears it.
         */
        static Camera last;
        /**
         * The real Camera this shadow is attached to, passed back to the JPEG callback.
         */
        @RealObject Camera real;

        @Implementation
        protected static Camera open(int cameraId) {
            // Delegates to ShadowCamera.open so its bookkeeping, such as the last opened id and
            // previewing state, still happens, and records the result.
            return last = ShadowCamera.open(cameraId);
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Only the jpeg callback is called; the shutter and raw callbacks are not.
            Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.RED);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Quality 90; the bytes are delivered synchronously on the calling thread.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), real);
        }
    }

    @Before
    public void setUp() throws Exception {
        // the camera settings are a process-wide singleton holding the Application it first saw
        java.lang.reflect.Field instance = CameraConfig.class.getDeclaredField("instance");
        // Nulling the static field makes the next getInstance build a fresh instance for this
        // test's Application.
        instance.setAccessible(true);
        instance.set(null, null);
        PictureCamera.last = null;
        // Two cameras, so the switch test can move from id 1 to id 0.
        Camera1ControllerTest.addCameras(2);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Mounted external storage and 100000 free and available blocks for cameraDir let a photo
        // be saved; the no-space test registers zero blocks over this.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Added before the activity is built, so getDefaultSensor finds an accelerometer.
        shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ShadowStatFs.registerStats(CameraStorage.cameraDir, 100000, 100000, 100000);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about 5 seconds; the final idle runs whatever the last round
        // posted, so await(() -> false) is a plain 5-second wait that shows nothing happened.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the camera as the home screen's camera button does, and runs its preview. */
    private static CameraActivity openCamera() throws InterruptedException {
        // Built from the intent the home camera button sends, so the camera sees the same extras
        // as in use.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(sweet.selfie.lite.R.id.iv_camera).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        previewFrame();
        return camera;
    }

    private static SensorManager sensors() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    /** Waits for the camera's preview and has it deliver a frame, the device held upright. */
    private static void previewFrame() throws InterruptedException {
        // The preview starts asynchronously, so this waits until the shadow camera is open and
        // previewing.
        await(() -> PictureCamera.last != null && shadowOf(PictureCamera.last).isPreviewing());
        Sensor accelerometer = sensors().getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Gravity along +y, (0, 9.81, 0), is the device held upright in portrait.
        shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{0, 9.81f, 0}).setTimestamp(1).build());
        Camera.Parameters parameters = PictureCamera.last.getParameters();
        // Flash modes are given to the parameters and written back with setParameters, so the
        // flash control has modes to offer.
        shadowOf(parameters).setSupportedFlashModes("off", "on", "auto", "torch");
        PictureCamera.last.setParameters(parameters);
        Camera.Size size = parameters.getPreviewSize();
        // A zeroed buffer sized width*height*3/2, the YUV 4:2:0 frame size; for a 640x480 preview
        // that is 460800 bytes.
        shadowOf(PictureCamera.last).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String awaitShare(CameraActivity camera) throws InterruptedException {
        Intent[] share = new Intent[1];
        // The assignment inside the condition keeps the first intent found; getNextStartedActivity
        // consumes it, so polling goes on until one appears.
        await(() -> (share[0] = shadowOf(camera).getNextStartedActivity()) != null);
        assertEquals("com.melnetor.share.ShareActivity", share[0].getComponent().getClassName());
        // The extra must read 1 for a photo coming from the camera.
        assertEquals(1, share[0].getIntExtra("share_from_activity", 0));
        return share[0].getStringExtra("shareImagePath");
    }

    @Test
    public void takesAPhotoWithTheFrontCameraAndHandsItToTheShareScreen() throws Exception {
        CameraActivity camera = openCamera();
        // The camera opens first on id 1, the front one.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        camera.findViewById(R.id.iv_camera_capture).performClick();
        String path = awaitShare(camera);
        // The path doubles as the failure message.
        assertTrue(path, path.startsWith(CameraStorage.cameraDir));
        byte[] jpeg = Files.readAllBytes(new File(path).toPath());
        Bitmap photo = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // the camera's picture, cropped to the preview's taller ratio
        assertEquals(64, photo.getWidth());
        assertTrue(photo.getHeight() < 48);
        // the front camera's picture turns by its sensor's 270 degrees, mirrored as the preview was
        assertEquals(ExifInterface.ORIENTATION_TRANSPOSE,
                new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
    }

    @Test
    public void switchesToTheBackCameraAndTheTimerCountsDownBeforeThePhoto() throws Exception {
        CameraActivity camera = openCamera();
        // Switching reopens the camera on id 0, and previewFrame runs again for the new camera's
        // preview and parameters.
        camera.findViewById(R.id.tv_camera_switch).performClick();
        await(() -> ShadowCamera.getLastOpenedCameraId() == 0);
        previewFrame();
        TextView timer = camera.findViewById(R.id.tv_camera_timer);
        // One tap sets the 3-second timer, and the label shows it through camera_timer.
        timer.performClick();
        assertEquals(camera.getString(R.string.camera_timer, 3), timer.getText().toString());
        camera.findViewById(R.id.iv_camera_capture).performClick();
        TextView countdown = camera.findViewById(R.id.tv_camera_countdown);
        // Polled until the countdown reads 3, which shows that the count has started.
        await(() -> "3".contentEquals(countdown.getText()));
        assertEquals(View.VISIBLE, countdown.getVisibility());
        String path = awaitShare(camera);
        // The countdown is hidden again once the photo is handed on.
        assertEquals(View.GONE, countdown.getVisibility());
        // The back camera's picture is tagged ROTATE_90, unmirrored.
        assertEquals(ExifInterface.ORIENTATION_ROTATE_90,
                new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
    }

    @Test
    public void aTapDuringTheCountdownCancelsThePhoto() throws Exception {
        CameraActivity camera = openCamera();
        camera.findViewById(R.id.tv_camera_timer).performClick();
        camera.findViewById(R.id.iv_camera_capture).performClick();
        TextView countdown = camera.findViewById(R.id.tv_camera_countdown);
        await(() -> "3".contentEquals(countdown.getText()));
        // A second capture tap during the countdown cancels it.
        camera.findViewById(R.id.iv_camera_capture).performClick();
        // Waits the full five seconds, so a photo would have reached the share screen if one had
        // been taken.
        await(() -> false);
        assertNull(shadowOf(camera).getNextStartedActivity());
        assertEquals(View.GONE, countdown.getVisibility());
    }

    @Test
    public void withoutStorageSpaceNoPhotoIsSaved() throws Exception {
        // Zero free and available blocks replace setUp's figures for cameraDir.
        ShadowStatFs.registerStats(CameraStorage.cameraDir, 100, 0, 0);
        CameraActivity camera = openCamera();
        // list returns null while the folder does not exist, which counts as 0 files; the final
        // check calls list directly, so the folder has to exist by then.
        String[] before = new File(CameraStorage.cameraDir).list();
        camera.findViewById(R.id.iv_camera_capture).performClick();
        await(() -> false);
        assertNull(shadowOf(camera).getNextStartedActivity());
        assertEquals(before == null ? 0 : before.length, new File(CameraStorage.cameraDir).list().length);
    }

    @Test
    public void flashGoesOnAndAuto() throws Exception {
        CameraActivity camera = openCamera();
        TextView flash = camera.findViewById(R.id.tv_camera_flash);
        assertEquals(View.VISIBLE, flash.getVisibility());
        flash.performClick();
        // Each tap moves the mode on, off to on and then on to auto, setting the camera parameters
        // and the label together.
        assertEquals("on", PictureCamera.last.getParameters().getFlashMode());
        assertEquals(camera.getString(R.string.camera_flash, "on"), flash.getText().toString());
        flash.performClick();
        assertEquals(camera.getString(R.string.camera_flash, "auto"), flash.getText().toString());
        assertEquals("auto", PictureCamera.last.getParameters().getFlashMode());
    }

    @Test
    public void effectsMenuTurnsBeautyAndTheFiltersOn() throws Exception {
        CameraActivity camera = openCamera();
        TextView beauty = camera.findViewById(R.id.tv_camera_beauty);
        TextView filter = camera.findViewById(R.id.tv_camera_filter);
        assertEquals(camera.getString(R.string.camera_beauty_off), beauty.getText().toString());
        beauty.performClick();
        assertEquals(camera.getString(R.string.camera_beauty_on), beauty.getText().toString());
        // Beauty is applied to the effect controller and also stored in CameraConfig.
        assertTrue(camera.getEffectController().isBeautyEnabled());
        assertTrue(CameraConfig.getInstance(camera).isBeautyEnabled());
        filter.performClick();
        // The first filter tap picks Girly from filters/default.
        assertTrue(camera.getEffectController().getFilter().getPath().startsWith("filters/default/Girly"));
        assertEquals(camera.getString(R.string.camera_filter, "Girly"), filter.getText().toString());
        // Two more taps bring the label to the no-filter entry.
        filter.performClick();
        filter.performClick();
        assertEquals(camera.getString(R.string.camera_filter, camera.getString(R.string.camera_filter_none)),
                filter.getText().toString());
    }

    @Test
    public void aSceneWithMusicPlaysIt() throws Exception {
        CameraActivity camera = openCamera();
        File scene = Files.createTempDirectory("scene").toFile();
        // A scene folder's Config JSON names its music under bgm, and the player must be given the
        // folder path joined with that name.
        Files.write(new File(scene, "Config").toPath(), "{\"bgm\":\"music.m4a\"}".getBytes(StandardCharsets.UTF_8));
        camera.getEffectController().setBundle(scene.getPath());
        assertEquals(scene.getPath() + File.separator + "music.m4a", AudioPlayer.getInstance().getCurrentPath());
    }

    @Test
    public void backClosesTheCamera() throws Exception {
        CameraActivity camera = openCamera();
        camera.findViewById(R.id.iv_camera_back).performClick();
        assertTrue(camera.isFinishing());
    }

    private HttpServer stickerServer;

    @After
    public void stopStickerServer() throws Exception {
        if (stickerServer != null) {
            // Stops at once with no delay, then drops the property and rebuilds the client state,
            // so the next test does not reach this server's address.
            stickerServer.stop(0);
            System.clearProperty("sticker.server");
            resetStickerClient();
        }
    }

    /**
     * The sticker server's client reads its address setting when it is made, and its cache keeps the
     * preferences of the Application it first saw.
     */
    private static void resetStickerClient() throws Exception {
        java.lang.reflect.Field client = StickerServer.class.getDeclaredField("instance");
        client.setAccessible(true);
        client.set(null, null);
        // The fields are nulled on the existing cache instance rather than replacing the instance.
        for (String name : new String[]{"configPrefs", "switchPrefs", "context"}) {
            java.lang.reflect.Field field = com.cydelor.sticker.cache.StickerCache.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(com.cydelor.sticker.cache.StickerCache.getInstance(), null);
        }
    }

    /** Serves a reply on the stand-in sticker server. */
    private void serve(String path, byte[] body) {
        // Each context answers every request under its path with 200 and the fixed body, declaring
        // the exact length up front.
        stickerServer.createContext(path, exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    private static RecyclerView.ViewHolder awaitHolder(RecyclerView list, int position) throws InterruptedException {
        // Holders appear only after the list binds, which may take looper time.
        idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** Runs the main looper's clock on while waiting (the sticker menu holds a download's end back). */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 2500 rounds, each sleeping 10 ms of real time and advancing the looper's clock by
        // 50 ms, so up to 125 seconds of looper time can pass.
        for (int i = 0; i < 2500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * Opens the camera's sticker menu on a stand-in sticker server whose one scene, Party, holds the
     * sticker id, packed as pack (none: not found), and taps that sticker.
     */
    private CameraActivity tapServerSticker(int id, byte[] pack) throws Exception {
        // Port 0 lets the system choose a free port, which is read back to form the base address.
        stickerServer = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        String base = "http://localhost:" + stickerServer.getAddress().getPort() + "/";
        // One scene, id 5 named Party; its resource list has one sticker whose thumb and pack URLs
        // point back here, for id 41 base + "41.png" and base + "41.7z".
        serve("/sweet/res/sceneApi/listAllScene", ("{\"c\":200,\"t\":1,\"d\":[{\"sceneId\":5,"
                + "\"sceneName\":\"Party\",\"sceneIcon\":\"NULL\"}]}").getBytes(StandardCharsets.UTF_8));
        serve("/sweet/res/sceneApi/listResource", ("{\"c\":200,\"t\":2,\"d\":[{\"resId\":" + id + ",\"resThumb\":\""
                + base + id + ".png\",\"resPackage\":\"" + base + id + ".7z\"}]}").getBytes(StandardCharsets.UTF_8));
        // Without a served pack, HttpServer answers the pack URL with 404.
        if (pack != null) {
            serve("/" + id + ".7z", pack);
        }
        stickerServer.start();
        // The property is set before the reset, so the freshly made client reads this address.
        System.setProperty("sticker.server", base);
        resetStickerClient();
        // The data directory gets free-space figures, as cameraDir did in setUp.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);

        CameraActivity camera = openCamera();
        camera.findViewById(R.id.tv_camera_sticker).performClick();
        View menu = camera.findViewById(R.id.sticker_menu);
        assertEquals(View.VISIBLE, menu.getVisibility());
        // MY and the server's Party scene, whose page opens first.
        RecyclerView scenes = menu.findViewById(R.id.rv_sticker_scenes);
        // Tapping position 1 opens Party's page.
        awaitHolder(scenes, 1).itemView.performClick();
        RecyclerView[] page = new RecyclerView[1];
        // Pages build asynchronously, so this polls until one whose first sticker has this id is
        // showing.
        await(() -> (page[0] = findStickerPage(menu, id)) != null);
        // Tapping the first sticker starts its download.
        awaitHolder(page[0], 0).itemView.performClick();
        return camera;
    }

    /** A sticker pack as the sticker server serves it: a 7z holding its config.json. */
    public static byte[] stickerPack() throws IOException {
        File pack = File.createTempFile("sticker", ".7z");
        // Written through a temp file and read back as bytes; the archive holds one entry,
        // config.json, containing an empty JSON object.
        try (SevenZOutputFile out = new SevenZOutputFile(pack)) {
            SevenZArchiveEntry entry = new SevenZArchiveEntry();
            entry.setName("config.json");
            out.putArchiveEntry(entry);
            out.write("{}".getBytes(StandardCharsets.UTF_8));
            out.closeArchiveEntry();
        }
        return Files.readAllBytes(pack.toPath());
    }

    @Test
    public void aStickerPickedFromTheServerIsDownloadedUnpackedAndSetOnTheCamera() throws Exception {
        CameraActivity camera = tapServerSticker(41, stickerPack());
        // The pack for id 41 is unpacked under sTempPath/41.
        String unpacked = AppConfig.sTempPath + "/41";
        // Polled with the looper clock running, because the menu holds back the end of a download.
        idleUntil(() -> camera.getEffectController().getStickerPath().startsWith(unpacked));
        assertTrue(camera.getEffectController().getStickerPath(), camera.getEffectController().getStickerPath().startsWith(unpacked));
        // The unpacked config.json shows the archive was extracted, not just downloaded.
        assertTrue(new File(unpacked, "config.json").exists());
    }

    @Test
    public void aStickerWhosePackIsNotFoundIsMarkedFailedAndNotSet() throws Exception {
        CameraActivity camera = tapServerSticker(42, null);
        com.melnetor.selfie.menu.sticker.StickerManager status = com.melnetor.selfie.menu.sticker.StickerManager.getInstance();
        // Polls the sticker's status until it reads 3.
        idleUntil(() -> "3".equals(status.getStickerName(42)));
        // Failed ("3"): the cell offers the download again.
        assertEquals("3", status.getStickerName(42));
        // The failure also shows the network error toast.
        assertEquals(camera.getString(R.string.common_network_error), ShadowToast.getTextOfLatestToast());
        // The effect's sticker path must not point into a folder for 42.
        assertFalse(camera.getEffectController().getStickerPath().contains("/42"));
    }

    /** The shown sticker page whose first sticker is the given one. */
    private static RecyclerView findStickerPage(View menu, int id) {
        androidx.viewpager.widget.ViewPager pager = menu.findViewById(R.id.vp_sticker_pages);
        // Only pages the ViewPager has already created as children are searched, and null is
        // returned until one matches.
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView list = pager.getChildAt(i).findViewById(R.id.rv_sticker_page);
            com.melnetor.selfie.menu.sticker.StickerAdapter adapter = (com.melnetor.selfie.menu.sticker.StickerAdapter) list.getAdapter();
            // A null first item means the page holds no sticker yet.
            if (adapter.toDataPosition(0) != null && adapter.toDataPosition(0).getResId() == id) {
                return list;
            }
        }
        return null;
    }
}
