/*
 * Decorates an OkHttp RequestBody so that upload progress reaches an IProgressListener on the main
 * thread. writeTo routes the wrapped body through a ForwardingSink that counts bytes as they pass.
 * The sink packs the running total and the content length into a ProgressBean and posts it to
 * ProgressHandler, which unpacks it and calls the listener. Content type and length are simply
 * delegated to the wrapped body.
 */
package com.pelnefen.game.base.listener;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pelnefen.game.base.bean.ProgressBean;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class ProgressRequestBody extends RequestBody {

    private RequestBody requestBody; //实际请求体

    private IProgressListener progressListener; //上传进度回调

    private BufferedSink bufferedSink;

    private ProgressHandler progressHandler; //Handler对象


    /**
     * Bound to the main Looper, so listener callbacks run on the UI thread whichever thread OkHttp
     * writes the body on.
     */
    class ProgressHandler extends Handler {

        //发送数据
        public static final int PROGRESS_MESSAGE = 0x01;

        public ProgressHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case PROGRESS_MESSAGE:

                    //子线程发送过来的数据
                    ProgressBean progressBean = (ProgressBean) msg.obj;

                    if (null != progressListener)
                        progressListener.onProgressUpdate(progressBean.getProgress(),
                                progressBean.getTotalBytesWritten(), progressBean.getTotalBytesExpectedToWrite());

                    break;
            }
        }
    }

    public ProgressRequestBody(RequestBody requestBody, IProgressListener progressListener) {

        this.requestBody = requestBody;
        this.progressListener = progressListener;

        if (null == progressHandler)
            progressHandler = new ProgressHandler();
    }

    @Override
    public MediaType contentType() {
        return requestBody.contentType();
    }


    @Override
    public long contentLength() throws IOException {
        return requestBody.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {

        bufferedSink = Okio.buffer(wrapSink(sink));

        //写入
        requestBody.writeTo(bufferedSink);

        //刷新
        bufferedSink.flush();
    }

    private Sink wrapSink(BufferedSink sink) {

        return new ForwardingSink(sink) {

            //当前写入字节数
            long bytesWritten = 0L;
            //总字节长度，避免多次调用contentLength()方法
            long totalBytes = 0L;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {

                // Bytes are forwarded first and counted after, so a failing write throws before
                // any progress is reported for it.
                super.write(source, byteCount);

                // contentLength is read lazily on the first write and cached; if it returns 0 it
                // is read again on every write, while an unknown length of -1 is kept as is.
                if (totalBytes == 0)
                    totalBytes = contentLength();

                bytesWritten += byteCount;

                // One message is posted per write call; for example, a 100 KB body written in 8 KB
                // chunks yields 13 updates, the last carrying the full byte count.
                Message msg = Message.obtain();
                msg.what = ProgressHandler.PROGRESS_MESSAGE;
                msg.obj = new ProgressBean(bytesWritten, totalBytes);
                progressHandler.sendMessage(msg);
            }
        };
    }
}
