/*
 * Runs a combination style filter through a cloud service. The input bitmap is face-checked,
 * compressed to JPEG (reusing a cached file keyed by the bitmap's MD5), uploaded, and the style
 * request is sent through CombinationCloudAlgo. On success the style image and the mask are
 * downloaded, and the mask is recolored into a solid-color overlay whose alpha carries the mask
 * values. Failures found in requestCombination come back as a CombinationResult with success false
 * and a CloudErrorCode. When the input is non-null, combineInternal then fills in the input bitmap
 * and a black mask.
 */
package com.lanrovo.cloudalgo.combination;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lanrovo.compoent.cloudalgo.common.BaseCloudTask;
import com.lanrovo.compoent.cloudalgo.common.BitmapUtils;
import com.lanrovo.compoent.cloudalgo.common.CloudCache;
import com.lanrovo.compoent.cloudalgo.common.CloudErrorCode;
import com.lanrovo.compoent.cloudalgo.common.ScreenUtils;
import com.lanrovo.facedetect.FaceDetectEngine;
import com.cydelor.imagetool.BitmapTool;
import com.cydelor.storagesdk.StorageSdk;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import kotlin.Pair;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CombinationFilter {
    public static final String TAG = "CloudFilter";

    /**
     * 多算法合并滤镜调用
     * @param context 上下文
     * @return 处理结果
     */
    public static CombinationResult combine(int solidColor, Context context, Bitmap inBitmap, String styleName, JSONObject params) {
        long startTimeTotal = System.currentTimeMillis();
        // Face detection is always requested on this path, so an image with no detected face fails
        // with FACE_DETECT_FAIL.
        CombinationResult result = combineInternal(solidColor, context, inBitmap, styleName, params, true);
        long endTimeTotal = System.currentTimeMillis();
        return result;
    }


    private static CombinationResult combineInternal(int solidColor, Context context, Bitmap inBitmap, String styleName, JSONObject params, Boolean isDetectFace) {
        StorageSdk.Companion.init(context);
        StorageSdk.Companion.getStorage("cloud_algo");

        CombinationResult result = requestCombination(solidColor, context, inBitmap, styleName, params, isDetectFace);
        // On any failure with a non-null input, the caller still gets the input bitmap and an
        // all-black mask of the same size, so both fields are never null there.
        if (!result.isSuccess() && inBitmap != null) {
            result.setBitmap(inBitmap);
            Bitmap outMaskBitmap = Bitmap.createBitmap(inBitmap.getWidth(), inBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(outMaskBitmap);
            canvas.drawColor(Color.BLACK);
            result.setExtraBitmap(outMaskBitmap);
        }
        return result;
    }

    /**
     * 请求接口获取结果
     * @param context 上下文
     * @param inBitmap 输入原图bitmap
     * @return 处理结果
     */
    private static CombinationResult requestCombination(int solidColor, Context context, Bitmap inBitmap, String styleName, JSONObject params, Boolean isDetectFace) {
        // The checks run in this order: null context, null bitmap, face count, then size. The
        // first one that fails decides the error code, and nothing is compressed or uploaded.
        if (context == null) {
            Log.e(TAG, "context is null");
            return new CombinationResult(null, null, false, CloudErrorCode.CONTEXT_IS_NULL);
        }
        CombinationCloudAlgo cloudAlgo = new CombinationCloudAlgo(context);
        cloudAlgo.init();

        long startTimeF = System.currentTimeMillis();
        if (inBitmap == null ) {
            Log.e(TAG, "input bitmap is null");
            return new CombinationResult(null, null, false, CloudErrorCode.INPUT_BITMAP_IS_NULL);
        }
        if (isDetectFace) {
            // Zero detected faces stops here, before the size check and before any network work.
            int faceNumber = FaceDetectEngine.detectFaces(context, inBitmap).faceCount;
            Log.e(TAG, "faceNumber："  + faceNumber);
            if (!(faceNumber >= 1)) {
                return new CombinationResult(null, null, false, CloudErrorCode.FACE_DETECT_FAIL);
            }
        }

        Log.e(TAG, "getGenerationId:" + inBitmap.getGenerationId());

        if (((inBitmap.getWidth() <= 0)||(inBitmap.getHeight() <= 0))) {
            Log.e(TAG, "input bitmap is bad.");
            return new CombinationResult(null, null, false, CloudErrorCode.INPUT_BITMAP_IS_BAD);
        }

        int widthOriginal = inBitmap.getWidth();
        int heightOriginal = inBitmap.getHeight();

        /* 压缩和落地 */
        String localCachePath, cloudPicKey;
        // The cache key is the bitmap's MD5, so bitmaps with identical content reuse the earlier
        // compressed JPEG file instead of compressing again; the upload still happens each time.
        cloudPicKey = BitmapUtils.getBitmapMd5(inBitmap);
        localCachePath = CloudCache.getInstance().getString(context, cloudPicKey);
        Log.d(TAG, "cached filePath = " + localCachePath);

        // 本地有缓存图片，且缓存图片存在，那么直接读取缓存，避免重复压缩
        if (localCachePath.isEmpty() || !new File(localCachePath).exists()) {
            // Reached when there is no cached path or the cached file is gone; the new path is
            // stored under the MD5 key for the next call.
            byte[] compressImage = compressBitmap(context, inBitmap);
            if (compressImage == null) {
                return new CombinationResult(null, null, false,  CloudErrorCode.BITMAP_COMPRESS_FAIL);
            }
            // Creates the cloud directory under the app files directory on first use, so the file
            // saved below has a parent directory.
            File cachePath = new File(context.getFilesDir().getAbsolutePath() + "/cloud/");
            if (!cachePath.exists()) {
                cachePath.mkdirs();
            }
            // The file name combines the start time with the bitmap's generation id, so repeated
            // runs on the same bitmap get distinct names.
            localCachePath = context.getFilesDir().getAbsolutePath() + "/cloud/" + "temp_"+startTimeF+"_" + inBitmap.getGenerationId() + ".jpg";
            Log.d(TAG, "new filePath = " + localCachePath);

            cloudAlgo.saveImageToFile(compressImage, localCachePath);
            CloudCache.getInstance().storeString(context, cloudPicKey, localCachePath);
        }

        long endTimeF = System.currentTimeMillis();
        Log.d(TAG, "总耗时=" + (endTimeF - startTimeF));

        // 图片上传
        String imgUrl = cloudAlgo.uploadImage(context, localCachePath);
        if (TextUtils.isEmpty(imgUrl)) {
            return new CombinationResult(null, null, false, CloudErrorCode.IMAGE_UPLOAD_FAIL);
        }

        // The request takes the form {"style": styleName, "requestUrls": [{"index": 0, "imgUrl":
        // url}], "params": ...}, and only one image, at index 0, is sent.
        JSONArray requestUrls = new JSONArray();
        JSONObject imgInfo = new JSONObject();
        try {
            imgInfo.put("index", 0);
            imgInfo.put("imgUrl", imgUrl);
            requestUrls.put(imgInfo);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 构造ug请求协议
        JSONObject styleParams = new JSONObject();
        try {
            styleParams.put("style", styleName);
            styleParams.put("requestUrls", requestUrls);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 加入特效独有参数
        if (params != null) {
            try {
                // params is sent in its string form, so the server receives the nested object as
                // an escaped string rather than as a JSON object.
                styleParams.put("params", params.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // buildCall in CombinationCloudAlgo reads "styleParams" from the "combination" entry, so
        // both key strings must match the ones used there.
        cloudAlgo.putJsonField("combination", "styleParams", styleParams);

        cloudAlgo.refreshToken();

        long startTimeS = System.currentTimeMillis();
        BaseCloudTask.CloudResult cloudResult = cloudAlgo.execute();
        long endTimeS = System.currentTimeMillis();
        Log.d(TAG, "请求多算法合并效果接口总耗时=" + (endTimeS-startTimeS));
        Log.d(TAG, "network filter success");

        // Errors take precedence in this order: a task error code first, then missing result URLs
        // as SERVER_IS_ERROR, then any missing downloaded bitmap as NETWORK_IS_ERROR.
        if (cloudResult.errorCode != null) {
            return new CombinationResult(null, null, false, cloudResult.errorCode);
        }
        if (cloudResult.styleResultUrls == null) {
            return new CombinationResult(null,null,false,CloudErrorCode.SERVER_IS_ERROR);
        }

        Pair<Bitmap, Bitmap> result = downloadResultBitmaps(context, cloudResult, widthOriginal, heightOriginal);
        if (result == null || result.getFirst() == null || result.getSecond() == null) {
            return new CombinationResult(null,null,false,CloudErrorCode.NETWORK_IS_ERROR);
        }
        // The mask is turned into bytes, recolored in place by fillColor, and written into a new
        // ARGB_8888 bitmap of the same size. The downloaded mask is then recycled, while the style
        // bitmap is returned unchanged.
        byte[] outMask = BitmapTool.toRgbaBytes(result.getSecond());
        fillColor(solidColor, outMask);
        Bitmap outMaskBitmap = Bitmap.createBitmap(result.getSecond().getWidth(), result.getSecond().getHeight(), Bitmap.Config.ARGB_8888);
        BitmapTool.bytesToBitmap(outMaskBitmap, outMask);
        result.getSecond().recycle();
        return new CombinationResult(result.getFirst(), outMaskBitmap, true, null);
    }

    // 把每个像素第一个字节的mask值移到alpha通道，RGB填为纯色
    private static void fillColor(int solidColor, byte[] outMask) {
        // The alpha of solidColor is ignored. For example, solidColor 0xFF336699 gives red 0x33,
        // green 0x66 and blue 0x99, so a pixel [m, a, b, c] becomes [0x33, 0x66, 0x99, m].
        int red = (solidColor & 0xff0000) >> 16;
        int green = (solidColor & 0xff00) >> 8;
        int blue = (solidColor & 0xff);
        // Only whole 4-byte pixels are processed; if the length is not a multiple of 4, up to
        // three trailing bytes stay unchanged.
        for (int i = 0 ; i < outMask.length / 4 ; i += 1) {
            outMask[i*4+3] = outMask[i*4];
            outMask[i*4] = (byte)red;
            outMask[i*4+1] = (byte)green;
            outMask[i*4+2] = (byte)blue;
        }
    }

    /**
     * 按屏幕宽度压缩原始图片：
     * 长边至多为屏幕宽度的2倍，短边至多为屏幕宽度；
     * 长短边比例大于2时按长边缩放，否则按短边缩放；
     * 需要缩放或缩放后图片大于1M字节时，JPEG质量取90，否则取100。
     *
     * @param inBitmap 原始Bitmap
     * @return 压缩后的JPEG图片，这里使用byte数组保存
     */
    private static byte[] compressBitmap(Context context, Bitmap inBitmap) {
        byte[] compressImage = null;

        if (inBitmap == null) {
            return compressImage;
        }
        int cW,cH;
        cW = inBitmap.getWidth();
        cH = inBitmap.getHeight();
        if ((cW <= 0)||(cH <= 0))
            return compressImage;

        // Every limit derives from the screen width; on a 1080-pixel-wide screen, a landscape
        // image is scaled only when it is wider than 2160 or taller than 1080.
        int screendw = ScreenUtils.getScreenWidth(context);
        int quality = 100;

        // This evaluates to 2.0 for any nonzero width, so the branches below compare the aspect
        // ratio with 2.
        float h_ratio = 2.0f * (float)(screendw)/(float)screendw;

        if (cW > cH) {
            /* 判断是否超出限制 */
            if ((cW > (2*screendw)) || (cH > screendw)) {
                Log.d(TAG, "compress image");
                quality = 90;
                float oRatio = (float)(cW)/(float)(cH);
                // With a 1080-pixel screen, 4000x1500 has a ratio of 2.67, which is above 2, so it
                // becomes 2160x810; 3000x2000 has a ratio of 1.5, so it becomes 1620x1080.
                if (oRatio > h_ratio) {
                    // 长边缩放到屏幕宽度的2倍
                    cH = (int) ((float) (2 * screendw) * 1.0f / oRatio);
                    cW = 2*screendw;
                } else {
                    // 短边缩放到屏幕宽度
                    cW = (int) ((float) (screendw) * oRatio);
                    cH = screendw;
                }
            }
        } else {
            /* 判断是否超出限制 */
            if ((cH > (2*screendw)) || (cW > screendw)) {
                Log.d(TAG, "compress image");
                quality = 90;
                float oRatio = (float)(cH)/(float)(cW);
                // This mirrors the landscape case: 1500x4000 becomes 810x2160, and 2000x3000
                // becomes 1080x1620.
                if (oRatio > h_ratio) {
                    // 长边缩放到屏幕宽度的2倍
                    cW = (int) (2*screendw * 1.0f / oRatio);
                    cH = 2*screendw;

                } else {
                    // 短边缩放到屏幕宽度
                    cH = (int) (screendw * oRatio);
                    cW = screendw;
                }
            }
        }

        // When no scaling was needed, cW and cH keep the original size; the false flag turns off
        // bilinear filtering.
        Bitmap readyFile = Bitmap.createScaledBitmap(inBitmap, cW,
                cH, false);

        // An unscaled bitmap whose getBitmapSize exceeds 1,048,576 also drops to quality 90.
        if (com.lanrovo.compoent.cloudalgo.common.BitmapUtils.getBitmapSize(readyFile) > 1*1024*1024) {
            quality = 90;
            Log.d(TAG, "compress image");
        }

        if (readyFile != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            readyFile.compress(Bitmap.CompressFormat.JPEG,
                    quality, baos);
            byte[] jpegData = baos.toByteArray();

            // A failure when closing the stream returns null, which the caller reports as
            // BITMAP_COMPRESS_FAIL.
            try {
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
                return compressImage;
            }

            // Only a separate scaled copy is recycled, because requestCombination still reads the
            // input bitmap afterwards for the cache file name.
            if (readyFile != inBitmap) {
                /* 归还原来内存占用 */
                readyFile.recycle();
            }
            compressImage = jpegData;
        }
        return compressImage;
    }

    /**
     * 根据结果返回的Json串， 获取到风格化图像和遮罩Bitmap
     * @param context 上下文
     * @param taskResult Retrofit返回的结果
     * @param wOriginal 原图宽度
     * @param hOriginal 原图高度
     * @return 处理后的bitmap
     */
    private static Pair<Bitmap, Bitmap> downloadResultBitmaps(Context context, BaseCloudTask.CloudResult taskResult, int wOriginal, int hOriginal) {
        Pair<Bitmap, Bitmap> resultPair = null;
        if (taskResult == null || taskResult.styleResultUrls == null) {
            return null;
        }
        long startTime = System.currentTimeMillis();
        // A single task is submitted, and the loop below waits on it with get, so this blocks
        // until both downloads finish or fail; the pool is shut down in finally either way.
        ExecutorService exec = Executors.newCachedThreadPool();
        try {
            CompletionService<Pair<Bitmap,Bitmap>> ecs
                    = new ExecutorCompletionService<>(exec);
            List<Future<Pair<Bitmap,Bitmap>>> tasks = new ArrayList<>();
            tasks.add(ecs.submit(new Callable<Pair<Bitmap, Bitmap>>() {
                @Override
                public Pair<Bitmap, Bitmap> call() throws Exception {
                    // Only the first entry of styleResultUrls is used, and its "responseUrls"
                    // object must hold "styleUrl" and "maskUrl". A missing key throws inside the
                    // task and leads to a null return.
                    JsonObject res = new Gson().toJsonTree(taskResult.styleResultUrls.get(0)).getAsJsonObject();
                    JsonObject responseUrls = res.getAsJsonObject("responseUrls");
                    String styleUrl = responseUrls.get("styleUrl").getAsString();

                    // http is rewritten to https only when the OS is newer than Lollipop and
                    // CloudAlgoConfig enables https.
                    if (styleUrl != null && styleUrl.contains("http://") && Build.VERSION.SDK_INT> Build.VERSION_CODES.LOLLIPOP && com.lanrovo.compoent.cloudalgo.common.CloudAlgoConfig.getInstance().isUseHttps()){
                        styleUrl = styleUrl.replace("http://","https://");
                    }

                    // Each download URL gets the app package name and platform=1 as query
                    // parameters.
                    styleUrl = styleUrl + "?cp=" + context.getPackageName() + "&platform=1";
                    Log.d(TAG, "styleUrl : " + styleUrl);

                    String maskUrl = responseUrls.get("maskUrl").getAsString();
                    // An empty URL yields a pair of nulls, which requestCombination reports as
                    // NETWORK_IS_ERROR.
                    if (TextUtils.isEmpty(maskUrl) || TextUtils.isEmpty(styleUrl))
                        return new Pair<Bitmap, Bitmap>(null, null);

                    if (maskUrl != null && maskUrl.contains("http://") && Build.VERSION.SDK_INT> Build.VERSION_CODES.LOLLIPOP && com.lanrovo.compoent.cloudalgo.common.CloudAlgoConfig.getInstance().isUseHttps()){
                        maskUrl = maskUrl.replace("http://","https://");
                    }

                    maskUrl = maskUrl + "?cp=" + context.getPackageName() + "&platform=1";
                    Log.d(TAG, "maskUrl : " + maskUrl);
                    // The mask is fetched before the style image, and a null from either download
                    // returns null.
                    byte[] maskData = com.lanrovo.compoent.cloudalgo.common.BitmapUtils.fetchHttpData(maskUrl);
                    byte[] styleData = com.lanrovo.compoent.cloudalgo.common.BitmapUtils.fetchHttpData(styleUrl);
                    Log.d(TAG, "end download image 0");
                    if ((maskData == null) || (styleData == null)) {
                        return null;
                    }
                    Log.d(TAG, "end decode image 0");
                    // Both images are decoded with the input image's original width and height
                    // passed as arguments.
                    return new Pair<Bitmap, Bitmap>(com.cydelor.common.utils.bitmap.BitmapUtils.decodeByteArray(styleData, wOriginal, hOriginal),
                            com.cydelor.common.utils.bitmap.BitmapUtils.decodeByteArray(maskData, wOriginal, hOriginal));
                }
            }));

            for(int i=0; i<tasks.size(); i++){
                Log.d(TAG, "====================");
                Future<Pair<Bitmap,Bitmap>> task = tasks.get(i);
                // A null pair makes the log line below throw; the catch absorbs it, and the method
                // returns null.
                resultPair = task.get();
                Log.d(TAG, "任务result=" + resultPair.toString() + "获取到结果!");
            }
            long endTime = System.currentTimeMillis();
            Log.d(TAG, "getBitmapFromResult总耗时=" + (endTime-startTime));
        } catch(Exception e) {
            // Any exception from the task, including an ExecutionException wrapping a download or
            // parse failure, is printed, and whatever resultPair holds at that point is returned.
            e.printStackTrace();
        } finally {
            exec.shutdown();
        }
        return resultPair;
    }

}
