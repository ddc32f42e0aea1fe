package com.vallavan.lib.leto.utils;

import com.pelnefen.game.base.bean.WebLoadAssert;

import java.util.ArrayList;
import java.util.List;

/** Web files a page may take from the app's assets instead of the network; this app bundles none. */
public class WebAssertUtil {

    public static List<WebLoadAssert> getLoadAsserts() {
        return new ArrayList<>();
    }
}
