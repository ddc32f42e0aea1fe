/*
 * Callbacks for fetching and starting a game: download start, progress, game info, completion with
 * cost and type, zip timing, trace codes, errors carrying an app version code, and launch.
 */
package com.pelnefen.game.base.listener;

import androidx.annotation.Keep;

import com.pelnefen.game.base.bean.GameModel;

@Keep
public interface IGameDownloadListener {

    void onDownloadStart();

    void onDownloadComplete(String file, long cost, int type);

    void onProgressUpdate(int progress, long receivedSize);

    void onGetGameInfo(GameModel info);

    void onCancel();

    void onError(JumpError error, String message, int appVercode);

    void onTrace(int code, int errorCode);

    void onLaunched(GameModel info);

    void onZip(int cost);
}
