/*
 * A LinearLayout that builds two icons in code: a menu icon whose picture and visibility the host
 * sets, and a close icon that finishes the host activity. It can also request a pinned home-screen
 * shortcut for the current game. The setters must hand in the game config, and optionally the
 * model, before addShortcut, which returns false without a config. Resource ids are resolved by
 * name through MResource.
 */
package com.vallavan.lib.leto.widget;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.pelnefen.game.base.bean.GameModel;
import com.pelnefen.game.base.util.MResource;
import com.vallavan.lib.leto.config.GameInfo;
import com.vallavan.lib.leto.interfaces.LetoContainer;
import com.vallavan.lib.leto.main.FunctionActivity;
import com.vallavan.lib.leto.receiver.ShortCutReceiver;

/**
 * The game's corner buttons: a menu button (its picture set by the container) and close. The
 * home-screen shortcut opens the game again through its deep link.
 */
public class GameFunctionView extends LinearLayout {
    private final ImageView menuView;
    private GameInfo appConfig;
    private GameModel gameModel;
    private LetoContainer container;
    private boolean collectEnabled;

    public GameFunctionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both icons are 32 dp converted to pixels by screen density, e.g. 96 px at density 3.0.
        int size = (int) (32 * getResources().getDisplayMetrics().density);
        menuView = new ImageView(context);
        addView(menuView, new LayoutParams(size, size));
        ImageView close = new ImageView(context);
        // The id and the drawable are looked up by name at runtime rather than through R
        // constants.
        close.setId(MResource.getIdByName(context, "R.id.leto_close"));
        close.setImageResource(MResource.getIdByName(context, "R.drawable.leto_close"));
        close.setOnClickListener(v -> {
            // Closing works only when the view's context is an Activity; otherwise the tap does
            // nothing.
            if (getContext() instanceof Activity) ((Activity) getContext()).finish();
        });
        addView(close, new LayoutParams(size, size));
    }

    public void setAppConfig(GameInfo appConfig) { this.appConfig = appConfig; }

    public void setLetoContainer(LetoContainer container) { this.container = container; }

    public void setGameModel(GameModel gameModel) { this.gameModel = gameModel; }

    public void setRightImageView(int resId) { menuView.setImageResource(resId); }

    public void updateMenu(boolean enableCollect, boolean visible) {
        collectEnabled = enableCollect;
        // GONE rather than INVISIBLE, so the close icon moves into the space the menu icon frees.
        menuView.setVisibility(visible ? VISIBLE : GONE);
    }

    public boolean addShortcut() {
        Context context = getContext();
        // With no config, or a launcher that cannot pin shortcuts, nothing is requested and false
        // is returned.
        if (appConfig == null || !ShortcutManagerCompat.isRequestPinShortcutSupported(context)) return false;
        // The label is the model's name, else the config's app name, and the app id when the
        // chosen name is null.
        String name = gameModel != null ? gameModel.getName() : appConfig.getAppName();
        Intent open = new Intent(Intent.ACTION_VIEW,
                Uri.parse("leto://" + context.getPackageName() + "/game?id=" + appConfig.getAppId()),
                context, FunctionActivity.class);
        // The shortcut id leto_<appId> makes repeated requests for one game refer to the same
        // shortcut.
        ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(context, "leto_" + appConfig.getAppId())
                .setShortLabel(name == null ? appConfig.getAppId() : name)
                .setIcon(IconCompat.createWithResource(context, MResource.getIdByName(context, "R.drawable.leto_game_default")))
                .setIntent(open).build();
        // ShortCutReceiver is broadcast once the shortcut is pinned; Android 12 and later require
        // a mutability flag on PendingIntents.
        PendingIntent done = PendingIntent.getBroadcast(context, 0, new Intent(context, ShortCutReceiver.class),
                PendingIntent.FLAG_IMMUTABLE);
        // The result says whether the request was made; the user can still decline to pin.
        return ShortcutManagerCompat.requestPinShortcut(context, info, done.getIntentSender());
    }
}
