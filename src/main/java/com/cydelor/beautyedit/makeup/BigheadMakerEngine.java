/*
 * Drives a MakeupEngine over one source bitmap. setSource creates and initializes the engine,
 * beautyFace detects a face and stores its box, getCropRect turns that box into a 3:4 crop, and
 * applyMakeUp reads a material pack from assets and feeds its layers to the engine. The face box
 * in faceRect and the source size recorded by setSource are shared state, so setSource comes first
 * and beautyFace or initFaceRect comes before getCropRect. applyMakeUp applies a first LUT, the
 * face parts, a last LUT and any unfiltered parts, in that order, and the result goes into the
 * caller's bitmap. Byte streams are pooled through atomic references so repeated reads reuse one
 * stream object.
 */
package com.cydelor.beautyedit.makeup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.util.Pair;

import com.cydelor.advanceditor.editbase.base.PooledByteStream;
import com.cydelor.advanceditor.editbase.engine.FaceEle;
import com.cydelor.advanceditor.editbase.engine.MakeupEngine;
import com.cydelor.advanceditor.editbase.engine.MakeupEngineFactory;
import com.cydelor.advanceditor.editbase.util.WebPDecoder;
import com.cydelor.beautyedit.bean.FaceInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BigheadMakerEngine {
    /**
     * Decides per material ID and makeup type whether a face part is applied; recordSelection is
     * consulted for every part entry of a pack.
     */
    private final MakeupGroupSelector partFilter = new MakeupGroupSelector();
    /**
     * ID from the last pack json that parsed; if parsing fails it keeps the previous value.
     */
    private String materialId = "";

    /**
     * Holds at most one idle stream; applyMakeUp takes it with getAndSet(null), so two calls never
     * write into the same stream, and puts it back after reset.
     */
    private static final AtomicReference<ByteArrayOutputStream> streamCache = new AtomicReference<>();
    /**
     * Only its length is used, as the chunk size for reading the pack json.
     */
    private static final byte[] readBuffer = new byte[1024];
    private final AssetStreamReader loader;
    private MakeupEngine engine;
    private final Context appContext;
    /**
     * Face box as left, top, bottom, right in that index order, filled by beautyFace or
     * initFaceRect and read by getCropRect.
     */
    private final int[] faceRect = new int[4];
    /**
     * Source size recorded by setSource; getCropRect and initFaceRect work in these pixel
     * coordinates.
     */
    private int srcWidth = 0;
    private int srcHeight = 0;
    /**
     * Size of the target box that getCropRect maps the crop into when asked for material
     * coordinates; set by the caller and zero until then.
     */
    public int dstWidth = 0;
    public int dstHeight = 0;

    public BigheadMakerEngine(Context context) {
        loader = new AssetStreamReader(context);
        appContext = context.getApplicationContext();
    }

    /**
     * The previous engine is released before it is replaced by a new one of the given class.
     */
    public void setSource(final Bitmap src, Class clazz) {
        Log.d("BigheadMakerEngine", "src w:" + src.getWidth() + " h:" + src.getHeight());
        srcWidth = src.getWidth();
        srcHeight = src.getHeight();
        if (isEngineSet(engine)) {
            engine.release();
            engine = null;
        }

        engine = MakeupEngineFactory.createEngine(clazz);
        try {
            engine.initialize(appContext, src, false);
        } catch (NullPointerException e) {
            Log.e("BigheadMakerEngine", "MakeUpEngineFactory creat null");
        }
    }

    /**
     * Returns 0 without an engine; otherwise the detection result is passed to applyBeauty and
     * also returned, so the caller sees the value the engine used.
     */
    public int beautyFace(int beauty) {
        if (!isEngineSet(engine)) {
            return 0;
        }
        // Detection writes into a scratch array, which is then copied whole into faceRect whatever
        // the result.
        int[] tempFaceRect = new int[4];
        int detectFaceRst = engine.detectFaces(appContext, tempFaceRect, beauty);
        Log.d("BigheadMakerEngine", "do face beauty.--1");
        System.arraycopy(tempFaceRect, 0, faceRect, 0, 4);
        engine.applyBeauty(appContext, detectFaceRst);
        return detectFaceRst;
    }

    /**
     * Passes face data straight to the engine; without an engine the call does nothing.
     */
    public void applyFaceInfo(FaceInfo faceInfo) {
        if (isEngineSet(engine)) {
            engine.setFaceInfo(appContext, faceInfo);
        }
    }

    /**
     * @param forMaterial if you want to get the crop rectangle for material not for image, set this value to true
     * @return if it doesn't need to crop, then return null.
     */
    public RectF getCropRect(boolean forMaterial) {
        Log.e("xuu", "face L:" + faceRect[0] + " T:" + faceRect[1] + " B:" + faceRect[2] + " R:" + faceRect[3]);
        // Width of a 3:4 crop spanning the full height and height of one spanning the full width;
        // e.g. 600x1000 gives desW 750 and desH 800.
        int desW = (int) (srcHeight * 0.75f);   // min width of rectangle, vertical
        int desH = (int) (srcWidth / 0.75f);     // min height of rectangle, horizontal
        // At most one flag can be true, since H*0.75 < W and W/0.75 < H contradict each other;
        // 600x1000 cuts vertically, and an exact 3:4 image such as 600x800 cuts neither way and
        // gets null.
        boolean bWCut = desW < srcWidth;
        boolean bHCut = desH < srcHeight;
        Log.e("xuu", "hor:" + bWCut + " ver:" + bHCut);
        RectF rectF = null;
        if (!bWCut && bHCut) {      // vertical
            int centerY = faceRect[1] + (faceRect[2] - faceRect[1]) / 2;
            // desH is made even so the two halves around centerY add up to it exactly.
            if (desH % 2 != 0) {
                desH++;
            }
            int helfH = desH / 2;
            int marginB = centerY + helfH;
            int marginT = centerY - helfH;
            // A window running past the bottom is shifted up to end at srcHeight with its height
            // kept, so marginT becomes srcHeight - desH.
            if (marginB > srcHeight) {
                marginT = centerY - (desH - (srcHeight - centerY));
                marginB = srcHeight;
            }
            // A window running past the top is pinned to 0 and marginB becomes desH; e.g. centerY
            // 150 with desH 800 gives -250..550, then 0..800.
            if (marginT < 0) {
                marginT = 0;
                marginB = centerY + (desH - centerY);
            }
            // The full width is kept; only rows are cut.
            rectF = new RectF(0, marginT, srcWidth, marginB);
            Log.e("xuu", "marginB:" + marginB + " marginT:" + marginT + " W:" + rectF.width() + " H:" + rectF.height());
        }
        if (bWCut && !bHCut) {    // horizontal
            // Face centre across, from faceRect left [0] and right [3].
            int centerX = faceRect[0] + (faceRect[3] - faceRect[0]) / 2;
            if (desW % 2 != 0) {
                desW++;
            }
            int helfW = desW / 2;
            int marginR = centerX + helfW;
            int marginL = centerX - helfW;
            // Same shifting as the vertical case along x; e.g. srcWidth 1000, desW 450 and centerX
            // 900 give 675..1125, shifted to 550..1000.
            if (marginR > srcWidth) {
                marginL = centerX - (desW - (srcWidth - centerX));
                marginR = srcWidth;
            }
            if (marginL < 0) {
                marginL = 0;
                marginR = centerX + (desW - centerX);
            }
            // The full height is kept; only columns are cut.
            rectF = new RectF(marginL, 0, marginR, srcHeight);
            Log.e("xuu", "marginR:" + marginR + " marginL:" + marginL + " W:" + rectF.width() + " H:" + rectF.height());
        }
        // Mapping happens only when both target sides differ from the source and a crop exists;
        // the CENTER fit scales the source box uniformly into the target box, centres it, and
        // carries the crop through the same transform.
        if (forMaterial && dstWidth != srcWidth && dstHeight != srcHeight && rectF != null) {
            RectF rectFDst = new RectF();
            Matrix matrix = new Matrix();
            matrix.setRectToRect(new RectF(0, 0, srcWidth, srcHeight), new RectF(0, 0, dstWidth, dstHeight), Matrix.ScaleToFit.CENTER);
            matrix.mapRect(rectFDst, rectF);
            return rectFDst;
        }
        return rectF;
    }

    /**
     * Sets a 20x20 box around the image centre, so a later getCropRect centres on the image; e.g.
     * 600x1000 gives left 290, top 490, bottom 510, right 310.
     */
    public void initFaceRect() {
        int centerX = srcWidth / 2;
        int centerY = srcHeight / 2;
        faceRect[0] = centerX - 10;
        faceRect[1] = centerY - 10;
        faceRect[2] = centerY + 10;
        faceRect[3] = centerX + 10;
    }

    /**
     * Reports the engine's initialized state, or false when there is no engine.
     */
    public boolean isFaceDetected() {
        if (!isEngineSet(engine)) {
            return false;
        }

        return engine.isInitialized();
    }

    /**
     * The reference is kept after release; setSource is what replaces it.
     */
    public void release() {
        if (isEngineSet(engine)) {
            engine.release();
        }
    }

    /**
     * IO, JSON and null-pointer failures are logged and end the run at that point, and dstBitmap
     * is returned either way.
     */
    public Bitmap applyMakeUp(final String materialFile, int selectFaceIndex, final int mode, float intensity, Bitmap dstBitmap) {
        ByteArrayOutputStream stream = null;
        InputStream inputStream = null;
        try {
            stream = streamCache.getAndSet(null);
            if (stream == null) {
                stream = new ByteArrayOutputStream();
            }
            int read;
            inputStream = loader.open(materialFile + File.separator + "material_pack.json");
            // Each call reads into its own buffer, so concurrent calls keep their chunks apart.
            byte[] buffer = new byte[readBuffer.length];
            while ((read = inputStream.read(buffer)) != -1) {
                stream.write(buffer, 0, read);
            }
            final String json = stream.toString();
            // Reset before the stream goes back to the cache, so the next call starts empty.
            stream.reset();
            streamCache.set(stream);

            JSONObject materialJson = new JSONObject(json);
            materialId = materialJson.optString("ID");
            // The pack is applied only when its folder path contains the ID declared in its json;
            // otherwise nothing reaches the engine and dstBitmap comes back untouched.
            if (materialFile.trim().contains(materialId.trim())) {
                // Images resolve against the folder above materialFile; e.g. "makeup/pack1" opens
                // images as "makeup/<image>".
                String parentAssets = materialFile.substring(0, materialFile.lastIndexOf("/"));
                BitmapFactory.Options options = new BitmapFactory.Options();
                try {
                    // inPremultiplied exists from API 19 and makes decoded bitmaps keep straight
                    // alpha; the NoSuchFieldError catch covers runtimes that lack the field.
                    if (Build.VERSION.SDK_INT >= 19) {
                        options.inPremultiplied = false;
                    }
                } catch (NoSuchFieldError e) {
                    Log.e("BigheadMakerEngine", "NoSuchFieldError " + e.getMessage());
                }
                // No density scaling and 32-bit ARGB, so decoded images keep their stored size.
                options.inScaled = false;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                // A missing or blank FirstLut still calls applyFirstLut, with null.
                Bitmap firstLut = null;
                String firstLutImg = materialJson.optString("FirstLut");
                if (!TextUtils.isEmpty(firstLutImg.trim())) {
                    if (firstLutImg.endsWith(".webp")) {
                        firstLut = WebPDecoder.getInstance().decode(readStream(loader.open(parentAssets + File.separator + firstLutImg)));
                    } else {
                        firstLut = decodeAndClose(loader.open(parentAssets + File.separator + firstLutImg), options);
                    }
                }
                engine.applyFirstLut(appContext, firstLut);

                JSONArray arrayFacePart = materialJson.optJSONArray("FacePart");
                if (arrayFacePart != null) {
                    for (int i = 0; i < arrayFacePart.length(); ++i) {
                        FaceEle faceEle = FaceEle.createByJson(arrayFacePart.optString(i), 1f);
                        // Entries rejected by partFilter are skipped entirely; accepted ones
                        // without srcImg reach the engine with a null bitmap.
                        if (partFilter.recordSelection(materialId, "" + faceEle.makeUpType)) {
                            Bitmap makeUp = null;
                            if (!TextUtils.isEmpty(faceEle.srcImg)) {
                                if (faceEle.srcImg.endsWith(".webp")) {
                                    makeUp = WebPDecoder.getInstance().decode(readStream(loader.open(parentAssets + File.separator + faceEle.srcImg)));
                                } else {
                                    makeUp = decodeAndClose(loader.open(parentAssets + File.separator + faceEle.srcImg), options);
                                }
                            }
                            engine.applyFacePart(makeUp, faceEle);
                        }
                    }
                }

                JSONArray arrayNoFilterPart = materialJson.optJSONArray("NoFilterPart");
                Bitmap lastLut = null;
                String lastLutImg = materialJson.optString("LastLut");
                if (!TextUtils.isEmpty(lastLutImg.trim())) {
                    if (lastLutImg.endsWith(".webp")) {
                        lastLut = WebPDecoder.getInstance().decode(readStream(loader.open(parentAssets + File.separator + lastLutImg)));
                    } else {
                        lastLut = decodeAndClose(loader.open(parentAssets + File.separator + lastLutImg), options);
                    }
                }

                // Without NoFilterPart the last LUT call writes into dstBitmap; with it, dstBitmap
                // goes only to the final unfiltered part, and an empty array passes it to no
                // engine call.
                if (arrayNoFilterPart == null) {
                    engine.applyLastLut(dstBitmap, lastLut);
                } else {
                    engine.applyLastLutInPlace(lastLut);
                }

                if (arrayNoFilterPart != null) {
                    for (int i = 0; i < arrayNoFilterPart.length(); ++i) {
                        FaceEle faceEle = FaceEle.createByJson(arrayNoFilterPart.optString(i), 1f);
                        Bitmap makeUpBitmap = null;
                        // Unlike FacePart, a rejected entry still goes to the engine with a null
                        // bitmap, so the final entry always hands dstBitmap over.
                        if (!partFilter.recordSelection(materialId, faceEle.makeUpType + "")) {
                            // skip this makeup
                        } else {
                            if (!TextUtils.isEmpty(faceEle.srcImg)) {
                                if (faceEle.srcImg.endsWith(".webp")) {
                                    makeUpBitmap = WebPDecoder.getInstance().decode(readStream(loader.open(parentAssets + File.separator + faceEle.srcImg)));
                                } else {
                                    makeUpBitmap = decodeAndClose(loader.open(parentAssets + File.separator + faceEle.srcImg), options);
                                }
                            }
                        }
                        if (i == arrayNoFilterPart.length() - 1) {
                            engine.applyFacePartWithDst(makeUpBitmap, faceEle, dstBitmap);
                        } else {
                            engine.applyFacePart(makeUpBitmap, faceEle);
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("BigheadMakerEngine", "IOException" + e.getMessage());
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("BigheadMakerEngine", "JSONException" + e.getMessage());
        } catch (NullPointerException e) {
            e.printStackTrace();
            Log.e("BigheadMakerEngine", "NullPointerException" + e.getMessage());
        } finally {
            // Closing a ByteArrayOutputStream has no effect, so the instance put back in the cache
            // stays usable.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return dstBitmap;
    }

    /**
     * Reads a whole asset into a pooled PooledByteStream for WebPDecoder, closes the input, and
     * returns the buffer with the count of bytes written; an IOException is logged and the bytes
     * read so far are returned.
     */
    private Pair<byte[], Long> readStream(InputStream inputStream) {
        PooledByteStream stream = PooledByteStream.instance.getAndSet(null);
        if (stream == null) {
            stream = new PooledByteStream();
        }

        byte buffer[] = new byte[PooledByteStream.sharedBuffer.length];
        int read;

        try {
            while (-1 != (read = inputStream.read(buffer, 0, buffer.length))) {
                stream.write(buffer, 0, read);
            }
            stream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // The size is captured before reset, since reset clears the count the decoder needs.
        final Pair<byte[], Long> streamData = Pair.create(stream.getBuffer(), (long) stream.size());
        stream.reset();
        PooledByteStream.instance.set(stream);
        return streamData;
    }

    /**
     * Closes the stream even when decoding throws; decodeStream itself returns null for data it
     * cannot decode.
     */
    private static Bitmap decodeAndClose(InputStream in, BitmapFactory.Options options) throws IOException {
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    /**
     * True only for a non-null engine.
     */
    private static boolean isEngineSet(MakeupEngine engine) {
        return (engine != null && (engine instanceof MakeupEngine));
    }
}
