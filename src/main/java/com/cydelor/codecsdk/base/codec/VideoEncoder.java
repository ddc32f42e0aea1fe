package com.cydelor.codecsdk.base.codec;

import android.content.Context;

import com.cydelor.codecsdk.base.bean.Packet;
import com.cydelor.codecsdk.base.bean.TrackInfo;
import com.cydelor.codecsdk.base.bean.VideoFrame;
import com.cydelor.codecsdk.base.error.CodecError;
import com.cydelor.codecsdk.base.listener.ErrorListener;
import com.cydelor.codecsdk.base.listener.PacketListener;
import com.cydelor.codecsdk.base.observer.ObservableHolder;
import com.cydelor.codecsdk.base.observer.StatusObserver;
import com.cydelor.codecsdk.base.marker.CodecMarker;
import com.cydelor.codecsdk.base.param.EncodeParam;

/**
 * Encode a sequence of video frame with encode parameter.
 * use {@link VideoEncoder.PacketCallback} to callback each
 * encoded packet, when {@link VideoEncoder} is ready to write.
 */
public abstract class VideoEncoder extends ObservableHolder implements CodecMarker {
    protected final Context context;

    protected EncodeParam encodeParam;

    protected final TrackInfo trackInfo;

    //编码后的包回调
    protected PacketCallback packetCallback;

    protected ErrorCallback errorCallback;

    protected int frameCount;

    /**
     * Which encoder this is: 2 for FFmpeg.
     */
    protected int codecType;

    /**
     * The stopped flag to mark released.
     */
    protected volatile boolean stopped;

    public VideoEncoder(Context ctx) {
        context = ctx.getApplicationContext();
        // The track type is fixed as video (2). Muxer.addTrack routes on this value.
        trackInfo = new TrackInfo(2);
    }

    public TrackInfo getTrackInfo() {
        return trackInfo;
    }

    /**
     * set {@link PacketCallback} to callback when each packet encoded.
     *
     * @param packetCallback the packet callback that notify when encoder has a packet.
     */
    public void setPacketCallback(PacketCallback packetCallback) {
        this.packetCallback = packetCallback;
    }

    /**
     * set {@link ErrorCallback} to callback the encoder's state.
     *
     * @param errorCallback the error callback listener,
     *                      mainly when configure or encode a frame failed.
     */
    public void setErrorCallback(ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    protected void notifyPacket(Packet packet) {
        // Packets are dropped after the encoder is stopped, so none reach the muxer once teardown
        // has begun.
        if (packetCallback != null && !stopped) {
            packetCallback.onPacket(this, packet);
        }
    }

    protected void notifyError(CodecError.ErrorInfo errorInfo) {
        if (errorCallback != null && !stopped) {
            errorCallback.onErrorInfo(this, errorInfo);
        }
    }

    @Override
    public void registerObserver(StatusObserver statusObserver) {
        if (observable != null && statusObserver != null) {
            observable.addObserver(statusObserver);
        }
    }

    /**
     * release the observers.
     */
    @Override
    public void release() {
        if (null != observable)
            observable.deleteObservers();
        // The observable is cleared after release, so later start, stop or register calls do
        // nothing.
        observable = null;
    }

    /**
     * notify the observers that encoding starts.
     */
    @Override
    public void start() {
        if(observable != null) {
            observable.notifyStart();
        }
    }

    /**
     * notify the observers that encoding stops.
     */
    @Override
    public void stop() {
        if(observable != null) {
            observable.notifyStop();
        }
    }

    /**
     * when decode a frame to encode, callback a packet, with this packet encoder can write it.
     */
    public interface PacketCallback extends PacketListener<VideoEncoder> {
    }

    public interface ErrorCallback extends ErrorListener<VideoEncoder> {
    }

    /**
     * compute encode bitrate from the video size
     *
     * @param width  encode video width
     * @param height encode video height
     * @return the bitrate for encoding.
     */
    protected int computeBitrate(int width, int height) {
        // The product is taken in int before the float conversion, so very large sizes can
        // overflow. At 1280x720 the size is 921,600. Times 4.5 divided by 1,048,576 gives about
        // 3.96, which is above 3. Times 1.1 times 1,048,576 gives about 4,561,920.
        float size = (width * height);
        // Below 3 on the 4.5-per-pixel scale, the value rises to 3.8 before the 1.1 factor. So any
        // small frame gets about 4,383,047, which is 3.8 times 1.1 times 1,048,576.
        return (int) ((size * 4.5f / 1024 / 1024 < 3 ? 3.8f : size * 4.5f / 1024 / 1024) * 1.1f * 1024 * 1024);
    }

    /**
     * configure the encoder by using the video info and some encode parameter.
     *
     * @param encodeParam encode parameter to control the encoder.
     * @return true if configure encoder success.
     */
    public abstract boolean configure(EncodeParam encodeParam);

    /**
     * encode a video frame and when frame is available callback packet.
     *
     * @param videoFrame the video frame to encode.
     * @return true encode a frame success.
     */
    public abstract boolean encodeFrame(VideoFrame videoFrame);

    /**
     * By default pause and resume do nothing, and only subclasses that support them override
     * these.
     */
    public void pause() {
    }

    public void resume() {
    }

    /**
     * flush the current video encoder buffer data.
     */
    public abstract void flush();

    /**
     * close the encoder.
     */
    public abstract void close();
}
