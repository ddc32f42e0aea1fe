package com.pelnefen.game.base.bean;

import java.util.List;

/**
 * The game server's white list of game ids.
 */
public class WhiteListBean {
    public List<String> list;
}
