package com.pelnefen.game.base.ad.bean.mgc;

/**
 * The game server's own ad of a format: its picture and where a tap leads.
 */
public class MgcAdBean {
    public String picUrl;
    public String clickUrl;
}
