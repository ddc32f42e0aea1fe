/*
 * Downloads a URL's whole body into a byte array, returning null on any failure. The request runs
 * with short timeouts and an unencoded body. Responses outside 2xx give null, and so does a body
 * shorter than the declared Content-Length. The stream and connection are closed whatever the
 * outcome.
 */
package com.cydelor.shop.c;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.melnetor.util.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class UrlDownloader {
    public static byte[] downloadBytes(String uri) {

        byte [] bytes = null;
        HttpURLConnection conn = null;
        InputStream inputStream = null;

        try {
            URL url = new URL(uri);
            // Wraps the connection so Firebase Performance Monitoring records the request.
            conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

            conn.setInstanceFollowRedirects(true);  // 只是简单认为自动跟随30x重定向
            // 1.5 s to connect; a stalled read gives up after 15 s.
            conn.setConnectTimeout(1500);
            conn.setReadTimeout(15 * 1000);
            // Asks for an unencoded body so the bytes read can be compared with Content-Length.
            conn.setRequestProperty("Accept-Encoding", "identity");


            // Initiate the download
            conn.connect();

            final int responseCode = conn.getResponseCode();
            DebugLog.logVerbose("BitmapUtil", "ResponseCode = %d", responseCode);
            // Integer division keeps the status class. For example, 204 gives 2 and is read, while
            // 304 gives 3 and returns null.
            int familyCode = responseCode / 100;
            if (familyCode != 2) {  // 不处理30x的情况
                return null;
            }

            inputStream = conn.getInputStream();
            // getContentLength returns -1 when the length is unknown, and then the size check
            // below can never reject the body.
            int contentLength = conn.getContentLength();

            // 这里可能会只拿到部分数据，表现为 `inputStream.read(b)` 会返回 -1
            byte[] b = new byte[2048];
            int count, size = 0;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            while ((count = inputStream.read(b)) != -1) {
                baos.write(b, 0, count);
                size += count;
            }

            // For example, a declared length of 5000 with a stream that ends after 3000 bytes
            // returns null instead of a truncated image.
            if (size < contentLength) {
                return  null;  // This requestRecord is not finish, we ignore the download result.
            }

            bytes = baos.toByteArray();

        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path, including the early null returns, so nothing is left open.
            IoUtils.closeQuietly(inputStream);
            if (conn != null) {
                conn.disconnect();
            }

        }
        return bytes;
    }


}
