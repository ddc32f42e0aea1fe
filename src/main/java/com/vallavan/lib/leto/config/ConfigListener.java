package com.vallavan.lib.leto.config;

/** Told when the running game's settings change (its details arrived from the server). */
public interface ConfigListener {
    void onConfigChanged();
}
