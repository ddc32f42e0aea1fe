/*
 * Contract for a container that can close, report its id, view and bounds, check and request
 * permissions, call script paths with an int, an int array or a ValueStore, and load or refresh a
 * URL.
 */
package com.vallavan.lib.leto.interfaces;

import android.graphics.Rect;
import android.view.ViewGroup;

import com.vallavan.lib.leto.api.ApiRequest;

public interface LetoContainer {
    void close();

    void close(String serviceKey);

    String getContainerId();

    ViewGroup getContainerView();

    Rect getContainerBounds();

    boolean hasPermission(String path, String group);

    void requestPermissions2(String[] permission, ApiRequest request);

    void callJsWithIntArray(String path, String params, int[] result);

    void callJsWithCallback(String path, String params, ValueStore valueStore);

    void callJsWithInt(String path, String params, int result);

    void loadUrl(String url);

    void refresh();
}
