/*
 * Drives the mini-game SDK in Robolectric against a local game server holding two games. openGame
 * follows the deep link through FunctionActivity to the LetoWebContainerActivity it starts; the
 * page tests then act on the found WebView, calling its native bridge through call and reading
 * what the app evaluates or loads back. The web screen tests open WebViewActivity and call its
 * "mgc" bridge directly. Network work runs on other threads, so most waits loop a bounded number
 * of times, idling the main looper and sleeping between checks.
 */
package com.vallavan.lib.leto.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnefen.game.base.util.HttpClientUtil;
import com.pelnefen.game.base.util.StorageUtil;
import com.pelnefen.game.server.GameServer;
import com.vallavan.lib.leto.js.MgcJavascriptBridge;
import com.vallavan.lib.leto.Leto;
import com.vallavan.lib.leto.LetoConst;
import com.vallavan.lib.leto.receiver.ShortCutReceiver;
import com.vallavan.lib.leto.widget.WXButton;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.json.JSONObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The mini-game deep link: game info and package from the game server, then the game's page and its JS modules. */
@RunWith(RobolectricTestRunner.class)
public class MiniGameTest {
    // One server for the class: the game SDK (Leto) is made once a process and keeps its address.
    private static GameServer server;
    /**
     * Used as context for launches and storage paths, and through its shadow as the record of
     * started activities and sent broadcasts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        server = new GameServer();
        server.addGame("101", "Bubbles", "<html><body>bubbles</body></html>");
        server.addGame("102", "Rockets", "<html><body>rockets</body></html>");
        System.setProperty("game.server", server.getHost());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("game.server");
        server.stop();
    }

    @Test
    public void deepLinkOpensTheGamePage() throws Exception {
        LetoWebContainerActivity game = openGame();
        // The package fetched for game 101 is unpacked into the mini-app source directory; its
        // index.html must hold the server's page text, and the WebView must have loaded that
        // file's URI.
        File index = new File(StorageUtil.getMiniAppSourceDir(app, "101"), "index.html");
        assertTrue(new String(Files.readAllBytes(index.toPath()), StandardCharsets.UTF_8).contains("bubbles"));
        WebView page = find(game.getWindow().getDecorView(), WebView.class);
        assertNotNull(page);
        assertEquals(Uri.fromFile(index).toString(), shadowOf(page).getLastLoadedUrl());
    }

    /** A game screen made again (turned, or brought back after its process ended) keeps one game page, the one its modules reach. */
    @Test
    public void recreatedGameScreenKeepsOneGamePage() throws Exception {
        // recreate rebuilds the activity from its saved state, during which the fragment manager
        // restores its fragments; the asserts then require exactly one container fragment and that
        // it is the one getLetoContainer returns.
        ActivityController<LetoWebContainerActivity> screen =
                Robolectric.buildActivity(LetoWebContainerActivity.class, openGame().getIntent()).setup().recreate();
        Object[] pages = screen.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof LetoWebContainerFragment).toArray();
        assertEquals(1, pages.length);
        assertSame(pages[0], screen.get().getLetoContainer());
    }

    /** A game of this app left while its package is still being unpacked closes without a crash. */
    @Test
    public void standaloneGameLeftWhileUnpackingCloses() throws Exception {
        openGame();
        List<Runnable> unpacking = new ArrayList<>();
        // AsyncTask work is collected in this list instead of running, so the unpacking started
        // next is held until the screen has been destroyed.
        ShadowPausedAsyncTask.overrideExecutor(unpacking::add);
        Leto.getInstance().startStandaloneGame(app, "101", "", true);
        Robolectric.buildActivity(LetoWebContainerActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().pause().stop().destroy();
        // Exactly one task was held; it runs only after destroy, followed by the main looper, and
        // the test passes if neither throws.
        assertEquals(1, unpacking.size());
        unpacking.get(0).run();
        ShadowLooper.idleMainLooper();
    }

    /** The page's calls (as its script makes them on the bridge) are answered by the JS modules. */
    @Test
    public void pageCallsAreAnsweredByTheJsModules() throws Exception {
        LetoWebContainerActivity game = openGame();
        WebView page = find(game.getWindow().getDecorView(), WebView.class);
        // Callback id 7 comes back as the first argument of invokeCallbackHandler; the answer is
        // the text between the first comma and the last character, so "(7,{...})" gives "{...}".
        call(page, "getAppInfo", "{}", 7);
        String js = shadowOf(page).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("ServiceJSBridge && ServiceJSBridge.invokeCallbackHandler(7,"));
        JSONObject answer = new JSONObject(js.substring(js.indexOf(',') + 1, js.length() - 1));
        assertEquals(0, answer.getInt("code"));
        assertEquals("101", answer.getString("appId"));
        assertEquals(app.getPackageName(), answer.getString("packageName"));

        // a button the page places: its tap comes back to the page as an event
        call(page, "createUserInfoButton", "{\"buttonId\":3,\"text\":\"Sign in\"}", 8);
        WXButton button = find(game.getWindow().getDecorView(), WXButton.class);
        assertEquals("Sign in", button.getText().toString());
        button.performClick();
        js = shadowOf(page).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("ServiceJSBridge && ServiceJSBridge.subscribeHandler('onWXButtonTap',{\"buttonId\":3"));
    }

    /** Suggested games ("guess you like") come from the game server once the game's details allow them. */
    @Test
    public void suggestedGamesComeFromTheServer() throws Exception {
        LetoWebContainerActivity game = openGameWithDetails();
        WebView page = find(game.getWindow().getDecorView(), WebView.class);
        // The strip is created, then shown; the loop waits, idling and sleeping, until a
        // RecyclerView with an adapter is in the screen's tree.
        call(page, "createGuessYouLike", "{}", 1);
        call(page, "GuessYouLike_show", "{}", 2);
        RecyclerView list = null;
        for (int i = 0; i < 2500 && (list == null || list.getAdapter() == null); i++) {
            ShadowLooper.idleMainLooper();
            list = find(game.getWindow().getDecorView(), RecyclerView.class);
            Thread.sleep(10);
        }
        assertEquals(View.VISIBLE, ((View) list.getParent()).getVisibility());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /** A game that shows the suggested games before it makes their strip keeps running once the list is in. */
    @Test
    public void suggestedGamesShownBeforeTheStripIsMade() throws Exception {
        LetoWebContainerActivity game = openGameWithDetails();
        WebView page = find(game.getWindow().getDecorView(), WebView.class);
        // Show is called without the strip ever being created.
        call(page, "GuessYouLike_show", "{}", 3);
        // the game SDK's requests, the suggested games among them, answered and handed to the main thread
        Field client = HttpClientUtil.class.getDeclaredField("client");
        client.setAccessible(true);
        // The SDK's shared OkHttpClient is read from a private static field; its dispatcher counts
        // calls still running or queued, and the loop waits until none are left.
        Dispatcher requests = ((OkHttpClient) client.get(null)).dispatcher();
        for (int i = 0; i < 2500 && requests.runningCallsCount() + requests.queuedCallsCount() > 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // One more idle runs the answers the finished calls posted to the main thread; no
        // RecyclerView may exist then, and reaching the assert means the game kept running.
        ShadowLooper.idleMainLooper();
        assertNull(find(game.getWindow().getDecorView(), RecyclerView.class));
    }

    /** The web game screen opens its address with the common parameters; the page's login call signs the user in. */
    @Test
    public void webScreenOpensItsAddressAndSignsInThePage() throws Exception {
        String address = server.getHost() + "center?tab=1";
        WebViewActivity.launch(app, "Game center", address, 4, 1);
        Intent started = shadowOf(app).getNextStartedActivity();
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
        WebView page = find(screen.getWindow().getDecorView(), WebView.class);
        // The address already carries a query (?tab=1), so the common parameters must follow it
        // joined with "&" rather than a second "?".
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().startsWith(address + "&"));

        ((MgcJavascriptBridge) shadowOf(page).getJavascriptInterface("mgc")).syncUser();
        String js = "";
        // The bridge answers by loading a javascript: URL on the page, so the loop watches the
        // last loaded URL until the syncUserNotify call appears.
        for (int i = 0; i < 2500 && !js.startsWith("javascript:syncUserNotify("); i++) {
            ShadowLooper.idleMainLooper();
            js = shadowOf(page).getLastLoadedUrl();
            Thread.sleep(10);
        }
        assertTrue(js, js.startsWith("javascript:syncUserNotify(") && js.contains("user_token"));
    }

    /** The page's add-favorites call answers the page with the game's id, status and message. */
    @Test
    public void addFavoritesAnswersThePage() throws Exception {
        WebView page = openWebScreen();
        ((MgcJavascriptBridge) shadowOf(page).getJavascriptInterface("mgc")).addFavorites("101");
        String js = "";
        for (int i = 0; i < 2500 && !js.startsWith("javascript:syncAddFavorites('"); i++) {
            ShadowLooper.idleMainLooper();
            js = shadowOf(page).getLastLoadedUrl();
            Thread.sleep(10);
        }
        // The answer object is the text between the first and last single quote of the loaded
        // syncAddFavorites('...') call; the asserts expect id 101 and status 1.
        JSONObject answer = new JSONObject(js.substring(js.indexOf('\'') + 1, js.lastIndexOf('\'')));
        assertEquals("101", answer.getString("appId"));
        assertEquals(1, answer.getInt("status"));
    }

    /** The page's open-app call on a device without that app leaves the screen running. */
    @Test
    public void openAppCallWithoutTheAppKeepsTheScreen() throws Exception {
        WebView page = openWebScreen();
        // With checkActivities on, Robolectric throws when a started intent resolves to no
        // activity, as on a device without the target app; the call must cope with that, leaving
        // no started activity and the screen running.
        shadowOf(app).checkActivities(true);
        ((MgcJavascriptBridge) shadowOf(page).getJavascriptInterface("mgc")).openMGCT();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Once its permission is granted, the game's home-screen shortcut opens its deep link; the launcher's answer goes to ShortCutReceiver. */
    @Test
    public void shortcutReopensTheGame() throws Exception {
        LetoWebContainerActivity game = openGame();
        LetoWebContainerFragment fragment = (LetoWebContainerFragment) game.getSupportFragmentManager().getFragments().get(0);
        // Delivers the permission result straight to the fragment as if the install-shortcut
        // permission were granted, which must lead it to pin a shortcut.
        fragment.onRequestPermissionsResult(LetoConst.REQ_REQUEST_SHORTCUT_PERMISSION,
                new String[]{"com.android.launcher.permission.INSTALL_SHORTCUT"}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The pinned shortcut's intent must resolve through the manifest to FunctionActivity with
        // the same deep link openGame uses, and the first recorded broadcast must be received by
        // ShortCutReceiver.
        ShortcutInfo pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0);
        assertEquals(FunctionActivity.class.getName(),
                app.getPackageManager().resolveActivity(pinned.getIntent(), 0).activityInfo.name);
        assertEquals("leto://sweet.selfie.lite/game?id=101", pinned.getIntent().getDataString());
        Intent answer = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(ShortCutReceiver.class.getName(),
                app.getPackageManager().queryBroadcastReceivers(answer, 0).get(0).activityInfo.name);
    }

    /**
     * Calls the page's native bridge as its script would: the interface registered as
     * ServiceJSBridgeNative is taken from the shadow, its invokeHandler is found by reflection and
     * made accessible in case its class is not public, and the main looper is idled so answers
     * posted to it run.
     */
    private static void call(WebView page, String name, String params, int callbackId) throws Exception {
        Object bridge = shadowOf(page).getJavascriptInterface("ServiceJSBridgeNative");
        Method invoke = bridge.getClass().getMethod("invokeHandler", String.class, String.class, int.class);
        invoke.setAccessible(true);
        invoke.invoke(bridge, name, params, callbackId);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Opens WebViewActivity on the server's center page with the same launch arguments as the
     * sign-in test and returns the first WebView in its tree.
     */
    private WebView openWebScreen() {
        WebViewActivity.launch(app, "Game center", server.getHost() + "center", 4, 1);
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        return find(screen.getWindow().getDecorView(), WebView.class);
    }

    /** Opens the game and waits until its details have come from the server. */
    private LetoWebContainerActivity openGameWithDetails() throws Exception {
        LetoWebContainerActivity game = openGame();
        LetoWebContainerFragment fragment = (LetoWebContainerFragment) game.getSupportFragmentManager().getFragments().get(0);
        // Polls for the fragment's gameModel; after 2500 rounds it returns without failing,
        // leaving the later asserts to show a missing model.
        for (int i = 0; i < 2500 && fragment.gameModel == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return game;
    }

    private LetoWebContainerActivity openGame() throws Exception {
        // The manifest must route the deep link to FunctionActivity; the intent is then made
        // explicit so Robolectric can build that activity from it.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("leto://sweet.selfie.lite/game?id=101"));
        assertEquals(FunctionActivity.class.getName(),
                app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        link.setClass(app, FunctionActivity.class);
        Robolectric.buildActivity(FunctionActivity.class, link).setup();

        // FunctionActivity may start the game container only after work off the main thread, so
        // the started-activities record is polled until an intent appears; it must name
        // LetoWebContainerActivity, which is then built from that same intent.
        Intent started = null;
        for (int i = 0; i < 2500 && started == null; i++) {
            ShadowLooper.idleMainLooper();
            started = shadowOf(app).getNextStartedActivity();
            if (started == null) Thread.sleep(10);
        }
        assertNotNull("the game container was not started", started);
        assertEquals(LetoWebContainerActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(LetoWebContainerActivity.class, started).setup().get();
    }

    /**
     * Depth-first search from v, testing each view before its children; returns the first view of
     * the given type, v itself included, or null when none is in the tree.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T w = find(((ViewGroup) v).getChildAt(i), type);
                if (w != null) return w;
            }
        }
        return null;
    }
}
