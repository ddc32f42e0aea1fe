/*
 * One shared interceptor keeps a url-keyed listener map. intercept lets the request run, then
 * wraps the response body when a listener is registered, so every read from its source is counted.
 * Counts are posted to the main looper, so listeners run on the UI thread while reading happens on
 * the network thread. Callers add a listener before the request and remove it themselves.
 */
package com.cydelor.common.network.download;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Reports the bytes read of each response body to the listener registered under its request's
 * url, on the main thread.
 */
public class ProgressInterceptor implements Interceptor {
    private static final ProgressInterceptor instance = new ProgressInterceptor();
    /**
     * The map is concurrent because callers add and remove listeners on their own threads while
     * intercept reads it on network threads.
     */
    private final Map<String, ProgressListener> listeners = new ConcurrentHashMap<>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static ProgressInterceptor getInstance() {
        return instance;
    }

    public void addListener(String url, ProgressListener listener) {
        listeners.put(url, listener);
    }

    public void removeListener(String url) {
        listeners.remove(url);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        // The lookup uses the full url string, so the key given to addListener must match it
        // exactly, including any query.
        String url = chain.request().url().toString();
        ProgressListener listener = listeners.get(url);
        if (listener == null || response.body() == null) {
            return response;
        }
        return response.newBuilder().body(new ProgressBody(url, response.body(), listener)).build();
    }

    private static class ProgressBody extends ResponseBody {
        private final String url;
        private final ResponseBody body;
        private final ProgressListener listener;
        private BufferedSource source;

        ProgressBody(String url, ResponseBody body, ProgressListener listener) {
            this.url = url;
            this.body = body;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            if (source == null) {
                source = Okio.buffer(new ForwardingSource(body.source()) {
                    long read = 0;

                    @Override
                    public long read(Buffer sink, long byteCount) throws IOException {
                        long n = super.read(sink, byteCount);
                        // n is -1 at end of stream and is not added, but the callback still fires
                        // once more. Reads of 60 and 40 report 60/100, 100/100, then 100/100
                        // again. total is -1 when the length is unknown.
                        if (n > 0) {
                            read += n;
                        }
                        // The values are copied into locals so the posted lambda reports this
                        // read's totals, not later ones.
                        long current = read, total = contentLength();
                        mainHandler.post(() -> listener.onProgress(url, current, total));
                        return n;
                    }
                });
            }
            return source;
        }
    }
}
