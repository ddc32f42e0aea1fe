/*
 * Sends an image to a cloud segmentation service and returns the resulting mask as a bitmap.
 * segment checks the input and, if asked, requires a detected face. It then downscales and
 * JPEG-encodes the bitmap through compressBitmap, saves the file under the app's files/cloud
 * directory and caches that path by the bitmap's MD5. Next it uploads the file, stores the
 * returned URL as segmentParams in the SegmentAlgo task, refreshes the token and executes the
 * request. fetchMaskBitmap then downloads and decodes the mask at the input's size. Failures come
 * back as an unsuccessful CloudResult carrying an error code.
 */
package com.cydelor.cloudalgo.segment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.lanrovo.compoent.cloudalgo.common.BaseCloudTask;
import com.lanrovo.compoent.cloudalgo.common.BitmapUtils;
import com.lanrovo.compoent.cloudalgo.common.CloudAlgoConfig;
import com.lanrovo.compoent.cloudalgo.common.CloudCache;
import com.lanrovo.compoent.cloudalgo.common.CloudErrorCode;
import com.lanrovo.compoent.cloudalgo.common.CloudResult;
import com.lanrovo.facedetect.FaceDetectEngine;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudSegment {

    static {
        System.loadLibrary("SegmentingTools");
        System.loadLibrary("CloudSegment");
    }

    public static native void setDebug(Boolean debug);

    // mode 2: 上传图片缩放为384x384, 其他: 长边超过513时缩放; mode 3 可开启人脸检测
    public static CloudResult segment(Context context, Bitmap bitmap, int mode, Boolean openFaceDet) {

        // Initialises the storage SDK and requests the store named cloud_algo. Then it builds the
        // task with mode, which SegmentAlgo later sends with the request.
        StorageSdk.Companion.init(context);
        StorageSdk.Companion.getStorage("cloud_algo");
        final SegmentAlgo task = new SegmentAlgo(context,mode);
        task.init();

        if (context == null) {
            Log.e("CloudSegment", "context is null");
            return new CloudResult(null, false, CloudErrorCode.CONTEXT_IS_NULL);
        }

        if (bitmap == null) {
            Log.e("CloudSegment", "input bitmap is null");
            return new CloudResult(null, false, CloudErrorCode.INPUT_BITMAP_IS_NULL);
        }

        // time1 is used only to make the saved JPEG's file name unique.
        long time1 = System.currentTimeMillis();
        if (bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            Log.e("CloudSegment", "input bitmap is bad.");
            return new CloudResult(null, false, CloudErrorCode.INPUT_BITMAP_IS_BAD);
        }

        // 是否开启人脸检测
        if (openFaceDet && mode == 3) {
            // Detection runs only for mode 3 with openFaceDet set, and a null openFaceDet throws
            // NullPointerException when unboxed. With no face found, the original bitmap is
            // returned together with FACE_DETECT_FAIL.
            final int faceNumber = FaceDetectEngine.detectFaces(context, bitmap).faceCount;
            Log.e("CloudSegment", "faceNumber：" + faceNumber);
            if(faceNumber < 1){
                return new CloudResult(bitmap, false, CloudErrorCode.FACE_DETECT_FAIL);
            }
        }

        int inputWidth = bitmap.getWidth();
        int inputHeight = bitmap.getHeight();
        // These original dimensions go to fetchMaskBitmap as the decode size for the mask, not the
        // downscaled upload size.
        int cacheWidth = inputWidth;
        int cacheHeight = inputHeight;

        // The MD5 of the bitmap is the cache key, so a bitmap with the same content reuses the
        // JPEG saved earlier instead of being compressed again.
        final String bitmapMd5 = BitmapUtils.getBitmapMd5(bitmap);
        String imagePath = CloudCache.getInstance().getSegment(context, bitmapMd5);
        Log.d("CloudSegment", "cached filePath = " + imagePath);
        // A cache entry counts only if its path is non-empty and the file still exists. Otherwise
        // the JPEG is rebuilt and the cache entry is overwritten with the new path.
        if (imagePath.isEmpty() || !new File(imagePath).exists()) {

            byte[] byteArray = compressBitmap(bitmap, mode);
            if (byteArray == null) {
                return new CloudResult(null, false, CloudErrorCode.BITMAP_COMPRESS_FAIL);
            }

            String path = context.getFilesDir().getAbsolutePath() + "/cloud/";
            File fs = new File(path);
            if (!fs.exists()) {
                fs.mkdirs();
            }

            // The name joins the start time and the bitmap's generation id, giving
            // temp_<millis>_<id>.jpg.
            imagePath = context.getFilesDir().getAbsolutePath() + "/cloud/" + "temp_" + time1 + "_" + bitmap.getGenerationId() + ".jpg";
            Log.d("CloudSegment", "new filePath = " + imagePath);
            task.saveImageToFile(byteArray, imagePath);
            CloudCache.getInstance().putSegment(context, bitmapMd5, imagePath);
        }

        // The file is uploaded on every call, whether it came from the cache or was just written;
        // the cache only skips compression.
        String imageUrl = task.uploadImage(context, imagePath);

        // One entry with index 0 and the uploaded URL is sent. An empty URL ends the call with
        // IMAGE_UPLOAD_FAIL before any request is made.
        JSONArray segmentParams = new JSONArray();
        if (TextUtils.isEmpty(imageUrl)) {
            return new CloudResult(null, false, CloudErrorCode.IMAGE_UPLOAD_FAIL);
        } else {
            JSONObject segmentParam = new JSONObject();
            try {
                segmentParam.put("index", 0);
                segmentParam.put("imgUrl", imageUrl);
                segmentParams.put(segmentParam);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // SegmentAlgo.buildCall reads segmentParams back from the image-segmenter object to build
        // the request body, so this must happen before execute.
        task.putJsonField("image-segmenter", "segmentParams", segmentParams);

        task.refreshToken();

        BaseCloudTask.CloudResult cloudResult = task.execute();
        // Failures are checked in order: a task error code, then missing result URLs, then a mask
        // that could not be downloaded or decoded, which is reported as NETWORK_IS_ERROR.
        if (cloudResult.errorCode != null) {
            return new CloudResult(null, false, cloudResult.errorCode);
        }

        if (cloudResult.resultUrls == null) {
            return new CloudResult(null, false, CloudErrorCode.SERVER_IS_ERROR);
        }

        Bitmap ret = fetchMaskBitmap(context, cloudResult, cacheWidth, cacheHeight);
        if (ret == null) {
            return new CloudResult(null, false, CloudErrorCode.NETWORK_IS_ERROR);
        }

        return new CloudResult(ret, true, null);
    }

    private static byte[] compressBitmap(Bitmap bitmap, int mode) {
        // edge is the longest allowed side: 513 normally and 384 for mode 2. For example,
        // 2000x1000 becomes 513x256 (1000*513/2000, truncated) at quality 90, 1000x3000 becomes
        // 171x513, and 400x300 stays as it is at quality 100.
        int edge = 513;
        if (mode == 2) {
            edge = 384;
        }
        int dstWidth = bitmap.getWidth();
        int dstHeight = bitmap.getHeight();
        int quality = 100;

        // 宽大于长度
        if (dstWidth > dstHeight && dstWidth > edge) {
            Log.d("CloudSegment", "compress image");
            dstHeight = dstHeight * edge / dstWidth;
            dstWidth = edge;
            quality = 90;

        } else if (dstWidth < dstHeight && dstHeight > edge) {
            // 长度大于宽度
            Log.d("CloudSegment", "compress image");
            dstWidth = dstWidth * edge / dstHeight;
            dstHeight = edge;
            quality = 90;
        } else if (dstWidth == dstHeight && dstWidth > edge) {
            // 等边长
            dstHeight = dstHeight * edge / dstWidth;
            dstWidth = edge;
            quality = 90;
        }

        // Mode 2 then forces a 384x384 square whatever the aspect ratio. Quality is 90 only when
        // the longer side was above 384.
        if (mode == 2) {
            // 宽高都为384
            dstWidth = edge;
            dstHeight = edge;
        }

        // Filtering is off. When the size is unchanged, the call may return the input bitmap
        // itself, so recycling happens only when a different object came back.
        Bitmap tmpBitmap = Bitmap.createScaledBitmap(bitmap, dstWidth, dstHeight, false);
        if (tmpBitmap == null) {
            return null;
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        tmpBitmap.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        // If close fails, the bytes already built are discarded and null is returned, which
        // segment reports as BITMAP_COMPRESS_FAIL.
        try {
            byteArrayOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        if (tmpBitmap != bitmap) {
            tmpBitmap.recycle();
        }
        return byteArray;
    }

    /**
     * The download runs on a new cached thread pool, but the caller blocks on its future, so the
     * call waits for the mask. Any exception from the task or from get is printed and null is
     * returned. The pool is shut down in finally on every path.
     */
    private static Bitmap fetchMaskBitmap(final Context context, final BaseCloudTask.CloudResult result, final int width, final int height) {
        long startTask = System.currentTimeMillis();
        Bitmap bitmap = null;
        ExecutorService threadPool = Executors.newCachedThreadPool();
        try {
            //创建一个ExecutorCompletionService
            CompletionService<Bitmap> completionService = new ExecutorCompletionService<>(threadPool);
            List<Future<Bitmap>> futures = new ArrayList<>();

            Future<Bitmap> page = completionService.submit(new Callable<Bitmap>() {

                @Override
                public Bitmap call() throws Exception {
                    Gson gson = new Gson();
                    // Only the first result entry is used. It is converted to a JSON tree so its
                    // imageUrl field can be read; a missing field throws, which ends with null.
                    JsonElement jsonElement = gson.toJsonTree(result.resultUrls.get(0));
                    String imageUrl = jsonElement.getAsJsonObject().get("imageUrl").getAsString();
                    //https
                    if (imageUrl != null && imageUrl.contains("http://") && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP && CloudAlgoConfig.getInstance().isUseHttps()) {
                        // http is upgraded to https only on API levels above LOLLIPOP and when the
                        // shared config enables HTTPS.
                        imageUrl = imageUrl.replace("http://", "https://");
                    }
                    // The package name and platform=1 are added as query parameters to the
                    // download URL.
                    imageUrl += "?cp=" + context.getPackageName() + "&platform=1";

                    Log.d("CloudSegment", "imageUrl : " + imageUrl);

                    byte[] imageData = BitmapUtils.fetchHttpData(imageUrl);
                    Log.d("CloudSegment", "end download image ");

                    Bitmap bitmap = null;
                    if (imageData != null) {
                        Log.d("CloudSegment", "end decode image ");
                        // When the download returns no data, decoding is skipped and the task
                        // yields null.
                        bitmap = com.cydelor.common.utils.bitmap.BitmapUtils.decodeByteArray(imageData, width, height);
                    }

                    return bitmap;
                }
            });
            //将任务添加到集合
            futures.add(page);
            // The list holds a single future, so this loop just waits for that one download.
            for (int i = 0; i < futures.size(); i++) {
                Log.d("CloudSegment", "====================");
                bitmap = futures.get(i).get();
                Log.d("CloudSegment", "任务result=" + (bitmap == null ? "获取mask为空" : bitmap.toString()) + "获取到结果!");
            }

            long entTask = System.currentTimeMillis();
            long taskTime = entTask - startTask;
            Log.d("CloudSegment", "getBitmapFromResult总耗时=" + taskTime);

        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            threadPool.shutdown();
        }
        return bitmap;
    }
}
