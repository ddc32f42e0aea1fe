package com.pelnefen.game.base.bean;

/**
 * The platforms a game can be shared to.
 */
public enum SHARE_PLATFORM {
    WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA, FACEBOOK, MORE
}
