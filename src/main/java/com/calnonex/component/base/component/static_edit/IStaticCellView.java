/*
 * Declares what one cell view of the canvas exposes to the editor. It gives the ILayer the cell
 * shows and the IStaticElement that stores that layer's state. It has Bitmap and path accessors
 * for the cell's front, mask, stroke and engine images, and lists the cell views linked to it as
 * image-type or translation-type layers. The last group (onDelete, recoverBitmap, releaseBitmap,
 * recycle, clearViews) covers releasing and restoring what the cell holds.
 */
package com.calnonex.component.base.component.static_edit;

import android.content.Context;
import android.graphics.Bitmap;

import com.calnonex.component.base.component.static_edit.icellview.ILayer;
import com.calnonex.component.staticedit.view.StaticImageView;

import java.util.List;

/** One cell of a template's canvas: the view that shows one layer, its images and their state. */
public interface IStaticCellView {
    Context getContext();

    String getLayerId();

    ILayer getLayer();

    IStaticElement getStaticElement();

    void setStaticElement(IStaticElement staticElement);

    String getViewType();

    void setViewType(String viewType);

    String getRootPath();

    /**
     * Only the image-type id and view lists have setters, and the translation-type lists are
     * read-only here. Nothing in this interface keeps an id list and its view list in the same
     * order.
     */
    List<String> getImgTypeLayerIds();

    void setImgTypeLayerIds(List<String> imgTypeLayerIds);

    List<String> getTranslationTypeLayerIds();

    List<IStaticCellView> getImgTypeLayerViews();

    void setImgTypeLayerViews(List<IStaticCellView> imgTypeLayerViews);

    List<IStaticCellView> getTranslationTypeLayerViews();

    String getMaskBitmapPath();

    String getEngineImgPath();

    void setEngineImgPath(String engineImgPath);

    Bitmap getUerInputBmp();

    Bitmap getFrontBitmap();

    void setFrontBitmap(Bitmap frontBitmap);

    String getFrontBitmapPath();

    void setFrontBitmapPath(String targetPath);

    StaticImageView getFrontStaticImageView();

    String getMaskImgPath();

    void setMaskImgPath(String maskImgPath);

    Bitmap getP2Bitmap();

    void setP2Bitmap(Bitmap p2Bitmap);

    Bitmap getStrokeBitmap();

    void setStrokeBitmap(Bitmap strokeBitmap);

    StaticImageView getStrokeImageView();

    String getStrokeImgPath();

    void setStrokeImgPath(String strokeImgPath);

    /**
     * Only a width is passed, so the height of the returned bitmap is left to the implementation.
     */
    Bitmap getImageLayerBitmap(int width);

    float getScaleX();

    float getScaleY();

    float getRotationY();

    float getTranslationX();

    void setSelected(boolean selected);

    void setNeedShowMask(boolean isNeedShowMask);

    boolean isNeedShowMask();

    boolean isViewFilled();

    boolean isEditable();

    void setBlend(int blend);

    boolean isBlend();

    void onDelete();

    void recoverBitmap();

    void releaseBitmap();

    void recycle();

    void clearViews();

    void displayFloatRes();
}
