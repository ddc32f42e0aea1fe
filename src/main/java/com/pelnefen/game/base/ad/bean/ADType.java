package com.pelnefen.game.base.ad.bean;

/**
 * The ad formats a game can request.
 */
public enum ADType {
    BANNER, INTERSTITIAL, VIDEO, SPLASH
}
