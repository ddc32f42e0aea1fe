/*
 * Wraps one native segmentation handle, created by init in the constructor and released by
 * destroy. Each method that uses the handle first checks that it is nonzero, and otherwise does
 * nothing or returns a failed result. doIt, doSkyFilter and doFaceFilter time and log a call to
 * processByCloud. That call gets a mask from CloudSegment, smooths or resizes it into dst
 * natively, then stores src and dst in the handle's image and mask slots. Other slots are read and
 * written by type, and the static natives work on bitmaps without any handle.
 */
package com.cydelor.facesegment;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.lanrovo.compoent.cloudalgo.common.CloudErrorCode;
import com.lanrovo.compoent.cloudalgo.common.BitmapUtils;
import com.lanrovo.compoent.cloudalgo.common.CloudResult;
import com.cydelor.cloudalgo.segment.CloudSegment;

public class FaceSegmentEngine {
    /**
     * Native handle. 0 means none exists, either because init returned 0 or because destroy has
     * run, and every guarded method tests it before touching native state.
     */
    private long mHandler = 0;
    private static final String TAG = "JNI_FaceSegment";

    public native boolean processBokehEffect(long handle,Bitmap src,Bitmap dst,byte[] pointdatas,int radius);

    public static final int TYPE_IMAGE = 0;		//图像
    public static final int TYPE_MASK = 1;		//mask轮廓数据
    public static final int TYPE_MASK_BOKEH = 2;	//BOKEH轮廓数据
    public static final int TYPE_MASK_RESULT = 3;	//提取结果图

    private Context mContext = null;
    private boolean mUseCloudAlgorithm = true;

    static public native void apply(Bitmap bmp, Bitmap mask);
    static public native void apply(Bitmap bmp, Bitmap mask,int cliplevel);
    static public native void apply(int[] buff,Bitmap mask);
    static public native void setDebug(boolean bDebug);
    static public native void transparent(Bitmap bmp);

    static
    {
        // The libraries load in the listed order when the class is first initialized. If any is
        // missing, System.loadLibrary throws UnsatisfiedLinkError and the class cannot be used.
        System.loadLibrary("ImageToolbox");
        System.loadLibrary("beautytune");
        System.loadLibrary("imagecut");
        System.loadLibrary("FaceSegment");
    }
    /**
     * mHandler is still 0 here, so init runs once per instance. The handle it returns is released
     * only by destroy.
     */
    public FaceSegmentEngine(Context context) {
        mContext = context;
        if(0 == mHandler)
            mHandler = init(context);

    }

    /**
     * Reads the handle's slot of the given type into the caller's target through getImage, the
     * opposite direction of copyImage.
     */
    public void resetImage(Bitmap target, int type) {
        if (mHandler != 0)
            getImage(mHandler, target, type);
    }

    public void setMaskImg(Bitmap target) {
        if (mHandler != 0)
            setImage(mHandler, target, TYPE_MASK);
    }

    public void setMaskImgResult(Bitmap target) {
        if (mHandler != 0)
            setImage(mHandler, target, TYPE_MASK_RESULT);
    }

    public void setImage(Bitmap target) {
        if (mHandler != 0)
            setImage(mHandler, target, TYPE_IMAGE);
    }

    /**
     * Writes target into any slot. type is passed through unchecked, so it should be one of
     * TYPE_IMAGE to TYPE_MASK_RESULT (0 to 3).
     */
    public void copyImage(Bitmap target, int type) {
        if (mHandler != 0)
            setImage(mHandler, target, type);
    }

    public void useCloudAlgorithm(boolean useCloudAlgorithm) {
        mUseCloudAlgorithm = useCloudAlgorithm;
    }

    /**
     * Segment type 0 takes the smoothMask branch in processByCloud.
     */
    public CloudResult doIt(Bitmap src, Bitmap dst) {
        return doIt(src, dst, 0);
    }

    public void setSegmentDebug(boolean enable) {
        CloudSegment.setDebug(enable);
    }

    public CloudResult doSkyFilter(Bitmap src, Bitmap dst){
        if (mHandler != 0) {
            Log.e(TAG, "processByCloud start");
            long timeProcess = System.currentTimeMillis();
            CloudResult ret = processByCloud(mContext, mHandler, src, dst, 2, false);
            long costTotal = System.currentTimeMillis() - timeProcess;
            Log.e(TAG, "processByCloud end, ret = " + ret + ", cost " + costTotal  + " ms");
            // A failed result can still hold the cloud mask, so its bitmap is replaced with dst.
            // On success the caller gets the cloud mask back, not dst.
            if (!ret.isSuccess()) {
                ret.setBitmap(dst);
            }
            return ret;
        } else {
            return new CloudResult(dst, false, CloudErrorCode.HANDLER_IS_NULL);
        }
    }

    /**
     * Segment type 3, resized like type 2, and the only entry point that forwards a caller-chosen
     * needFace.
     */
    public CloudResult doFaceFilter(Bitmap src, Bitmap dst, Boolean needFace){
        if (mHandler != 0) {
            Log.e(TAG, "processByCloud start");
            long timeProcess = System.currentTimeMillis();
            CloudResult ret = processByCloud(mContext, mHandler, src, dst, 3, needFace);
            long costTotal = System.currentTimeMillis() - timeProcess;
            Log.e(TAG, "processByCloud end, ret = " + ret + ", cost " + costTotal  + " ms");
            if (!ret.isSuccess()) {
                ret.setBitmap(dst);
            }
            return ret;
        } else {
            return new CloudResult(dst, false, CloudErrorCode.HANDLER_IS_NULL);
        }
    }

    /**
     * Unlike the two filters, this leaves the bitmap as processByCloud set it on failure: dst when
     * the cloud returned no mask, otherwise the cloud mask.
     */
    public CloudResult doIt(Bitmap src, Bitmap dst, int segmentType) {
        if (segmentType == 0)
            Log.e(TAG, "use UFO Cloud Segment " + segmentType);
        else
            Log.e(TAG, "use WX Cloud Segment " + segmentType);
        if (mHandler != 0) {
            Log.e(TAG, "processByCloud start");
            long timeProcess = System.currentTimeMillis();
            CloudResult ret = processByCloud(mContext, mHandler, src, dst, segmentType, false);
            long costTotal = System.currentTimeMillis() - timeProcess;
            Log.e(TAG, "processByCloud end, ret = " + ret + ", cost " + costTotal  + " ms");
            return ret;
        } else {
            return new CloudResult(dst, false, CloudErrorCode.HANDLER_IS_NULL);
        }
    }

    private native static long init(Context context);
    private native static void uninit(long handler);
    private native static void setImage(long handler, Bitmap image, int type);
    private native static boolean smoothMask(Context context, long handler, Bitmap src, Bitmap dst, Bitmap mask);
    private native static boolean resizeMask(Context context, Bitmap src, Bitmap dst, Bitmap mask);
    private native static boolean smoothBlur(Context context, Bitmap background, Bitmap mask, int step, int weight);
    private native static boolean process(Context context, long handler, Bitmap src, Bitmap dst);
    private native static void getImage(long handler, Bitmap target, int type);
    private native static GetOutlLine processOutline(Bitmap mask, int needsmooth);


    /**
     * Checks mHandler but uses the handler argument, which every caller fills from mHandler. The
     * result is CloudSegment's own, so its success reflects the cloud call alone, not the booleans
     * returned by smoothMask or resizeMask.
     */
    private CloudResult processByCloud(Context context, long handler, Bitmap src, Bitmap dst, int segmentType, Boolean needFace) {
        if (mHandler != 0) {
            CloudResult retS =  CloudSegment.segment(context, src, segmentType, needFace);
            Bitmap couldMask = retS.getBitmap();
            // With no mask it returns before any native step, so the handle's image and mask slots
            // keep their previous contents and the result carries dst.
            if (couldMask == null)
            {
                Log.e(TAG, "Cloud segment failed, couldMask is null");
                retS.setBitmap(dst);
                return retS;
            }
            // Type 0 smooths using the handle. Any other type resizes without it; for example,
            // doSkyFilter's type 2 goes to resizeMask.
            if (segmentType == 0) {
                Log.e(TAG, "UFO Cloud segment, do Smooth");
                smoothMask(mContext, handler, src, dst, couldMask);
            } else {
                Log.e(TAG, "WX Cloud segment, do reSize");
                Log.d("resizeMask saveBmp","srcMd5 = " + BitmapUtils.getBitmapMd5(couldMask));
                resizeMask(mContext, src, dst, couldMask);
            }

            // Runs after the mask step, so the slots receive src and dst as that step left them.
            setImage(handler, src, TYPE_IMAGE);
            setImage(handler, dst, TYPE_MASK);
            return retS;
        } else {
            return new CloudResult(dst, false, CloudErrorCode.HANDLER_IS_NULL);
        }
    }

    /**
     * Fills a new ARGB_8888 bitmap the size of image with zcolor and passes it to smoothBlur as
     * the mask, with progressvalue as step and backgroundprocess as weight. Needs no handle, and
     * the caller owns the returned bitmap.
     */
    public Bitmap processSmoothBlur(Bitmap image, int zcolor,int progressvalue,int backgroundprocess) {
        Bitmap tmp = Bitmap.createBitmap(image.getWidth(),image.getHeight(), Bitmap.Config.ARGB_8888);
        tmp.eraseColor(zcolor);
        smoothBlur(mContext, image, tmp,progressvalue,backgroundprocess);
        return tmp;
    }

    /**
     * Stores mutable ARGB_8888 copies, never the caller's bitmaps. A null or recycled argument is
     * logged and skipped, leaving that slot unchanged. Returns true whenever a handle exists, even
     * if all three are skipped.
     */
    public boolean showMask(Bitmap img, Bitmap mask, Bitmap maskresult) {
        if (mHandler != 0) {
            if(img == null||img.isRecycled())
            {
                if(img == null)
                    Log.e(TAG,"img is null");
                else if(img.isRecycled())
                    Log.e(TAG,"img isRecycled:"+img.isRecycled());
            }
            else
                setImage(mHandler, img.copy(Bitmap.Config.ARGB_8888, true), TYPE_IMAGE);

            if(mask == null||mask.isRecycled())
            {
                if(mask == null)
                    Log.e(TAG,"mask is null");
                else if(mask.isRecycled())
                    Log.e(TAG,"mask isRecycled:"+mask.isRecycled());
            }
            else
                setImage(mHandler, mask.copy(Bitmap.Config.ARGB_8888, true), TYPE_MASK);

            if(maskresult == null||maskresult.isRecycled())
            {
                if(maskresult == null)
                    Log.e(TAG,"maskResult is null");
                else if(maskresult.isRecycled())
                    Log.e(TAG,"maskResult isRecycled:"+maskresult.isRecycled());
            }
            else
                setImage(mHandler, maskresult.copy(Bitmap.Config.ARGB_8888, true), TYPE_MASK_RESULT);

            return true;
        }
        return false;
    }

    /**
     * Zeroing the handle makes a second destroy a no-op and sends every guarded method into its
     * no-handle branch.
     */
    public void destroy() {
        if (mHandler != 0) {
            uninit(mHandler);
            mHandler = 0;
        }
    }

    public boolean doBokehEffect(Bitmap srcdata,Bitmap dstimage,byte[] pointdatas,int radius) {
        if (mHandler != 0) {
            return processBokehEffect(mHandler, srcdata, dstimage, pointdatas, radius);
        }
        return false;
    }

    /**
     * Static and handle-free, so it works before construction or after destroy.
     */
    public static GetOutlLine getOutLineByMask(Bitmap mask, int needsmooth) {
        return processOutline(mask, needsmooth);
    }
}
