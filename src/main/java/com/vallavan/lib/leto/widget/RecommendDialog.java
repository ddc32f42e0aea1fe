package com.vallavan.lib.leto.widget;

import android.app.Activity;
import android.app.AlertDialog;

import com.pelnefen.game.base.bean.GameModel;
import com.pelnefen.game.base.util.MResource;

/** On leaving a game: offers to keep it (favourite, and its app); the answer goes to the listener. */
public class RecommendDialog {

    public interface Listener {
        void onConfirm();

        void onCancel();
    }

    public void show(Activity activity, GameModel game, final Listener listener) {
        new AlertDialog.Builder(activity)
                .setTitle(game.getName())
                .setMessage(MResource.getIdByName(activity, "R.string.leto_recommend_keep_game"))
                .setPositiveButton(android.R.string.ok, (d, w) -> listener.onConfirm())
                .setNegativeButton(android.R.string.cancel, (d, w) -> listener.onCancel())
                .setCancelable(false)
                .show();
    }
}
