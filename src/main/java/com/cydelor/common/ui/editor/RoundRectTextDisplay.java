/*
 * A TextItem whose text sits on a filled rounded rectangle covering the whole item, with the same
 * optional diagonal text gradient as ImageTextDisplay. The fill colour comes from a colour string,
 * and the corner radius is the padding value converted through DisplayUtil.toPixels. duplicate
 * rebuilds an instance from the same text, colour string and padding, then copies the paints and
 * flags; clone and copy both return it.
 */
package com.cydelor.common.ui.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextPaint;

import com.cydelor.common.utils.DisplayUtil;

public class RoundRectTextDisplay extends TextItem {
    /**
     * Fill paint for the rounded rectangle, kept apart from the text paint so the gradient shader
     * never reaches the background.
     */
    private Paint paint2;
    private String colorString;
    private int startColor;
    private int endColor;
    private Shader shader;
    private boolean gradient;//是否渐变
    private int radius;

    /**
     * Raw padding argument, kept so that duplicate and getCornerRadius can rebuild the radius.
     */
    private int padding;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return duplicate();
    }

    @Override
    public EditorItem copy() {
        return duplicate();
    }

    public RoundRectTextDisplay(Context context, String text, String color, int padding) {
        super(context, text);
        paint.setFakeBoldText(true);
        startColor = paint.getColor();
        endColor = paint.getColor();
        shader = paint.getShader();
        paint2 = new Paint();
        paint2.setAntiAlias(true);
        paint2.setStyle(Paint.Style.FILL);
        this.padding = padding;
        radius = DisplayUtil.toPixels(context, padding);
        colorString = color;
        try {
            // A null or unparseable colour string gives a transparent fill instead of failing the
            // construction.
            int color2 = Color.parseColor(color);
            paint2.setColor(color2);
        } catch (Exception e) {
            paint2.setColor(Color.TRANSPARENT);
        }
    }

    private int getCornerRadius() {
        // A zero radius is recomputed from padding on each call; with padding 0 it stays 0 and the
        // corners are square.
        if (radius == 0) {
            radius = DisplayUtil.toPixels(context, padding);
        }
        return radius;
    }

    public void setGradient(boolean gradient) {
        this.gradient = gradient;
    }

    /**
     * Same rules as in ImageTextDisplay: an empty string keeps the colour, and a failure on start
     * skips end.
     */
    public void setColors(String start, String end) {
        try {
            if (!"".equals(start)) {
                startColor = Color.parseColor(start);
            }
            if (!"".equals(end)) {
                endColor = Color.parseColor(end);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void draw(Canvas canvas) {
        // The gradient spans the item diagonally and is rebuilt each draw; with gradient off the
        // shader captured at construction is put back.
        if (gradient) {
            LinearGradient gradient = new LinearGradient(0, 0, getWidth(), getHeight(), startColor, endColor, Shader.TileMode.CLAMP);
            paint.setShader(gradient);
        } else {
            paint.setShader(shader);
        }
        super.draw(canvas);
    }

    @Override
    protected void drawUnderlay(Canvas canvas) {
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        int width = getWidth();
        int height = getHeight();
        RectF rectF = new RectF(0, 0, width, height);
        // The rectangle spans the whole item, with the same radius on both axes.
        canvas.drawRoundRect(rectF, getCornerRadius(), getCornerRadius(), paint2);
    }

    @Override
    public Bitmap toBitmap() {
        if (gradient) {
            LinearGradient gradient = new LinearGradient(0, 0, getWidth(), getHeight(), startColor, endColor, Shader.TileMode.CLAMP);
            paint.setShader(gradient);
        } else {
            paint.setShader(shader);
        }
        return super.toBitmap();
    }

    @Override
    protected void drawUnderlayToBitmap(Canvas canvas) {
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        int width = getWidth();
        int height = getHeight();
        RectF rectF = new RectF(0, 0, width, height);
        canvas.drawRoundRect(rectF, getCornerRadius(), getCornerRadius(), paint2);
    }

    @Override
    public TextItem duplicate() {
        // The constructor reparses colorString, then both paints are replaced by copies so the
        // duplicate can be restyled without touching this one, while the shader reference is
        // shared.
        RoundRectTextDisplay display = new RoundRectTextDisplay(getContext(), getText().toString(), colorString, padding);
        display.paint = new TextPaint(paint);
        display.paint2 = new Paint(paint2);
        display.shader = shader;
        display.gradient = gradient;
        display.startColor=startColor;
        display.endColor=endColor;
        display.dirty = dirty;
        display.sizeFixed = sizeFixed;
        copyStateTo(this, display);
        return display;
    }
}
