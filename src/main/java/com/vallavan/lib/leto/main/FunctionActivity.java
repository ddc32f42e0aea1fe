/*
 * Handles deep-link intents, then finishes itself. With no data URI, or with no path segments, it
 * finishes at once. When the first path segment is "game" in any case, it initialises Leto and
 * launches the game named by the id parameter, finishing on success or error. Any other first
 * segment initialises Leto, reads the channel id and asks the menu listener to open the game
 * center. Both branches also schedule a finish after 2 seconds.
 */
package com.vallavan.lib.leto.main;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.vallavan.lib.leto.GameJumper;
import com.vallavan.lib.leto.Leto;
import com.vallavan.lib.leto.LetoScene;
import com.pelnefen.game.base.bean.GameModel;
import com.pelnefen.game.base.listener.IJumpListener;
import com.pelnefen.game.base.listener.JumpError;
import com.pelnefen.game.base.util.BaseAppUtil;

import java.util.List;

/**
 * @apiNote handle internal and external deep-link intent requests
 */
public class FunctionActivity extends FragmentActivity {
    private static final String TAG = "FunctionActivity";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        getIntent();

        Uri uri = getIntent().getData();
        if (uri != null) {
            String url = uri.toString();
            StringBuilder sb = new StringBuilder();
            Log.e(TAG, "url: " + uri);
            List<String> paths = uri.getPathSegments();
            if (paths.size() > 0) {
                String protocol = paths.get(0);
                if (!TextUtils.isEmpty(protocol) && protocol.equalsIgnoreCase("game")) {
                    // getQueryParameter returns null for an absent parameter, so gameId can be
                    // null when it is passed on.
                    String gameId = uri.getQueryParameter("id");
                    String sceneId = uri.getQueryParameter("scene");

                    String launchTime = String.valueOf(System.currentTimeMillis());
                    Leto.init(this);
                    LetoScene scene = null;
                    // Only presence matters: any non-empty scene value selects GAME; otherwise
                    // DEFAULT is used.
                    if (!TextUtils.isEmpty(sceneId)) {
                        scene = LetoScene.GAME;
                    }

                    if (scene == null) {
                        scene = LetoScene.DEFAULT;
                    }
                    GameJumper.launchGame(getApplicationContext(), null, gameId, false, scene,
                            launchTime, true, new IJumpListener() {

                                @Override
                                public void onDownloaded(String appId) {
                                    Log.d(TAG, "onDownloaded");
                                }

                                @Override
                                public void onLaunched(GameModel gameModel) {
                                    Log.d(TAG, "onLaunched");
                                    finish();
                                }

                                @Override
                                public void onError(String appId, JumpError jumpError,
                                                    String errMsg) {
                                    Log.d(TAG, "onError: " + errMsg);
                                    finish();
                                }
                            });

                    // Fallback: finishes after 2000 ms even if neither callback has fired.
                    finishHandler.sendEmptyMessageDelayed(0, 2000);
                } else {
                    Leto.init(this);

                    BaseAppUtil.getChannelID(this);

                    // Both the instance and its menu listener are null-checked; without a
                    // listener, only the delayed finish happens.
                    if (Leto.getInstance() != null && Leto.getInstance().getLetoMenuListener() != null) {
                        Leto.getInstance().getLetoMenuListener().onGameCenter(this, "");
                    }
                    finishHandler.sendEmptyMessageDelayed(0, 2000);
                }
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Created while the activity is built on the main thread, so this no-argument Handler uses the
     * main Looper. Any message finishes, whatever its what value.
     */
    private Handler finishHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            finish();
        }
    };
}
