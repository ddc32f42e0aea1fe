/*
 * Extends DynamicTextItem with what a dynamic-text view exposes. It covers text and style setters,
 * a logo with path, location and scale, and animation start and total times. It also has a border
 * with delete, edit, rotate and scale handles, and the IDynamicTextConfig that is set through
 * setConfig and exported through exportConfig.
 */
package com.calnonex.component.base.component.text;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.text.Layout;

import com.calnonex.component.base.component.adsorption.SnapHelper;

/**
 * A dynamic-text view of a template: its text and style, logo, animation times, the handles it
 * shows while edited, and the config it exports.
 */
public interface DynamicText extends DynamicTextItem {
    /**
     * Turns an alignment String into Layout.Alignment. setTextAlignment likewise takes a String,
     * the same type ITextInfo.text_alignment has.
     */
    Layout.Alignment parseAlignment(String align);

    Rect getBorderRectOnScreen();

    void setConfig(IDynamicTextConfig config);

    PointF getTextRectSize();

    void setDisplaySize(int w, int h);

    String getLayerId();

    String getRootPath();

    String getViewType();

    void setViewType(String viewType);

    Bitmap getLogo();

    String getLogoLocation();

    float getTextFontSize();

    float getLogoScale();

    float getTextRotation();

    IDynamicTextConfig getOriginConfig();

    /**
     * Here the static element is an IDynamicTextConfig, not the IStaticElement that
     * IStaticCellView.getStaticElement returns.
     */
    IDynamicTextConfig getStaticElement();

    float getTextScaleFactor();

    void removeTextCallback(DynamicTextCallback callback);

    boolean isEditable();

    void notImplemented();

    /**
     * Callbacks can be added and removed, and setOnTextCallback also takes a DynamicTextCallback.
     */
    void addTextCallback(DynamicTextCallback callback);

    void setMoveEnabled(boolean enabled);

    void release();

    void setDeleteVisible(boolean visible);

    void setEditVisible(boolean visible);

    boolean isRotatable();

    void refreshLayout();

    void setScaleVisible(boolean visible);

    void refreshSize();

    boolean isInEdit();

    void initOriginConfig();

    void onShow();

    void onHide();

    boolean hasPendingEffect();

    void setTextType(String textType);

    void setTextMatrix(float[] values);

    void setTextRotation(float rotation);

    void setTextColor(String color);

    void setTextFont(String typefaceName);

    void setTextSize(float f);

    void setTextLetterSpace(float f);

    void setTexture(String url);

    void setText(String s);

    void setTextAlignment(String align);

    void setTextLineSpace(float f);

    void setTextWidth(int w);

    void setAnimationFirst(boolean animationFirst);

    void setAnimationFirstConfig(ITextModifiedConfig modifiedConfig);

    void setOnTextCallback(DynamicTextCallback callback);

    void setLogo(Bitmap bitmap);

    void setStartAnimationTime(long startAnimationTime);

    void setTotalAnimationTime(long totalAnimationTime);

    void setInPreviewList(boolean inPreviewList);

    void setLogoLocation(String location);

    void setLogoPath(String logoPath);

    /**
     * Takes a time and a frame size, in the same order as the time, export width and export height
     * of StickerComponent.captureSticker.
     */
    Bitmap renderToBitmap(long time, int frameWidth, int frameHeight);

    void setBlend(int mode);

    void setHandleTouch(boolean enabled);

    void setTextVisible(boolean visible);

    void setBorderColor(int color);

    void setBorderWidth(int width);

    void setBorderVisible(boolean visible);

    void setRotateEnable(boolean enable);

    void showTextBackground();

    void hideTextBackground();

    void setInEdit(boolean inEdit);

    /**
     * The four icons come in the order delete, edit, rotate, scale. These match the handles that
     * have setDeleteVisible, setEditVisible, setRotateEnable and setScaleVisible.
     */
    void setBorderIcon(int delete, int edit, int rotate, int scale);

    /**
     * Takes a fade flag and returns a config, the counterpart of setConfig.
     */
    IDynamicTextConfig exportConfig(boolean fade);

    float getLogoWidth();

    float getLogoWidthWithNoLogo();

    void setAdsorptionManager(SnapHelper m);

    void setStaticElement(IDynamicTextConfig staticElement);
}
