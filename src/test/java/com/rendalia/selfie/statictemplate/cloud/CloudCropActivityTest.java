/*
 * Drives the cloud style flow end to end under Robolectric, following each screen's
 * started-activity intent into the next screen. A local CloudAlgoServer answers every cloud
 * request, and its per-path hit counts prove how many style requests ran. setUp points both cloud
 * config singletons at that server and clears the shared template list and tap throttle. tearDown
 * stops the server and resets the subscriber flag, the throttle and the list, so no test inherits
 * another's global state. waitFor pumps the main looper while background work finishes, which lets
 * asynchronous loads, uploads and saves complete before each assertion.
 */
package com.rendalia.selfie.statictemplate.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;

import com.melnetor.bean.TemplateItem;
import com.melnetor.selfie.AppConfig;
import com.rendalia.selfie.mv.utils.MvResManager;
import com.rendalia.selfie.statictemplate.R;
import com.rendalia.selfie.statictemplate.cloud.avatar.AvatarEditActivity;
import com.rendalia.selfie.statictemplate.cloud.avatar.AvatarResDownloadHelper;
import com.rendalia.selfie.statictemplate.cloud.barbie.BarbieEditActivity;
import com.rendalia.selfie.statictemplate.cloud.globalcartoon.GlobalCartoonEditActivity;
import com.rendalia.selfie.statictemplate.cloud.threedi.ThreeDiEditActivity;
import com.lanrovo.cloudalgo.server.CloudAlgoServer;
import com.lanrovo.compoent.cloudalgo.common.CloudAlgoConfig;
import com.lanrovo.component.cloudalgo.filter.CloudConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The cloud style flow: face crop with its ad gate, cloud processing, the Barbie style screen. */
@RunWith(RobolectricTestRunner.class)
public class CloudCropActivityTest {
    private Application app;
    /**
     * A fresh local algorithm server for each test. Its hits map counts requests per path: one
     * style request after processing, and two once a second style is tapped.
     */
    private CloudAlgoServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new CloudAlgoServer();
        // Both config singletons get the server's host, so requests from either cloud client reach
        // the local server and not a remote one.
        CloudConfig.getInstance().setHost(server.getHost());
        CloudAlgoConfig.getInstance().setHost(server.getHost());
        // The local server speaks plain HTTP, so HTTPS is switched off for these requests.
        CloudAlgoConfig.getInstance().setUseHttps(false);
        // The template list is a process-wide singleton. Clearing it keeps items from earlier
        // tests from sitting at index 0 when setCurrentIndex(0) is called.
        MvResManager.INSTANCE.getTemplateDataList().clear();
        resetTapThrottle();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        resetTapThrottle();
        // The subscriber flag is global. Tests that grant it must not leave later tests running as
        // a subscriber.
        AppConfig.getInstance().setVipGranted(false);
        MvResManager.INSTANCE.getTemplateDataList().clear();
    }

    private String portrait() throws Exception {
        // The default blue background serves the crop tests. Tests that start at processing pass
        // their own colour, so each one uploads a different photo.
        return portrait(Color.rgb(30, 60, 200));
    }

    /** Each test's photo differs: the cloud client keeps uploaded photos by their digest. */
    private String portrait(int background) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(640, 640, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(background);
        Paint paint = new Paint();
        paint.setColor(Color.rgb(224, 172, 140));
        // A skin-coloured oval in the middle of the frame, for the crop page to find a face in
        // before it shows Next.
        canvas.drawOval(160, 120, 480, 560, paint);
        // The file name is fixed, so each call overwrites the previous portrait. Only the
        // background colour makes the bytes, and so the digest, differ between tests.
        File file = new File(app.getFilesDir(), "portrait.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file.getAbsolutePath();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 2500 times. Each pass takes a real 10 ms sleep, so worker threads can
        // progress, and then 50 ms of simulated main-looper time, so their posted callbacks run.
        // That is roughly 25 s of wall time before giving up.
        for (int i = 0; i < 2500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Re-checks after the loop, so a timeout fails here rather than letting the caller carry
        // on with an unmet condition.
        assertTrue(condition.getAsBoolean());
    }

    /** Taps pass a throttle on the clock, which every test starts anew. */
    private static void resetTapThrottle() throws Exception {
        // Reflection zeroes the private static last-pass time. Without this, the first tap of a
        // test could fall within the throttle window of the previous test's tap and be ignored.
        java.lang.reflect.Field last = com.melnetor.util.ClickThrottle.class.getDeclaredField("sLastPass");
        last.setAccessible(true);
        last.setLong(null, 0L);
    }

    /**
     * Taps the list's second style and waits until it is selected and made in the cloud (a new
     * picture, a second style request); then saves and checks the share screen gets the picture.
     */
    private void pickSecondStyleAndShare(Activity screen, android.widget.ImageView preview,
            androidx.recyclerview.widget.RecyclerView list, java.util.function.Supplier<String> selected,
            String style, int saveId) throws Exception {
        // Kept to prove by reference that the tap replaced the preview drawable, not just
        // reselected the item.
        android.graphics.drawable.Drawable first = preview.getDrawable();
        // Measuring and laying out at 1080x300 makes the list bind its view holders, so the holder
        // at position 1 exists and can be clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 300);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Waits on the adapter's selected style name, which changes only once the tap is handled.
        waitFor(() -> style.equals(selected.get()));
        assertTrue(preview.getDrawable() != first);
        // Two style requests in total: the first made by the processing page, the second by this
        // tap.
        assertEquals(2, (int) server.hits.get("/algo/v1/pic/style"));

        screen.findViewById(saveId).performClick();
        // Saving is asynchronous, so this waits until an activity has been started before reading
        // the intent.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.melnetor.share.ShareActivity", share.getComponent().getClassName());
        // The file at shareImagePath must exist with content, not only be named in the extra.
        assertTrue(new File(share.getStringExtra("shareImagePath")).length() > 0);
    }

    /** Opens the crop page on a cartoon template of the given charge level and taps Next once the face is found. */
    private CloudCropActivity cropAndTapNext(String chargeLevel) throws Exception {
        // Default extras: type 10, crop_mode 0 and a style bean whose fourth argument is
        // "cartoon".
        return cropAndTapNext(chargeLevel, new Intent().putExtra("KEY_INIT_TYPE", 10).putExtra("crop_mode", 0)
                .putExtra("key_cloud_style_path", new CloudBean("", "", "", "cartoon", "")));
    }

    /** As above, with the template type's extras as the router gives them. */
    private CloudCropActivity cropAndTapNext(String chargeLevel, Intent extras) throws Exception {
        // Template id 11 matches the key_id extra below. The charge level is the only argument the
        // tests vary: "1" for a paid template, "" for a subscription one.
        MvResManager.INSTANCE.getTemplateDataList().add(new TemplateItem(1, 11, 0, null, 0, 0, null, null, null,
                null, null, 0, 0, chargeLevel, 999999, 0, null, 0L, 0, 1, null, null, "", null, false, false));
        // Index 0 is the item just added, because setUp cleared the list.
        MvResManager.INSTANCE.setCurrentIndex(0);
        Intent intent = new Intent(app, CloudCropActivity.class)
                .putExtras(extras)
                .putExtra("key_id", 11)
                .putExtra("element", portrait());
        // setup() runs create, start and resume, so the crop page begins loading the portrait at
        // once.
        ActivityController<CloudCropActivity> controller = Robolectric.buildActivity(CloudCropActivity.class, intent).setup();
        CloudCropActivity activity = controller.get();
        View done = activity.findViewById(R.id.fl_crop_done_bg);
        // Next is shown only after the face is found, so tapping earlier would have no effect.
        waitFor(() -> done.getVisibility() == View.VISIBLE);

        done.performClick();
        // Returns once Next has started something. The intent is only peeked, so the caller can
        // still take it with getNextStartedActivity.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return activity;
    }

    /** A paid template with no rewarded ad to watch goes on locked: the gate stays. */
    @Test
    public void paidTemplateWithoutRewardGoesOnLocked() throws Exception {
        CloudCropActivity activity = cropAndTapNext("1");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CloudProcessingActivity.class.getName(), next.getComponent().getClassName());
        // The default of true means this passes only if the intent carries key_lock explicitly set
        // to false.
        assertFalse(next.getBooleanExtra("key_lock", true));
        // The cropped face was written to a real, non-empty file that processing will upload.
        assertTrue(new File(next.getStringExtra("element")).length() > 0);
        // The template type from the crop intent is carried to processing unchanged.
        assertEquals(10, next.getIntExtra("KEY_INIT_TYPE", -1));
    }

    /** A subscription template (charge level "") sends a normal user to the subscription page; processing waits for its payment. */
    @Test
    public void subscriptionTemplateGoesOnOnlyAfterPayment() throws Exception {
        // A charge level of "" marks a subscription template. For a non-subscriber, Next opens the
        // subscribe page instead of processing.
        CloudCropActivity activity = cropAndTapNext("");
        Intent subscribe = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.melnetor.selfie.subscribe.SubscribeActivity", subscribe.getComponent().getClassName());
        // The request code sent to the subscribe page. The pay-success event below carries the
        // same code.
        int code = subscribe.getIntExtra("subsribeact_code", -1);
        // Two simulated seconds pass with no payment, and nothing else may be started in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(null, shadowOf(activity).peekNextStartedActivity()); // unpaid: no payment, no processing

        // Set before the event is posted, so the flag already reads true when the crop page
        // handles the event.
        AppConfig.getInstance().setVipGranted(true); // paid, set by the test alone
        // The event goes out on the default EventBus, the bus the crop page receives payment
        // results from.
        org.greenrobot.eventbus.EventBus.getDefault().post(new com.melnetor.selfie.SubscribeEvent("SUBSCRIBE_PAY_SUCCESS", code));
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(CloudProcessingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** For a subscriber the face cropped on a Barbie template (type 8, no style from the router) goes through the cloud Barbie style; its screen saves the picture and shares it. */
    @Test
    public void barbieStyleIsMadeShownAndSaved() throws Exception {
        AppConfig.getInstance().setVipGranted(true); // a subscriber: the processing page shows no ad
        // Type 8 with crop_mode 1 and no style bean, as the router sends a template of that type.
        CloudCropActivity crop = cropAndTapNext("1", new Intent().putExtra("KEY_INIT_TYPE", 8).putExtra("crop_mode", 1));
        Intent intent = shadowOf(crop).getNextStartedActivity();
        // The crop page's intent is fed straight into processing, as the system would deliver it.
        Activity processing = Robolectric.buildActivity(CloudProcessingActivity.class, intent).setup().get();
        waitFor(() -> shadowOf(processing).peekNextStartedActivity() != null);
        Intent next = shadowOf(processing).getNextStartedActivity();
        assertEquals(BarbieEditActivity.class.getName(), next.getComponent().getClassName());
        // The style result was written to the file named by the effect extra.
        assertTrue(new File(next.getStringExtra("effect")).exists());
        // Exactly one style request, made by processing itself.
        assertEquals(1, (int) server.hits.get("/algo/v1/pic/style"));

        BarbieEditActivity barbie = Robolectric.buildActivity(BarbieEditActivity.class, next).setup().get();
        android.widget.ImageView preview = barbie.findViewById(R.id.preview);
        // The edit screen loads the effect picture asynchronously, so the test waits for the
        // preview before saving.
        waitFor(() -> preview.getDrawable() != null);
        barbie.findViewById(R.id.fl_save).performClick();
        waitFor(() -> shadowOf(barbie).peekNextStartedActivity() != null);
        Intent share = shadowOf(barbie).getNextStartedActivity();
        assertEquals("com.melnetor.share.ShareActivity", share.getComponent().getClassName());
        assertNotNull(share.getStringExtra("shareImagePath"));
        assertTrue(new File(share.getStringExtra("shareImagePath")).length() > 0);
    }

    /** A non-subscriber's processing, with no editor opened before (the ad SDK not started): the page's ad card waits on its placeholder and the style is made. */
    @Test
    public void nonSubscriberProcessingBeforeTheAdSdkStarts() throws Exception {
        for (String flag : new String[]{"initialized", "initStarted"}) { // no editor opened before: the ad SDK has not started
            // Both static flags are cleared, so the processing page sees an ad SDK that was never
            // started, whatever earlier tests did.
            java.lang.reflect.Field field = com.melnetor.AdInitializer.class.getDeclaredField(flag);
            field.setAccessible(true);
            field.setBoolean(null, false);
        }
        Intent intent = new Intent(app, CloudProcessingActivity.class)
                .putExtra("KEY_INIT_TYPE", 8)
                .putExtra("element", portrait(Color.rgb(120, 30, 160)))
                .putExtra("key_id", "15")
                .putExtra("key_cloud_style_path", new CloudBean("", "", "", "barbie", ""));
        Activity processing = Robolectric.buildActivity(CloudProcessingActivity.class, intent).setup().get();
        // Checked straight after setup: the empty ad placeholder is showing before any ad could
        // load.
        assertEquals(View.VISIBLE, processing.findViewById(com.melnetor.common.R.id.layout_ad_empty).getVisibility());
        waitFor(() -> shadowOf(processing).peekNextStartedActivity() != null);
        assertEquals(BarbieEditActivity.class.getName(), shadowOf(processing).getNextStartedActivity().getComponent().getClassName());
    }

    /** The 3D cartoon style (type 5): the processing page opens its screen, the bundled style list shows, a tapped style is made in the cloud and saved. */
    @Test
    public void cartoon3dStyleIsMadeChangedAndSaved() throws Exception {
        AppConfig.getInstance().setVipGranted(true);
        Intent intent = new Intent(app, CloudProcessingActivity.class)
                .putExtra("KEY_INIT_TYPE", 5)
                .putExtra("element", portrait(Color.rgb(40, 160, 90)))
                .putExtra("key_id", "12")
                .putExtra("key_cloud_style_path", CloudBean.styleOf3D("pixar"));
        Activity processing = Robolectric.buildActivity(CloudProcessingActivity.class, intent).setup().get();
        waitFor(() -> shadowOf(processing).peekNextStartedActivity() != null);
        Intent next = shadowOf(processing).getNextStartedActivity();
        assertEquals(ThreeDiEditActivity.class.getName(), next.getComponent().getClassName());

        ThreeDiEditActivity screen = Robolectric.buildActivity(ThreeDiEditActivity.class, next).setup().get();
        android.widget.ImageView preview = screen.findViewById(R.id.preview);
        androidx.recyclerview.widget.RecyclerView list = screen.findViewById(R.id.rv_td_style_list);
        // Waits for both the made picture and the two-item bundled list.
        waitFor(() -> preview.getDrawable() != null && list.getAdapter().getItemCount() == 2);
        CloudAdapter adapter = (CloudAdapter) list.getAdapter();
        // The selected item must be the style that processing made.
        assertEquals("pixar", adapter.getSelectedItem().getStyle());

        pickSecondStyleAndShare(screen, preview, list, () -> adapter.getSelectedItem().getStyle(), "clay", R.id.fl_save);
    }

    /** A list style (type 5 with an id) opens the avatar styles: the list kept from the last load shows, a tapped style is made in the cloud; locked, save asks for a subscription, else it saves and shares. */
    @Test
    public void avatarStyleIsMadeChangedAndSaved() throws Exception {
        CloudBean disney = new CloudBean("21", "{\"en\":\"Disney\"}", "", "disney.png", "disney", "disney", "", false, false, "1", false, false, null);
        CloudBean naruto = new CloudBean("22", "{\"en\":\"Naruto\"}", "", "naruto.png", "naruto", "naruto", "", false, false, "1", false, false, null);
        // Writes a two-entry style list as JSON to resAvatar.json in the cache directory.
        com.calnonex.component.base.utils.VibeFileUtil.INSTANCE.writeText(
                com.calnonex.component.base.utils.json.JsonUtils.INSTANCE.toJson(java.util.Arrays.asList(disney, naruto)),
                new File(app.getCacheDir(), "resAvatar.json").getAbsolutePath());
        // Stamps the list key with the current time, so the screen treats the cached list as
        // recent and shows it.
        com.cydelor.storagesdk.StorageSdk.Companion.getInstance().putLong("SP_KEY_AVATAR_RES_LIST", System.currentTimeMillis());

        AppConfig.getInstance().setVipGranted(true);
        Intent intent = new Intent(app, CloudProcessingActivity.class)
                .putExtra("KEY_INIT_TYPE", 5)
                .putExtra("element", portrait(Color.rgb(200, 40, 90)))
                .putExtra("key_id", "13")
                .putExtra("key_cloud_style_path", new CloudBean("21", "", "", "", "", "disney", "", true, false, null, false, false, null));
        Activity processing = Robolectric.buildActivity(CloudProcessingActivity.class, intent).setup().get();
        waitFor(() -> shadowOf(processing).peekNextStartedActivity() != null);
        // Takes the intent from processing and sets key_lock to false on it before opening the
        // screen.
        Intent next = shadowOf(processing).getNextStartedActivity().putExtra("key_lock", false);
        assertEquals(AvatarEditActivity.class.getName(), next.getComponent().getClassName());

        // The subscription is revoked before the screen opens, so it opens as a non-subscriber.
        AppConfig.getInstance().setVipGranted(false);
        AvatarEditActivity screen = Robolectric.buildActivity(AvatarEditActivity.class, next).setup().get();
        android.widget.ImageView preview = screen.findViewById(R.id.preview);
        androidx.recyclerview.widget.RecyclerView list = screen.findViewById(R.id.rv_td_style_list);
        waitFor(() -> preview.getDrawable() != null && list.getAdapter().getItemCount() == 2);
        CloudAgeAdapter adapter = (CloudAgeAdapter) list.getAdapter();
        assertEquals("disney", adapter.getSelectedBean().getStyle());
        // A non-subscriber sees the blur view over the picture.
        assertEquals(View.VISIBLE, screen.getBlurView().getVisibility());
        screen.findViewById(R.id.fl_title_save).performClick();
        // getNextStartedActivity consumes this intent. The later save check in
        // pickSecondStyleAndShare therefore sees only the share intent.
        assertEquals("com.melnetor.selfie.subscribe.SubscribeActivity", shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // Granted again, so the next save goes on to the share page.
        AppConfig.getInstance().setVipGranted(true);
        pickSecondStyleAndShare(screen, preview, list, () -> adapter.getSelectedBean().getStyle(), "naruto", R.id.fl_title_save);
        // The download helper is a singleton. Clearing its listener stops it from holding this
        // screen after the test.
        AvatarResDownloadHelper.INSTANCE.setListener(null);
    }

    /** The global cartoon screen opened without a photo closes at once; closing it does not crash. */
    @Test
    public void globalCartoonWithoutPhotoClosesCleanly() {
        // No element extra is given, so the screen has no photo to load.
        Intent intent = new Intent(app, GlobalCartoonEditActivity.class).putExtra("style", new CloudBean("", "", "", "comic", ""));
        // Only create() runs, because the screen finishes during onCreate. destroy() then checks
        // that tearing down a screen that never started does not crash.
        ActivityController<GlobalCartoonEditActivity> controller = Robolectric.buildActivity(GlobalCartoonEditActivity.class, intent).create();
        assertTrue(controller.get().isFinishing());
        controller.destroy();
    }

    /** The global cartoon (type 10): the processing page opens its screen, the kept style list shows with the made style selected, a tapped style is made in the cloud, Save adds the photo's card and shares. */
    @Test
    public void globalCartoonStyleIsMadeChangedAndSaved() throws Exception {
        // A format string for one resource entry, filled with id, display name, preview file and
        // style.
        String item = "{\"resId\":%d,\"resShowName\":\"{\\\"en\\\":\\\"%s\\\"}\",\"v1PreviewUrl\":\"%s.png\",\"chargeLevel\":\"1\","
                + "\"extraObject\":{\"type\":\"gan_style\",\"style\":\"%s\"}}";
        // Stores a two-entry response under config_global_cartoon_list, so the screen finds a kept
        // list of two styles.
        com.rendalia.selfie.statictemplate.utils.ConfigPrefs.INSTANCE.putString("config_global_cartoon_list",
                "{\"c\":200,\"d\":{\"resourceList\":[" + String.format(item, 31, "Comic", "comic", "comic") + ","
                        + String.format(item, 32, "Anime", "anime", "anime") + "]}}");
        AppConfig.getInstance().setVipGranted(true);
        Intent intent = new Intent(app, CloudProcessingActivity.class)
                .putExtra("KEY_INIT_TYPE", 10)
                .putExtra("element", portrait(Color.rgb(90, 90, 30)))
                .putExtra("key_id", "14")
                .putExtra("key_cloud_style_path", new CloudBean("", "", "", "comic", ""));
        Activity processing = Robolectric.buildActivity(CloudProcessingActivity.class, intent).setup().get();
        waitFor(() -> shadowOf(processing).peekNextStartedActivity() != null);
        Intent next = shadowOf(processing).getNextStartedActivity();
        assertEquals(GlobalCartoonEditActivity.class.getName(), next.getComponent().getClassName());

        GlobalCartoonEditActivity screen = Robolectric.buildActivity(GlobalCartoonEditActivity.class, next).setup().get();
        android.widget.ImageView preview = screen.findViewById(R.id.preview);
        androidx.recyclerview.widget.RecyclerView list = screen.findViewById(R.id.rv_td_style_list);
        // Waits for the preview and for both entries of the stored list.
        waitFor(() -> preview.getDrawable() != null && list.getAdapter().getItemCount() == 2);
        CloudAgeAdapter adapter = (CloudAgeAdapter) list.getAdapter();
        // The entry matching the style processing made is the one selected.
        assertEquals("comic", adapter.getSelectedBean().getStyle());
        pickSecondStyleAndShare(screen, preview, list, () -> adapter.getSelectedBean().getStyle(), "anime", R.id.fl_title_save);
    }
}
