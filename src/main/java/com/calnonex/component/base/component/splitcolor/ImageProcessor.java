/*
 * Declares an abstract set of bitmap operations that each take their own parameter object. Each
 * operation reports its result through a Kotlin callback instead of a return value, so a subclass
 * may call the action before or after the method returns. Every operation is abstract, so a
 * concrete subclass must implement all eleven.
 */
package com.calnonex.component.base.component.splitcolor;

import android.graphics.Bitmap;

import com.lanrovo.compoent.cloudalgo.common.CloudAlgoResult;
import com.calnonex.component.base.component.param.BokehLayerParam;
import com.calnonex.component.base.component.param.FlagLayerParam;
import com.calnonex.component.base.component.param.LayerParam;
import com.calnonex.component.base.component.param.MatrixLayerParam;
import com.calnonex.component.base.component.param.OverlayTask;
import com.calnonex.component.base.component.param.PreviewTask;
import com.calnonex.component.base.component.param.SizeLayerParam;
import com.calnonex.component.base.component.param.StrokeLayerParam;
import com.calnonex.component.base.component.param.StringLayerParam;
import com.calnonex.component.base.component.param.ToggleLayerParam;
import com.calnonex.component.base.component.param.ViewLayerParam;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function4;

public abstract class ImageProcessor {
    /**
     * The blend, crop, export and save callbacks receive a Bitmap together with a String. The
     * overlay, filter, mask, resize, share and preview callbacks receive only a Bitmap.
     */
    public abstract void processBlend(StrokeLayerParam param, Function2<?super Bitmap ,?super String,Unit> action);
    public abstract void processOverlay(OverlayTask param, Function1<?super Bitmap,Unit> action);
    public abstract void processFilter(LayerParam param, Function1<?super Bitmap,Unit> action);
    public abstract void processMask(FlagLayerParam param, Function1<? super Bitmap, Unit> action);
    public abstract void processCrop(BokehLayerParam param, Function2<?super Bitmap ,?super String,Unit> action);
    public abstract void processResize(StringLayerParam param, Function1<?super Bitmap, Unit> action);
    /**
     * The color callback is the widest: it receives three bitmaps and then a CloudAlgoResult, in
     * that order.
     */
    public abstract void processColor(SizeLayerParam param, Function4<?super Bitmap,
            ?super Bitmap,?super Bitmap,?super CloudAlgoResult,Unit> action);
    public abstract void processExport(ViewLayerParam param, Function2<?super Bitmap ,?super String,Unit> action);
    public abstract void processSave(MatrixLayerParam param, Function2<?super Bitmap ,?super String,Unit> action);
    public abstract void processShare(ToggleLayerParam param, Function1<?super Bitmap,Unit> action);
    public abstract void processPreview(PreviewTask param, Function1<?super Bitmap,Unit> action);
}
