/*
 * Builds a local ShopServer before each test with three packages and one banner, points the app at
 * it through the "shop.server" system property, and drives the home and combined shop screens
 * under Robolectric. The home test waits for the sticker and makeup rows to fill, follows the
 * sticker "more" button into ShopActivity and feeds a chosen sticker back. The combined test opens
 * banner 5 and checks its labelled pack list and where its use button leads. findText walks the
 * view tree to decide when the asynchronously loaded lists have rendered.
 */
package com.melnetor.shop;

import static com.minovik.sdk.MinovikSdkTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydelor.shop.R;
import com.cydelor.shop.extension.model.ShopApiManager;
import com.cydelor.shop.server.ShopServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The shop's home and combined pages against the shop server stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
public class ShopHomeAndCombineTest {
    private ShopServer shopServer;

    @Before
    public void setUp() throws Exception {
        shopServer = new ShopServer();
        // The second argument, 7, is the value the home test later expects as packageToCategoryId
        // on the intent that opens the shop.
        shopServer.addPackage(101, 7, "party", "Party", 0, 1);
        shopServer.addPackage(102, 9, "f_2_3", "Frames", 0, 0);
        shopServer.addPackage(103, 16, "glow", "Glow", 0, 0);
        // Banner 5 lists packages 101 and 103, and it is the banner the combined-page test opens
        // by its id.
        shopServer.addBanner(5, "Summer", 101, 103);
        // Set before any test builds a screen; tearDown clears it again so it does not carry over
        // into other test classes.
        System.setProperty("shop.server", shopServer.getHost() + "/");
        ShopApiManager.setBetaMode(false);
    }

    @After
    public void tearDown() {
        System.clearProperty("shop.server");
        shopServer.stop();
    }

    @Test
    public void homeRowsOpenTheCategoryShopWhoseChoiceGoesBack() throws Exception {
        ShopHomeActivity activity = Robolectric.buildActivity(ShopHomeActivity.class).setup().get();
        View root = activity.findViewById(android.R.id.content);
        // The rows fill asynchronously, so await keeps idling the main looper until a visible
        // "Party" title is in the sticker list and a visible "Glow" title is in the makeup list.
        await(() -> findText(activity.findViewById(R.id.recyclerview_list_sticker), "Party")
                && findText(activity.findViewById(R.id.recyclerview_list_makeup), "Glow"));

        activity.findViewById(R.id.sticker_more_button).performClick();
        // The home screen starts the category shop for a result, so the intent is read from the
        // for-result queue and reused below to deliver the choice.
        Intent shop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(7, shop.getIntExtra("packageToCategoryId", 0));

        Intent choice = new Intent().putExtra("sticker_type", "party");
        // A RESULT_OK carrying sticker_type should make the home screen finish and pass the same
        // extra on as its own result.
        shadowOf(activity).receiveResult(shop, Activity.RESULT_OK, choice);
        assertTrue(activity.isFinishing());
        assertEquals("party", shadowOf(activity).getResultIntent().getStringExtra("sticker_type"));
    }

    @Test
    public void theCombinedPageListsItsBannersPacksAndSendsANormalUserToSubscribe() throws Exception {
        Intent intent = new Intent().putExtra("banner_id", 5);
        ShopCombineActivity activity = Robolectric.buildActivity(ShopCombineActivity.class, intent).setup().get();
        View list = activity.findViewById(R.id.recycler_view);
        // The combined page labels each pack with its category.
        await(() -> findText(list, "Sticker") && findText(list, "Makeup") && !findText(list, "Collage"));

        // With beta mode switched off in setUp, the use button is expected to start the
        // subscription screen.
        activity.findViewById(R.id.preview_use_ll).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals("com.melnetor.selfie.subscribe.SubscribeActivity", next.getComponent().getClassName());
    }

    /**
     * Depth-first search for a TextView whose text equals the given string. A match counts only if
     * the view is shown, so hidden or detached rows return false. A null view or any other leaf
     * also ends in false.
     */
    private static boolean findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (findText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
