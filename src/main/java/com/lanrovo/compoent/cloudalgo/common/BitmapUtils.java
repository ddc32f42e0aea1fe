/*
 * Static helpers for image data. They download a URL's bytes through an HttpURLConnection
 * instrumented by Firebase Performance, measure a bitmap's memory by API level, and hash a
 * bitmap's JPEG encoding into hex.
 */
package com.lanrovo.compoent.cloudalgo.common;

import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;

public class BitmapUtils {

  /**
   * Returns the body bytes, or null on a non-2xx status, on an I/O or URL error, or when fewer
   * bytes arrive than the declared length.
   */
  public static byte[] fetchHttpData(String address) {
    URL url;
    InputStream is = null;
    boolean dataFinished = false;

    // String.replace swaps every "https" in the address, not only the scheme. It applies only when
    // HTTPS is off and the API level is Lollipop or lower.
    if (!CloudAlgoConfig.getInstance().isUseHttps() &&
        Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
      address = address.replace("https", "http");
    }
    Log.d("getBitmapHttpData", address);
    HttpURLConnection connection = null;
    try {
      url = new URL(address);
      connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
      connection.setInstanceFollowRedirects(true);
      connection.setConnectTimeout(15000);
      connection.setReadTimeout(15000);
      // Identity encoding keeps the bytes read comparable to Content-Length, which the
      // completeness check below relies on.
      connection.setRequestProperty("Accept-Encoding", "identity");
      connection.connect();
      if (connection.getResponseCode() / 100 != 2) {
        return null;
      } else {
        ByteArrayOutputStream swapStream;
        int contentLength;
        contentLength = connection.getContentLength();
        is = connection.getInputStream();
        // 2 << 10 gives a 2048-byte buffer.
        byte[] buff = new byte[2 << 10];
        int len = 0;
        swapStream = new ByteArrayOutputStream();
        while ((len = is.read(buff)) != -1) {
          swapStream.write(buff, 0, len);
          contentLength -= len;
        }
        // A declared length of 5000 with 4096 bytes read leaves 904, so the method returns null.
        // An unknown length of -1 accepts whatever arrived.
        dataFinished = (contentLength == 0 || connection.getContentLength() < 0);
        if (dataFinished) {
          return swapStream.toByteArray();
        }
        return null;
      }
    } catch (MalformedURLException e) {
      e.printStackTrace();
      return null;
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    } finally {
      // close the stream if one was opened, then release the connection
      if (is != null) {
        try {
          is.close();
        } catch (Throwable ignore) {
        }
      }
      if (connection != null) {
        connection.disconnect();
      }
    }

  }

  /**
   * From KitKat on, this reports the allocated size, which can exceed the pixel data size for a
   * reused bitmap. Older levels use the byte count, or row bytes times height.
   */
  public static int getBitmapSize(final Bitmap bitmap) {
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
      return bitmap.getAllocationByteCount();
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
      return bitmap.getByteCount();
    }
    // Pre HC-MR1
    return bitmap.getRowBytes() * bitmap.getHeight();
  }

  /**
   * The hash covers the JPEG output at quality 50, not the raw pixels. Each byte becomes two hex
   * digits, uppercased. Any exception yields an empty string.
   */
  public static String getBitmapMd5(Bitmap bitmap) {
    try {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
      byte[] buffer = baos.toByteArray();
      MessageDigest digest = MessageDigest.getInstance("MD5");
      byte[] md5 = digest.digest(buffer);
      StringBuilder sb = new StringBuilder();
      for (byte b : md5) {
        String str = Integer.toHexString(0xFF & b);
        if (str.length() == 1) {
          str = "0" + str;
        }
        sb.append(str);
      }
      return sb.toString().toUpperCase();
    } catch (Exception e) {
      return "";
    }
  }
}
