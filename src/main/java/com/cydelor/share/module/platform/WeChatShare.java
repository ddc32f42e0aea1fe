/*
 * Sends a webpage message to WeChat through its SDK, with the app's logo as the thumbnail.
 * shareToWeChat first makes sure the API object exists, is registered and finds WeChat installed.
 * It then decodes the logo at a reduced size, encodes it as PNG bytes and sends the request.
 * registered is shared between the constructor and the retry check, so a successful registration
 * is not repeated.
 */
package com.cydelor.share.module.platform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.cydelor.share.R;
import com.cydelor.share.core.ToastUtil;

import java.io.ByteArrayOutputStream;

public class WeChatShare {
	 /**
	  * Set by the first getInstance call; later calls return it and ignore their context.
	  */
	 private static WeChatShare instance = null;
	 private IWXAPI api = null;
     private boolean registered = false;
     private Context context;
     public String title = null;

     public WeChatShare(Context context) {
         this.context = context;
         // api starts out null, so every construction creates and registers a new API object.
         if (api == null) {
             this.api = WXAPIFactory.createWXAPI(this.context, "YOUR_WECHAT_APP_ID", false);
             this.registered = api.registerApp("YOUR_WECHAT_APP_ID");
         }
     }

    private Bitmap loadScaledBitmap(int resId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode reads only the dimensions into options, so the sample size can be
		// chosen before any pixels are loaded.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), resId, options);
		options.inSampleSize = computeSampleSize(options, 200, 10240);
		options.inJustDecodeBounds = false;
    	options.inDither = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		return BitmapFactory.decodeResource(context.getResources(), resId, options);
	}
	
	public static WeChatShare getInstance(Context context){
		if(instance == null){
			instance = new WeChatShare(context);
		}
		return instance;
	}

    private boolean registerAndCheckInstalled() {
        final int tryCount = 10;
        if (api == null) {
            api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
        }

        if (!registered) {
            // Tries registration up to ten times; after the tenth call it logs and stops, and
            // registered keeps that call's result.
            for(int i=0;i<tryCount;i++){
                registered = api.registerApp("YOUR_WECHAT_APP_ID");
                if (i == 9) {
                    Log.d("WeChatTool", "WechatCan not regist");
                    break;
                }
                if (registered)
                    break;                
            }
        }

        // The result depends only on whether WeChat is installed, so the share still proceeds when
        // registration did not succeed.
        return api.isWXAppInstalled();
    }
    
    private int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
    	int initialSize = calculateRawSampleSize(options, minSideLength, maxNumOfPixels);
    	 
        int roundedSize;
        // Small factors round up to a power of two (3 becomes 4); larger ones round up to a
        // multiple of 8 (9 becomes 16).
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
            	roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }
    
    private int calculateRawSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        // A value of -1 switches off that limit. For example, with a 1000x800 image, minSideLength
        // 200 and maxNumOfPixels 10240, lowerBound is ceil(sqrt(800000/10240)) = 9 and upperBound
        // is min(5, 4) = 4, so the bounds do not overlap and 9 is returned.
        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
         
        int initialSize;
        if (upperBound < lowerBound) {
            // return the larger one when there is no overlapping zone.
        	initialSize = lowerBound;
        } else if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
        	initialSize = 1;
        } else if (minSideLength == -1) {
        	initialSize = lowerBound;
        } else {
        	initialSize = upperBound;
        }
         
        return initialSize;    	
    }   
    
    public static byte[] toPngBytes(Bitmap bmp, boolean recycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// When recycle is true, the bitmap is recycled after compressing, so the caller must not
		// use it afterwards.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (recycle) {
			bmp.recycle();
		}
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}	
	
	public boolean shareToWeChat() {
		boolean ret = false;
		if (!registerAndCheckInstalled()) {
			ToastUtil.showToastRes(context, R.string.wechat_notinstall_alert);
		} else {
			WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.melnetor.selfie";
            WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = context.getResources().getString(R.string.share_our_app_to_wechat_title);
			msg.description = "Message Description";
            Bitmap bmp = loadScaledBitmap(R.drawable.logo);
			// The request is sent only if the logo decoded; ret becomes true whatever sendReq
			// returns, and that result is only logged.
			if (bmp != null) {
				msg.thumbData = toPngBytes(bmp, true);
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// The timestamp gives each request its own transaction string.
				req.transaction = "SendMessageToWX.Req" + System.currentTimeMillis();
				req.message = msg;
				req.scene = 1;
				Log.d("WeChatTool", "SendMessageToWX.Req " + api.sendReq(req));
				ret = true;
			}
		}
		return ret;
	}

}
