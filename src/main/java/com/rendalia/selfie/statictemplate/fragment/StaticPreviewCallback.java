/*
 * Controls one tagged preview element: showing, hiding, positioning by point, tap handling,
 * refresh, reset and release.
 */
package com.rendalia.selfie.statictemplate.fragment;

import android.graphics.Point;

public interface StaticPreviewCallback {
    void show();
    void hide();
    void reset();
    String getTag();
    boolean isVisible();
    boolean isEnabled();
    void setPosition(Point point);
    void onTap();
    void onRelease();
    void refresh();
}
