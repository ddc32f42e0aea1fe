/*
 * Error kinds passed to the onError callbacks of the download and jump listeners.
 */
package com.pelnefen.game.base.listener;

public enum JumpError {
    COMMON,
    TIMEOUT,
    NOT_EXIST,
    GAME_INFO,
    CANNOT_GET_INFO,
    DOWNLOAD_CANCEL,
    UPDATE_CANCEL,
    BAD_ZIP,
    ZIP_UTF8_FAIL,
    ZIP_GBK_FAIL
}
