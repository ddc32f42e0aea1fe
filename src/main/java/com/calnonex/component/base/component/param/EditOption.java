/*
 * Declares the full property surface shared by every edit option: text fields, icon and resource
 * locations, bitmaps for preview, mask, foreground, background and overlay, and numeric settings
 * such as alpha, blur, scale and rotation. Several values can be set in two ways, either directly
 * or through a setter that takes a String path. The narrower option interfaces extend this one and
 * at most redeclare or add a few members, so any change here reaches all of them.
 */
package com.calnonex.component.base.component.param;

import android.graphics.Bitmap;

import com.cydelor.facesegment.FaceSegmentView;
import com.calnonex.component.base.component.segment.KSizeLevel;
import com.calnonex.component.base.component.stroke.StrokeType;

public interface EditOption {

    void setName(String name);

    boolean isHighlighted();

    StrokeType getStrokeType();

    void setStrokeName(String strokeName);

    String getBlendMode();

    void setBlendMode(String blendMode);

    /**
     * getAlpha returns a float, while setAlphaPath takes a String and setAlpha takes the float
     * directly. Blur, shadow and scale follow the same pattern.
     */
    float getAlpha();

    void setAlphaPath(String alpha);

    float getBlurRadius();

    void setBlurPath(String blur);

    float getShadowOffset();

    void setShadowPath(String shadowOffset);

    String getGroup();

    void setGroup(String group);

    String getNote();

    void setNote(String note);

    /**
     * The thumbnail is read back as a Bitmap but can be set either by path or directly through
     * setThumbBitmap.
     */
    Bitmap getThumbBitmap();

    void setThumbPath(String thumbPath);

    String getHint();

    void setHint(String hint);

    /**
     * Width, height and x are boxed Float values, so callers must check them for null before
     * unboxing them into arithmetic.
     */
    Float getWidth();

    void setWidthPath(String widthPath);

    Float getHeight();

    Float getX();

    String getName();

    String getCaption();

    String getTag();

    String getSubLabel();

    String getExtraText();

    String getDetail();

    String getPath();

    String getSubtitle();

    String getSummary();

    boolean isFlipped();

    String getSourceName();

    String getIconName();

    String getIconPath();

    String getTitle();

    void setScaleValue(float scale);

    void setBokehLevel(int bokehLevel);

    void setThumbBitmap(Bitmap bitmap);

    /**
     * Bokeh type and bokeh mode are separate properties, though both use
     * FaceSegmentView.BokehType.
     */
    void setBokehType(FaceSegmentView.BokehType bokehType);

    void setKSizeLevel(KSizeLevel kSizeLevel);

    void setStrokeType(StrokeType type);

    void setWidthValue(Float width);

    void setTitle(String title);

    void setFlipped(boolean flip);

    /**
     * The transform is passed as a raw float array, so its length and layout are not enforced by
     * this type.
     */
    void setMatrix(float[] matrix);

    boolean isVisible();

    String getResource();

    String getCategory();

    boolean isEnabled();

    void reset();

    String getLabel();

    void setBlurRadius(float blurRadius);

    void setBlurLevel(int blurLevel);

    void setForegroundBitmap(Bitmap foreground);

    void setBokehMode(FaceSegmentView.BokehType bokehMode);

    void setHeightValue(Float height);

    void setLabel(String label);

    void setVisible(boolean visible);

    Bitmap getPreviewBitmap();

    void setIntensity(float intensity);

    void setBackgroundBitmap(Bitmap background);

    void setXValue(Float x);

    void setColor(String color);

    void setEnabled(boolean enabled);

    /**
     * Paired with setKSizeLevel and typed as KSizeLevel from the segment package.
     */
    KSizeLevel getKSizeLevel();

    void setOpacity(float opacity);

    void setMaskBitmap(Bitmap maskBitmap);

    void setFontName(String fontName);

    void setSelected(boolean selected);

    String getColor();

    void setRotation(float rotation);

    void setPreviewBitmap(Bitmap bitmap);

    void setColorPath(String path);

    void setTouchable(boolean touchable);

    Bitmap getBackgroundBitmap();

    void setAlpha(float alpha);

    void setOverlayBitmap(Bitmap bitmap);

    void setIconName(String iconName);

    void setLocked(boolean locked);

    Bitmap getMaskBitmap();

    void setShadowOffset(float shadowOffset);

    void setIconPath(String iconPath);

    void setHighlighted(boolean isHighlighted);

    Bitmap getForegroundBitmap();

    void setStrength(float strength);

    void setForegroundPath(String path);

    void setBackgroundPath(String path);

    boolean isSelected();

    String getKey();

    void setKey(String key);

    String getUrl();

    void setUrl(String url);

    String getIcon();

    void setIcon(String icon);

    int getBokehLevel();

    void setResource(String resource);

    String getFilePath();

    void setFilePath(String absPath);

    Bitmap getOverlayBitmap();

    void setOverlayPath(String path);

    String getPreviewPath();

    void setSourceName(String sourceName);

    String getLabelText();

    void setLabelText(String labelText);

    FaceSegmentView.BokehType getBokehType();

    void setMaskPath(String path);

    float getIntensity();

    void setPositionPath(String path);

    FaceSegmentView.BokehType getBokehMode();

    void setCategory(String category);

    float getOpacity();

    void setBlendModePath(String path);

    String getText();

    void setText(String text);

    float getRotation();

    void setGroupPath(String path);

    void setMatrixPath(String path);

    /**
     * Returns the same float array form accepted by setMatrix.
     */
    float[] getMatrix();

    String getDescription();

    void setDescription(String description);

    /**
     * Read as a float, but set through setScaleValue or the String-based setScalePath below.
     */
    float getScale();

    void setScalePath(String scale);
}
