/*
 * Runs a server-side style filter on a bitmap. For face-based styles it first requires at least
 * one detected face. It then scales and JPEG-compresses the image, caches the local file path
 * under a key from BitmapUtils.getBitmapMd5, uploads the file, posts a JSON style request through
 * CloudFilterTask, and downloads and decodes the styled image. Every public entry goes through
 * runFilter, which puts the original bitmap back into any failed result. Failures are reported as
 * CloudErrorCode values inside the CloudResult.
 */
package com.lanrovo.component.cloudalgo.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.lanrovo.compoent.cloudalgo.common.BaseCloudTask;
import com.lanrovo.compoent.cloudalgo.common.BitmapUtils;
import com.lanrovo.compoent.cloudalgo.common.CloudAlgoConfig;
import com.lanrovo.compoent.cloudalgo.common.CloudCache;
import com.lanrovo.compoent.cloudalgo.common.CloudErrorCode;
import com.lanrovo.compoent.cloudalgo.common.CloudResult;
import com.lanrovo.compoent.cloudalgo.common.ScreenUtils;
import com.lanrovo.facedetect.FaceDetectEngine;
import com.cydelor.storagesdk.StorageSdk;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudFilter {
    /**
     * 云端图片滤镜算法
     *
     * @param context Android上下文
     * @param bitmap  待处理原始图片
     * @param style   风格名称
     * @return 规定格式数据，包含处理后的图片
     */
    public static CloudResult applyFilter(Context context, Bitmap bitmap, String style, String path) {
        long beginTime = System.currentTimeMillis();
        // This overload passes no params and always enables the face check.
        CloudResult result = runFilter(context, bitmap, style, null, path);
        long endTime = System.currentTimeMillis();

        return result;
    }

    /**
     * 云端图片滤镜算法
     *
     * @param context Android上下文
     * @param bitmap  待处理原始图片
     * @param style   风格名称
     * @param params  参数，有则传没有不传
     * @return 规定格式数据，包含处理后的图片
     */
    public static CloudResult applyFilter(Context context, Bitmap bitmap, String style, HashMap<String,String> params, String path) {
        long beginTime = System.currentTimeMillis();
        // Forwards with the face check enabled; the overload below lets the caller choose.
        CloudResult result = runFilter(context, bitmap, style, params, true,path);
        long endTime = System.currentTimeMillis();
        return result;
    }

    public static CloudResult applyFilter(Context context, Bitmap bitmap, String style, HashMap<String,String> params,Boolean needCheckFace, String path) {
        long beginTime = System.currentTimeMillis();
        CloudResult result = runFilter(context, bitmap, style, params,needCheckFace,path);
        long endTime = System.currentTimeMillis();
        return result;
    }

    private static CloudResult runFilter(Context context, Bitmap bitmap, String style,HashMap<String,String> params, String path) {
        // Initialises the storage SDK and opens the cloud_algo storage before any cache lookup;
        // the returned storage is not kept here.
        StorageSdk.Companion.init(context);
        StorageSdk.Companion.getStorage("cloud_algo");

        CloudResult result = processBitmap(context, bitmap, style, params, true,path);
        // Failed results get the original bitmap back, replacing the null that many error paths of
        // processBitmap set.
        if(!result.isSuccess()){
            result.setBitmap(bitmap);
        }
        return result;
    }

    /**
     * Same as the overload above, except that the face check follows needFaceDetect.
     */
    private static CloudResult runFilter(Context context, Bitmap bitmap, String style,HashMap<String,String> params,Boolean needFaceDetect, String path) {
        StorageSdk.Companion.init(context);
        StorageSdk.Companion.getStorage("cloud_algo");

        CloudResult result = processBitmap(context, bitmap, style, params,needFaceDetect,path);
        if(!result.isSuccess()){
            result.setBitmap(bitmap);
        }
        return result;
    }

    private static CloudResult processBitmap(Context context, Bitmap bitmap, String style, HashMap<String,String> params, Boolean needFaceDetect, String path){
        // A null context fails before a task is created, while a null bitmap is only caught after
        // task.init().
        if (context == null){
            Log.e("CloudFilter","context is null" );
            return new CloudResult(bitmap, false, CloudErrorCode.CONTEXT_IS_NULL);
        }
        CloudFilterTask task = new CloudFilterTask(context);
        task.init();
        long beginTime = System.currentTimeMillis();
        if(bitmap == null){
            Log.e("CloudFilter","input bitmap is null" );
            return new CloudResult(null,false, CloudErrorCode.INPUT_BITMAP_IS_NULL);
        }

        // 需要人脸检测的算法在人脸检测失败时直接返回原图
        if (needFaceDetect && ("ageTrans".equals(style) || "genderTrans".equals(style) || style.contains("cartoon") || style.contains("Toony")
                || style.contains("barbie") || style.contains("simpson") || style.contains("caricature") || style.contains("arcane")
                || style.contains("babyboss") || style.contains("cartoon3") ||  style.contains("ganStyle") || style.contains("faceSwap"))){
            // Only face-based styles reach this point: exactly ageTrans or genderTrans, or any
            // style containing one of the listed substrings. With fewer than one detected face,
            // the original bitmap is returned with FACE_DETECT_FAIL, before any compression or
            // upload.
            int faceNumber = FaceDetectEngine.detectFaces(context, bitmap).faceCount;
            Log.e("CloudFilter", "faceNumber：" + faceNumber);
            if (faceNumber < 1) {
                return new CloudResult(bitmap, false, CloudErrorCode.FACE_DETECT_FAIL);
            }
        }

        Log.e("CloudFilter", "getGenerationId:" + bitmap.getGenerationId());

        // This check runs after face detection, so a zero-sized bitmap with a face-based style is
        // handed to the detector first.
        if (bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            Log.e("CloudFilter", "input bitmap is bad.");
            return new CloudResult(bitmap, false, CloudErrorCode.INPUT_BITMAP_IS_BAD);
        }
        int initWidth = bitmap.getWidth();
        int initHeight = bitmap.getHeight();

        /*优先从缓存中取文件地址，如果缓存已有则取出*/
        String cachedKey   = BitmapUtils.getBitmapMd5(bitmap);
        // A cached path is reused only while its file still exists; otherwise the image is
        // compressed and written again. The upload below runs either way.
        String fakePath = CloudCache.getInstance().getString(context, cachedKey);
        Log.d("CloudFilter", "cached filePath = " + fakePath);

        /*检查文件是否存在*/
        if ((fakePath.isEmpty() || !new File(fakePath).exists())){
            /*检查图像尺寸，并进行压缩*/
            byte[] imageData = compressBitmap(context,bitmap);
            // Null means compressBitmap produced no JPEG data; runFilter then puts the original
            // bitmap into the failed result.
            if(imageData == null){
                return new CloudResult(null,false, CloudErrorCode.BITMAP_COMPRESS_FAIL);
            }

            //创建云端缓存路径
            File mediaTargetDir = new File(context.getFilesDir().getAbsolutePath() + "/cloud/");
            // mkdirs creates the cloud directory under the app's files dir, and its return value
            // is not checked.
            if (!mediaTargetDir.exists()) {
                mediaTargetDir.mkdirs();
            }

            //将上传文件存储到本地
            fakePath = context.getFilesDir().getAbsolutePath() + "/cloud/" + "temp_" + beginTime + "_" + bitmap.getGenerationId() + ".jpg";
            Log.d("CloudFilter", "new filePath = " + fakePath);
            // The path is cached after the write, so a later call with a bitmap giving the same
            // key skips compression while the file remains.
            task.saveImageToFile(imageData, fakePath);

            CloudCache.getInstance().storeString(context, cachedKey, fakePath);
        }

        long iPathTime = System.currentTimeMillis();
        // This logged span covers only the cache lookup, compression and saving, not the upload or
        // the style request.
        Log.d("CloudFilter","总耗时=" + (iPathTime-beginTime));

        //***********************上传文件*************************
        String url1Result = task.uploadImage(context,fakePath);
        // 上传失败直接返回
        if (TextUtils.isEmpty(url1Result)){
            // An empty upload result leaves no image URL to send, so the style request is never
            // made.
            return new CloudResult(null,false,CloudErrorCode.IMAGE_UPLOAD_FAIL);
        }

        //构建 requestUrls
        JSONArray requestUrls = new JSONArray();
        // The body lists a single image at index 0, as [{"index":0,"imgUrl":"<uploaded url>"}].
        JSONObject requestUrl = new JSONObject();
        try {
            requestUrl.put("index", 0);
            requestUrl.put("imgUrl", url1Result);
            requestUrls.put(requestUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // styleParam ends up as {style, requestUrls} plus an optional params key; JSON errors are
        // only printed, leaving a partly filled object.
        JSONObject styleParam = new JSONObject();
        try {
            styleParam.put("style",style);
            styleParam.put("requestUrls",requestUrls);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //滤镜 params 参数添加
        if(params != null && params.size() > 0){
            // Params are sent as a JSON string, not a nested object: a map with a=1 becomes
            // "params":"{\"a\":\"1\"}". A null or empty map leaves the key out.
            JSONObject paramsItem = new JSONObject();
            try {
                for (Map.Entry<String,String> paramEntry: params.entrySet()) {
                    paramsItem.put(paramEntry.getKey(), paramEntry.getValue());
                }
                styleParam.put("params", paramsItem.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        //**************Style 请求参数******************
        task.putJsonField("art-filter","styleParams",styleParam);
        // Both fields go into the art-filter object created by CloudFilterTask.prepare and are
        // read back in its buildCall. A null or empty path falls back to algo/v1/pic/style.
        task.putJsonField("art-filter","path", TextUtils.isEmpty(path) ? "algo/v1/pic/style" : path);

        // The token is refreshed after the fields are set and before execute, and buildCall sends
        // it as the sign header.
        task.refreshToken();

        long beginAlgoTime = System.currentTimeMillis();
        BaseCloudTask.CloudResult res = task.execute();
        long endAlgoTime = System.currentTimeMillis();
        Log.d("CloudFilter","请求艺术滤镜接口总耗时="+(endAlgoTime-beginAlgoTime));
        // This is logged before any result check, so it also appears for failed requests.
        Log.d("CloudFilter", "network filter success");

        // A task error code takes precedence; if there is none, missing styleResultUrls is
        // reported as SERVER_IS_ERROR.
        if (res.errorCode != null) {
            return new CloudResult(null, false, res.errorCode);
        }
        if (res.styleResultUrls == null){
            return new CloudResult(null,false,CloudErrorCode.SERVER_IS_ERROR);
        }

        // The original width and height are passed, so the result is decoded against the input's
        // size rather than the smaller uploaded copy.
        Bitmap resultBitmap = fetchResultBitmap(context,res,initWidth,initHeight,style);
        if (resultBitmap == null){
            // Any download or decode failure in fetchResultBitmap comes out here as
            // NETWORK_IS_ERROR.
            return new CloudResult(null,false, CloudErrorCode.NETWORK_IS_ERROR);
        }
        return new CloudResult(resultBitmap, true,null);
    }

    /**
     * 按屏幕宽度缩放图片并压缩为 JPEG 数据
     */
    private static byte[] compressBitmap(Context context,Bitmap bitmap) {
        if(bitmap == null){
            return null;
        }

        byte[] imageData = null;
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        Bitmap scaleBitmap = null;

        if(bitmapWidth > 0 && bitmapHeight > 0){
            int screenWidth = ScreenUtils.getScreenWidth(context);

            /*判断是否需要进行图像压缩*/
            /*1、比例标准为 1:2*/
            /*2、若两个宽高均已小于高清图片则不进行压缩*/
            /*3、若大于高清图片则需要进行压缩*/
            int quality = 100;
            // Always 2.0 for a non-zero screen width: the long-to-short side ratio of the target
            // box, which is screenWidth*2 by screenWidth.
            float aspectRatioStand = screenWidth * 2 * 1.0f / screenWidth;
            // Landscape images must fit a box screenWidth*2 wide and screenWidth high; square and
            // portrait images use the same box turned upright. With screenWidth 1080, a 5000x1000
            // image has ratio 5 > 2, so it becomes 2160x432. A 4000x2000 image has ratio 2, which
            // is not above the limit, so its height sets the scale and it becomes 2160x1080.
            if(bitmapWidth > bitmapHeight){
                /*横屏的长图*/
                if( bitmapWidth > screenWidth * 2 || bitmapHeight > screenWidth ){
                    Log.d("CloudFilter","compress image");
                    quality  = 90;

                    float wmAspectRatio = bitmapWidth * 1.0f / bitmapHeight;
                    if(wmAspectRatio > aspectRatioStand){
                        bitmapWidth = screenWidth * 2;
                        bitmapHeight = (int)(bitmapWidth * 1.0f / wmAspectRatio);
                    }else{
                        bitmapHeight = screenWidth;
                        bitmapWidth =(int)(bitmapHeight * wmAspectRatio);
                    }
                }

            }else{
                /*竖屏的长图*/
                if( bitmapHeight > screenWidth * 2 || bitmapWidth > screenWidth ){
                    Log.d("CloudFilter","compress image");
                    quality  = 90;

                    float wmAspectRatio = bitmapHeight * 1.0f / bitmapWidth;
                    // With screenWidth 1080, a 1000x3000 portrait has ratio 3 > 2, so its height
                    // becomes 2160 and its width 720. A 1500x2000 image has a ratio of about 1.33,
                    // so its width becomes 1080 and its height 1440.
                    if(wmAspectRatio > aspectRatioStand){
                        bitmapHeight = screenWidth * 2;      //高压到最大
                        bitmapWidth = (int)(bitmapHeight * 1.0f / wmAspectRatio);
                    }else{
                        bitmapWidth = screenWidth;
                        bitmapHeight =(int)(bitmapWidth * wmAspectRatio);
                    }
                }
            }

            // Images already inside the box keep their size here; only a side over the limit
            // causes shrinking.
            scaleBitmap = Bitmap.createScaledBitmap(bitmap,bitmapWidth,bitmapHeight,false);

            // Quality drops to 90 when the image was shrunk above or when
            // BitmapUtils.getBitmapSize reports more than 1 MiB (1048576) for the scaled bitmap;
            // otherwise it stays 100.
            int finalSize = BitmapUtils.getBitmapSize(scaleBitmap);
            /*如果压缩之后的图片大小大于1M，将以90%的压缩质量压缩，输出*/
            int maxSize = 1 * 1024 *1024 ;
            if(finalSize > maxSize){
                Log.d("CloudFilter","compress image");
                quality = 90;
            }

            /*3、对图像执行压缩操作*/
            if(scaleBitmap != null){
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                scaleBitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
                byte[] compressedData = bos.toByteArray();

                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    // A close failure returns null and discards the compressed bytes already
                    // produced.
                    return imageData;
                }

                // createScaledBitmap can hand back the source itself when the size is unchanged,
                // so only a separate copy is recycled and the caller's bitmap stays usable.
                if(scaleBitmap != bitmap){
                    scaleBitmap.recycle();
                }
                imageData = compressedData;
            }
        }

        return imageData;
    }

    /**
     * 提取最终结果图
     */
    private static Bitmap fetchResultBitmap(Context context,BaseCloudTask.CloudResult result,int refWidth,int refHeight,String style) {
        if (result == null || result.styleResultUrls == null) {
            return null;
        }
        long startMills = 0;
        long endMills = 0;
        Bitmap bitmap = null;
        Gson gson = new Gson();
        // A fresh pool is created for each call and shut down in finally. Only one download task
        // is submitted, so the loop below waits on a single future.
        ExecutorService mExecutor = Executors.newCachedThreadPool();
        try {
            startMills = System.currentTimeMillis();
            CompletionService<Bitmap> completionService = new ExecutorCompletionService<>(mExecutor);
            List<Future<Bitmap>> futures = new ArrayList<>();

            futures.add(completionService.submit(new Callable<Bitmap>() {
                @Override
                public Bitmap call() throws Exception {
                    Bitmap bitmap = null;
                    // Only the first entry of styleResultUrls is used: Gson turns it into a JSON
                    // tree and reads responseUrls.styleUrl, and a missing field throws inside the
                    // task.
                    String styleUrl = gson.toJsonTree(result.styleResultUrls.get(0)).getAsJsonObject().getAsJsonObject("responseUrls").get("styleUrl").getAsString();

                    // http is switched to https only above API level 21 and only when
                    // CloudAlgoConfig has https enabled.
                    if (styleUrl != null && styleUrl.contains("http://") && Build.VERSION.SDK_INT > 21
                            && CloudAlgoConfig.getInstance().isUseHttps()) {
                        styleUrl = styleUrl.replace("http://", "https://");
                    }
                    // Appends the query as ?cp=<package>&platform=1, always starting with a
                    // question mark.
                    styleUrl += "?cp=" + context.getPackageName() + "&platform=" + 1;
                    Log.d("CloudFilter", "styleUrl : " + styleUrl);

                    // faceSwap results are decoded straight from the URL without the reference
                    // size. Other styles are downloaded as bytes and decoded with the input's
                    // original width and height.
                    if ("faceSwap".equals(style)){
                        bitmap = com.cydelor.common.utils.bitmap.BitmapUtils.decodeSource(styleUrl);
                        return bitmap;
                    }

                    byte[] slideBytes = BitmapUtils.fetchHttpData(styleUrl);
                    Log.d("CloudFilter", "end download image " + 0);
                    if (slideBytes != null) {
                        Log.d("CloudFilter", "end decode image " + 0);
                        bitmap = com.cydelor.common.utils.bitmap.BitmapUtils.decodeByteArray(slideBytes, refWidth, refHeight);
                    }
                    return bitmap;
                }
            }));
            for (int i = 0; i < futures.size(); i++) {
                Log.d("CloudFilter", "====================");
                Future<Bitmap> future = futures.get(i);
                // get() blocks until the download finishes. A task exception arrives wrapped, and
                // a null bitmap fails on toString; both end in the catch block, and null is
                // returned.
                Bitmap _bitmap = future.get();
                Log.d("CloudFilter", "任务result=" + _bitmap.toString() + "获取到结果!");
                bitmap = _bitmap;
            }
            endMills = System.currentTimeMillis();
            Log.d("CloudFilter", "getBitmapFromResult总耗时=" + (endMills - startMills));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // shutdown stops the pool from taking new work and lets its threads end; it does not
            // interrupt running work.
            mExecutor.shutdown();
        }
        return bitmap;
    }
}
