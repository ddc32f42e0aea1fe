/*
 * Downloads an image over HTTP and decodes it at reduced size, returning null on a non-2xx reply,
 * a short body or an I/O failure. It also checks whether an active network is connected. The
 * caller's Options object is changed in place.
 */
package com.cydelor.ad.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpBitmapLoader {

    /**
     * 通过http方式获取图片
     *
     * @param url    图片的URL
     * @param options 解码配置项
     * @return 图片的bitmap
     */
    public static Bitmap decodeHttpBitmap(String url, BitmapFactory.Options options) {
        AdLog.log("decodeBitmapHttp :%s", url);
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            URL urlObj = new URL(url);
            connection = (HttpURLConnection) urlObj.openConnection();
            connection.setInstanceFollowRedirects(true);
            connection.connect();

            AdLog.log("ResponseCode = %d", connection.getResponseCode());

            // Integer division accepts every 2xx code, e.g. 204 / 100 == 2, while 3xx, 4xx and 5xx
            // codes return null.
            if (connection.getResponseCode() / 100 == 2) {
                in = connection.getInputStream();
            } else {
                return null;
            }

            // getContentLength is -1 when no length is sent, so the check below accepts such
            // bodies and otherwise demands every announced byte; e.g. 5000 announced but 4096 read
            // yields null.
            int len = connection.getContentLength();
            byte[] data = new byte[2048];
            int readLen;
            int count = 0;
            ByteArrayOutputStream byteout = new ByteArrayOutputStream();

            while ((readLen = in.read(data)) != -1) {
                byteout.write(data, 0, readLen);
                count += readLen;
            }
            if (len < 0 || count == len) {
                byte[] imgData = byteout.toByteArray();
                // The first pass reads only the dimensions; their product, e.g. 4000 x 3000 =
                // 12,000,000, sets inSampleSize before the second pass decodes the real bitmap.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(imgData, 0, imgData.length, options);

                int maxPixel = options.outWidth * options.outHeight;
                options.inSampleSize = ImageUtils.sampleSize(maxPixel);
                options.inJustDecodeBounds = false;

                return BitmapFactory.decodeByteArray(imgData, 0, imgData.length, options);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on every exit path, including the early null return, so the stream and
            // connection are released.
            ImageUtils.closeQuietly(in);
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    /**
     * 网络是否可用
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mgr != null) {
            NetworkInfo info = mgr.getActiveNetworkInfo();
            // Requires an active network that is both connected and in the CONNECTED state; with
            // no ConnectivityManager or no active network the result is false.
            return (info != null && info.isConnected() && info.getState() == NetworkInfo.State.CONNECTED);
        }
        return false;
    }

}
