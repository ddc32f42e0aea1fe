package com.melnetor.shop;

import static com.minovik.sdk.MinovikSdkTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.advanceditor.editbase.shop.ShopApi;
import com.cydelor.advanceditor.photoedit.view.EditorViewStamp;
import com.cydelor.advanceeditor.view.EditorViewMain;
import com.cydelor.advanceditor.editbase.EditConfig;
import com.cydelor.advanceditor.editbase.shop.mvp.model.ShopResourcePaths;
import com.cydelor.common.utils.ClickUtils;
import com.cydelor.shop.R;
import com.cydelor.shop.extension.model.ResourcePackageUtils;
import com.cydelor.shop.extension.model.ShopApiManager;
import com.cydelor.shop.server.ShopServer;
import com.melnetor.ads.scene.AdFacade;
import com.melnetor.selfie.editor.advance.AdvanceEditorActivity;
import com.melnetor.selfie.editor.advance.AdvanceEditorActivityTest;
import com.minovik.sdk.MinovikSdkTest;
import com.rendalia.selfie.statictemplate.stamp.StickerFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;

/** The category shop against the shop server stand-in on this machine, and its manager of downloaded packs. */
@RunWith(RobolectricTestRunner.class)
public class ShopActivityTest {
    private final MockWebServer adServer = new MockWebServer();
    private ShopServer shopServer;

    @Before
    public void setUp() throws Exception {
        shopServer = new ShopServer();
        shopServer.addPackage(101, 7, "party", "Party", 0, 2);
        shopServer.addPackage(102, 7, "cats", "Cats", 0, 6);
        // The shop's server address is a setting; the start (HostConfig) applies it through setBetaMode.
        System.setProperty("shop.server", shopServer.getHost() + "/");
        ShopApiManager.setBetaMode(false);
        MinovikSdkTest.startFromServer(MinovikSdkTest.freshSdk(), adServer, "rewarded-1");
        // The home screen preloads the rewarded scenes before the shop opens.
        AdFacade.INSTANCE.preloadRewarded();
        await(() -> AdFacade.INSTANCE.hasRewarded("9"));
    }

    @After
    public void tearDown() throws IOException {
        System.clearProperty("shop.server");
        System.clearProperty("editor.shop.server");
        System.setProperty("minovik.server", "http://localhost:9/");
        adServer.shutdown();
        shopServer.stop();
    }

    private static View downloadCats(ShopActivity activity) throws Exception {
        return download(activity, "Cats");
    }

    /** Downloads the pack of the given title after the rewarded ad that its first tap on "Free" shows; gives its card. */
    private static View download(ShopActivity activity, String title) throws Exception {
        View[] card = {null};
        await(() -> (card[0] = findCard(activity.findViewById(android.R.id.content), title, R.id.iv_resourece_status)) != null);
        card[0].findViewById(R.id.cst_free_video).performClick();
        MinovikSdkTest.closeFullScreenAd();
        await(() -> card[0].findViewById(R.id.iv_resourece_status).getVisibility() == View.VISIBLE);
        return card[0];
    }

    private static ShopActivity openStickers() {
        Intent intent = new Intent(Intent.ACTION_VIEW).putExtra("packageToCategoryId", 7);
        return Robolectric.buildActivity(ShopActivity.class, intent).setup().get();
    }

    /** The photo editor on a photo of its own, once the photo has loaded. */
    private static AdvanceEditorActivity openEditor() throws Exception {
        File photo = AdvanceEditorActivityTest.photo("shop.png", Color.BLUE);
        AdvanceEditorActivity editor = Robolectric.buildActivity(AdvanceEditorActivity.class,
                new Intent().setData(Uri.fromFile(photo))).setup().get();
        await(() -> editor.editorView.getEngine().getEditBitmap() != null);
        return editor;
    }

    /** Taps an item of the editor's main menu; its panel takes the screen. */
    private static void openPanel(AdvanceEditorActivity editor, int id) {
        View item = new View(editor);
        item.setId(id);
        ((EditorViewMain) editor.editorView).onClick(item);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
    }

    @Test
    public void aStickerPackDownloadedAfterTheRewardedAdIsUsedOnThePhotoEditorsShelf() throws Exception {
        // The editor's own shop list comes from the same server (editor.shop.server, read when its client is made).
        System.setProperty("editor.shop.server", shopServer.getHost() + "/");
        Field client = ShopApi.class.getDeclaredField("instance");
        client.setAccessible(true);
        client.set(null, null);
        AdvanceEditorActivity editor = openEditor();
        openPanel(editor, R.id.editor_sec_stamp);
        EditorViewStamp panel = (EditorViewStamp) editor.editorView;
        panel.findViewById(R.id.ll_store).performClick();
        Intent shopIntent = shadowOf(editor).getNextStartedActivityForResult().intent;
        ShopActivity activity = Robolectric.buildActivity(ShopActivity.class, shopIntent).setup().get();
        View[] card = {downloadCats(activity)};

        // The adapter ignores a tap within 600 ms of the last one; a user's second tap comes later.
        Thread.sleep(650);
        card[0].findViewById(R.id.iv_resourece_status).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("cats", result.getStringExtra("sticker_type"));
        assertEquals(7, result.getIntExtra("packageCategoryId", 0));
        // The pack's stickers and its list were saved under the app's files.
        File pack = new File(ResourcePackageUtils.cacheBaseDir, "stamp_cats");
        assertTrue(new File(pack, "002/stamp.png").length() > 0);
        assertTrue(new File(pack, "config.json").exists());

        // Back in the editor, the pack is on the shelf, opened on its six stickers.
        shadowOf(editor).receiveResult(shopIntent, Activity.RESULT_OK, result);
        RecyclerView grid = panel.findViewById(R.id.stamp_list);
        assertEquals(6, grid.getAdapter().getItemCount());
    }

    @Test
    public void theTemplateEditorsStickerShopOpensOnItsCategory() throws Exception {
        // The static template editor's sticker picker opens the shop from its store button.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        EditConfig.getInstance().init(host.getApplicationContext());
        ShopResourcePaths.initDirs(host.getApplicationContext());
        StickerFragment picker = new StickerFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, picker).commitNow();
        // The tap of an earlier test (each test's clock starts anew) is no double tap of this one.
        Field lastTap = ClickUtils.class.getDeclaredField("lastClick");
        lastTap.setAccessible(true);
        lastTap.setLong(null, 0);
        picker.getView().findViewById(R.id.ll_store).performClick();
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        await(() -> findCard(shop.findViewById(android.R.id.content), "Cats", R.id.iv_image) != null);
        assertEquals(shop.getString(R.string.text_resources_list_tab_sticker),
                ((TextView) shop.findViewById(R.id.tv_download_title)).getText().toString());
        // The collage shop opened with no cell count closes.
        Intent noCells = new Intent().putExtra("packageCategoryId", 9).putExtra("cellnumber", 0);
        assertTrue(Robolectric.buildActivity(ShopActivity.class, noCells).setup().get().isFinishing());
    }

    @Test
    public void theMakeupShopOfThePhotoEditorOpensOnItsTab() throws Exception {
        AdvanceEditorActivity editor = openEditor();
        openPanel(editor, R.id.editor_button_makeup);
        editor.editorView.findViewById(R.id.item_makeup_list_store).performClick();
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class,
                shadowOf(editor).getNextStartedActivityForResult().intent).setup().get();
        // The third tab, makeup's (the first two are stickers and collages).
        assertEquals(2, ((androidx.viewpager.widget.ViewPager) shop.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void aSecondShopScreenShowsTheRewardedAdLoadedOnTheFirst() throws Exception {
        ActivityController<ShopActivity> first = Robolectric.buildActivity(ShopActivity.class,
                new Intent(Intent.ACTION_VIEW).putExtra("packageToCategoryId", 7)).setup();
        downloadCats(first.get());
        // the next ad loads (3 s after the last closed) while the first screen is on top; the user leaves it
        shadowOf(android.os.Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        await(() -> AdFacade.INSTANCE.hasRewarded("9"));
        first.get().finish();
        first.pause().stop().destroy();
        ShopActivity second = openStickers();
        download(second, "Party");
        assertTrue(new File(ResourcePackageUtils.cacheBaseDir, "stamp_party/config.json").exists());
    }

    @Test
    public void aDownloadedPackIsListedAndDeleted() throws Exception {
        ShopActivity shop = openStickers();
        View[] card = {downloadCats(shop)};
        File pack = new File(ResourcePackageUtils.cacheBaseDir, "stamp_cats");
        assertTrue(pack.exists());

        shop.findViewById(R.id.iv_manager).performClick();
        Intent managerIntent = shadowOf(shop).getNextStartedActivity();
        assertEquals(ManagerActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(managerIntent, 0).activityInfo.name);
        ManagerActivity manager = Robolectric.buildActivity(ManagerActivity.class, managerIntent).setup().get();
        View root = manager.findViewById(android.R.id.content);
        // Only the downloaded pack is listed, with its delete button.
        await(() -> (card[0] = findCard(root, "Cats", R.id.iv_delete)) != null);
        assertNull(findCard(root, "Party", R.id.iv_delete));

        card[0].findViewById(R.id.iv_delete).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(findCard(root, "Cats", R.id.iv_delete));
        assertFalse(pack.exists());
        manager.findViewById(R.id.iv_download_title_back).performClick();
        assertTrue(manager.isFinishing());
    }

    @Test
    public void aPackPreviewedFromTheListIsDownloadedAndHandedBack() throws Exception {
        ShopActivity shop = openStickers();
        View[] card = {null};
        await(() -> (card[0] = findCard(shop.findViewById(android.R.id.content), "Cats", R.id.iv_image)) != null);
        card[0].findViewById(R.id.iv_image).performClick();
        Intent previewIntent = shadowOf(shop).getNextStartedActivityForResult().intent;
        assertEquals(PreviewActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(previewIntent, 0).activityInfo.name);
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, new Intent(previewIntent)).setup().get();
        TextView title = preview.findViewById(R.id.tv_preview_base_title);
        assertEquals("Cats", title.getText().toString());

        downloadFromPreview(preview);
        assertTrue(new File(ResourcePackageUtils.cacheBaseDir, "stamp_cats/config.json").exists());

        preview.findViewById(R.id.preview_use_ll).performClick();
        assertTrue(preview.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        shadowOf(shop).receiveResult(previewIntent, Activity.RESULT_OK, shadowOf(preview).getResultIntent());
        assertTrue(shop.isFinishing());
        assertEquals("cats", shadowOf(shop).getResultIntent().getStringExtra("sticker_type"));
    }

    @Test
    public void aPreviewWhosePicturesCannotBeLoadedClosesItsProgressDialog() throws Exception {
        ShopActivity shop = openStickers();
        View[] card = {null};
        await(() -> (card[0] = findCard(shop.findViewById(android.R.id.content), "Cats", R.id.iv_image)) != null);
        card[0].findViewById(R.id.iv_image).performClick();
        Intent previewIntent = shadowOf(shop).getNextStartedActivityForResult().intent;
        // The connection drops before the preview's pictures are fetched.
        shopServer.stop();
        Robolectric.buildActivity(PreviewActivity.class, new Intent(previewIntent)).setup();
        // The page's progress dialog, shown while its pictures load, goes once the loads fail.
        Dialog progress = ShadowDialog.getLatestDialog();
        await(() -> !progress.isShowing());
    }

    @Test
    public void aBannerPreviewAsksTheShopForItsPack() throws Exception {
        // A banner (or a push) sends only the pack's ids.
        Intent intent = new Intent("android.intent.action.selfie.shopdetail.preview").setPackage("sweet.selfie.lite")
                .putExtra("packageCategoryId", 7).putExtra("packageId", 102).putExtra("frompage", "shopbanner");
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        await(() -> preview.findViewById(R.id.tv_preview_base_title) != null
                && "Cats".contentEquals(((TextView) preview.findViewById(R.id.tv_preview_base_title)).getText()));
        assertFalse(preview.isFinishing());
        intent.putExtra("packageId", 999);
        PreviewActivity none = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        await(none::isFinishing);
    }

    @Test
    public void theCollageShopListsThePacksOfTheEditorsCellCountAndPreviewsOne() throws Exception {
        shopServer.addPackage(201, 9, "f_3_12", "Three", 0, 0);
        shopServer.addPackage(202, 9, "f_2_5", "Two", 0, 0);
        // The collage editor opens the shop on its category with its cell count (CollageListFragment).
        Intent intent = new Intent().putExtra("packageCategoryId", 9).putExtra("cellnumber", 3);
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, intent).setup().get();
        androidx.viewpager.widget.ViewPager pages = shop.findViewById(R.id.viewpager_list);
        RecyclerView[] shown = {null};
        // The page on screen is the one for three cells; its one card is the three-cell pack. Until
        // the list arrives every page holds four blank cards, which have no "Free" badge.
        await(() -> {
            for (int i = 0; i < pages.getChildCount(); i++) {
                View page = pages.getChildAt(i);
                if (page.getLeft() == pages.getScrollX() && ((RecyclerView) page).getChildCount() > 0
                        && ((RecyclerView) page).getChildAt(0).findViewById(R.id.cst_free_video).getVisibility() == View.VISIBLE) {
                    shown[0] = (RecyclerView) page;
                }
            }
            return shown[0] != null;
        });
        assertEquals(1, shown[0].getAdapter().getItemCount());
        shown[0].getChildAt(0).findViewById(R.id.iv_image).performClick();
        Intent previewIntent = shadowOf(shop).getNextStartedActivityForResult().intent;
        assertEquals("Three", ((com.cydelor.shop.extension.model.info.ShopResourcePackageV2)
                previewIntent.getSerializableExtra("mShopResourcePackageV2")).getTitle());
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, previewIntent).setup().get();
        // The collage page: the pack's name, its picture over its blurred copy, with its own "Free" bar.
        assertEquals("Three", ((TextView) preview.findViewById(R.id.tv_preview_base_title)).getText().toString());
        await(() -> ((android.widget.ImageView) preview.findViewById(R.id.iv_content)).getDrawable() != null);
        assertEquals(preview.getString(R.string.str_st_list_pro_pop_free),
                ((TextView) preview.findViewById(R.id.tv_preview_base_describe)).getText().toString());
        // Its folder is unpacked under the collage list.
        downloadFromPreview(preview);
        assertTrue(new File(ResourcePackageUtils.collageDir, "f_3_12/config.json").exists());
    }

    /** "Free" downloads after the rewarded ad (unless the pack was unlocked before); then the same button reads "Use it". */
    private static void downloadFromPreview(PreviewActivity preview) throws Exception {
        preview.findViewById(R.id.preview_use_ll).performClick();
        TextView describe = preview.findViewById(R.id.tv_preview_base_describe);
        String useIt = preview.getString(R.string.preview_bottom_use_it);
        await(() -> {
            MinovikSdkTest.closeShownFullScreenAd();
            return useIt.contentEquals(describe.getText());
        });
    }

    /** The shown card of a shop grid whose title is the given text and that holds the given view. */
    private static View findCard(View view, String title, int withId) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getParent() instanceof RecyclerView && view.findViewById(withId) != null) {
            View text = view.findViewById(R.id.tv_txtName);
            return text instanceof TextView && title.contentEquals(((TextView) text).getText()) ? view : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findCard(((ViewGroup) view).getChildAt(i), title, withId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
