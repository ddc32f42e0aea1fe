/*
 * Wraps a native frame decoder behind the VideoDecoder contract and turns seek and start-time
 * requests into events that run one at a time on a dedicated handler thread. setDataSource loads
 * metadata, opens and starts the native decoder and, unless looping, queues an initial idle event;
 * seekTo, setStartTime and setMuted then post busy, ready or done events. handleDecodeMessage runs
 * a decide, seek, flush and find cycle against the decoder's buffered pts range until the target
 * frame is found or its attempts run out, then publishes the frame or null. The paused flag gates
 * every operation; it is set true at the end of a successful initDecoder and cleared by reset.
 * started marks whether the handler is between events, and waitLastEventSync polls it.
 */
package com.cydelor.codecsdk.ffmpeg.decode;

import android.content.Context;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;

import com.cydelor.codecsdk.base.bean.VideoFrame;
import com.cydelor.codecsdk.base.codec.VideoDecoder;
import com.cydelor.codecsdk.base.error.CodecError;
import com.cydelor.codecsdk.base.event.EventInfo;
import com.cydelor.codecsdk.base.util.FileUtil;
import com.cydelor.codecsdk.base.util.ThreadUtils;
import com.cydelor.codecsdk.base.metadata.MediaMetadataUtil;
import com.cydelor.codecsdk.base.strategy.DecodeStrategy;
import com.cydelor.codecsdk.base.strategy.PtsSection;
import com.cydelor.codecsdk.base.thread.pool.HandlerFactory;
import com.cydelor.codecsdk.base.thread.pool.HandlerQueue;
import com.cydelor.common.utils.Logger;

import java.lang.ref.WeakReference;

public class FfmpegVideoDecoder extends VideoDecoder {

   /**
    * Native decoder handle, created only after the path check passes and destroyed in reset.
    */
   private DecoderHandle decoder;
   /**
    * Receives decoded frames from the native decoder and holds the front buffer that readFrame
    * hands out.
    */
   private FrameReceiver frameReceiver;
   /**
    * Single VideoFrame reused by every readFrame call and created lazily on the first fill, so all
    * callers share one instance.
    */
   private VideoFrame frame;
   /**
    * Snapped pts of the last frame found by handleDecodeMessage, or -1 when none; a repeat request
    * for the same pts skips the retry loop and re-reads the current buffer.
    */
   private long lastPrecisePts = -1L;
   /**
    * Pause between attempts for the initial idle event and looping seeks, carried in
    * EventInfo.index.
    */
   protected int preciseSeekWait = 30;
   /**
    * Pause between attempts for non-looping seeks, also carried in EventInfo.index.
    */
   protected int normalSeekWait = 20;

   public FfmpegVideoDecoder(Context context) {
      super(context);
      setFrameRate(1);
      initHandler();
   }

   protected void initHandler() {
      // The hash code keeps thread names distinct per decoder instance.
      String threadName = "Decode-FFmpeg-" + hashCode();
      filter = HandlerFactory.getInstance().create(threadName);
      // the handler only holds a weak reference so it does not keep the decoder alive
      WeakReference<FfmpegVideoDecoder> ref =
          new WeakReference<>(FfmpegVideoDecoder.this);
      filter.setListener(new WeakCallback(ref));
   }

   @Override
   public void setDataSource(Uri src) {
      // Metadata is loaded first; initDecoder asks the native decoder for size and timing only
      // when width and height are both still 0.
      MediaMetadataUtil.loadVideoInfo(context, src, videoInfo);
      initDecoder(FileUtil.getPathFromUri(context, src));
      // Outside looping, the first frame is decoded asynchronously by an idle event targeting 0
      // with 15 attempts, and handling that event sets prepared; in looping mode prepared is set
      // here without decoding a frame.
      if (!looping) {
         EventInfo event = EventInfo.obtain();
         event.status = EventInfo.STATE_IDLE;
         event.timestamp = 0L;
         event.count = 15;
         event.index = preciseSeekWait;
         sendEvent(event);
      } else {
         prepared = true;
         decodedFrames = 1;
      }
   }

   private void initDecoder(String path) {
      // Returns before anything is created or paused is set, so later seeks and reads are
      // rejected.
      if (TextUtils.isEmpty(path)) {
         Logger.error("VideoDecoderFF2", "video res path is null! init Native engine error");
         return;
      }
      frameReceiver = new FrameReceiver();
      decoder = new DecoderHandle(context, 2);
      decoder.registerFrameUploader(frameReceiver);
      decoder.setFrameCacheCount(bufferSize);
      decoder.setThreadCount(cacheSize);
      // Each failure path reports ffmpegVideoDecoderInitFail and returns before paused is set,
      // leaving the decoder unusable.
      if (!decoder.loadResource(path)) {
         notifyError(CodecError.DecoderError.ffmpegVideoDecoderInitFail);
         return;
      }
      if (videoInfo.width == 0 && videoInfo.height == 0) {
         videoInfo.width = decoder.getWidth();
         videoInfo.height = decoder.getHeight();
         videoInfo.frameRate = decoder.getFrameRate();
         videoInfo.duration = decoder.getVideoDuration();
         videoInfo.bitrate = decoder.getBitRate();
      }
      if (videoInfo.width == 0 || videoInfo.height == 0) {
         notifyError(CodecError.DecoderError.ffmpegVideoDecoderInitFail);
         return;
      }
      // frame width is aligned down to a multiple of 4
      frameReceiver.initNv21Frame(videoInfo.width / 4 * 4, videoInfo.height);
      if (decoder.startDecode() < 0) {
         notifyError(CodecError.DecoderError.ffmpegVideoDecoderInitFail);
         return;
      }
      // Bitrate is read again after startDecode, overwriting any metadata value.
      videoInfo.bitrate = decoder.getBitRate();
      ptsController.setVideoEndTime(videoInfo.duration);
      paused = true;
   }

   private static final class WeakCallback implements HandlerQueue.MessageListener {

      private WeakReference<FfmpegVideoDecoder> decoderRef;

      public WeakCallback(WeakReference<FfmpegVideoDecoder> decoderRef) {
         this.decoderRef = decoderRef;
      }

      @Override public void onMessage(Message msg) {
         if (msg == null) {
            return;
         }
         // The referent is only weakly held, so get() can return null once the decoder has been
         // collected; the message is then dropped.
         FfmpegVideoDecoder decoder = decoderRef.get();
         if (decoder == null) {
            return;
         }
         decoder.handleDecodeMessage(msg);
      }
   }

   /**
    * Runs on the handler thread. started is cleared on entry and set true at the end of a decode
    * event or for a null event. Messages arriving before a successful init or after reset return
    * early, and an unprepared decoder posts an event instead.
    */
   private void handleDecodeMessage(Message msg) {
      if (paused) {
         started = false;
      } else {
         Logger.error("VideoDecoderFF2", "handleDecodeMessage flagDecodeExit true decode exit!!!");
         if (!prepared) {
            postEvent("VideoDecoderFF2", 1, 0);
         }
         return;
      }
      EventInfo event = (EventInfo) msg.obj;
      if (event == null) {
         started = true;
         return;
      }
      // The idle event marks the decoder prepared, still runs the decode loop below, but publishes
      // no frame.
      if (event.status == EventInfo.STATE_IDLE) {
         Logger.debugf("VideoDecoderFF2", "event, decoder init", new Object[0]);
         prepared = true;
         finished = true;
         decodedFrames = 1;
      }
      // A done event comes from setMuted(false) with a nonzero rotation, so progress is reported
      // only after every earlier queued event; event.duration holds the send time used for the
      // logged cost.
      if (event.status == EventInfo.STATE_DONE) {
         Logger.error("VideoDecoderFF2", "wait Last Event Finish async, cost: "
             + (System.currentTimeMillis() - event.duration) + "ms");
         notifyProgress(frameRateController.getSeekTime());
         return;
      }
      boolean foundBuffer = false;
      final int current = event.status;
      // count is the number of attempts and index the pause between them; a looping seek, for
      // example, with 50 attempts and a pause of 30, can sleep up to 1500 before giving up.
      final int retry = event.count;
      final long time = event.timestamp;
      // Times that snap to the same pts as lastPrecisePts count as in range and reuse the current
      // buffer.
      final long pts = ptsController.snapToNearestPts(time);
      final int retryTime = event.index;

      final boolean isDecodeEvent = current == EventInfo.STATE_IDLE
          || current == EventInfo.STATE_BUSY
          || current == EventInfo.STATE_READY;
      final boolean inRange = lastPrecisePts == pts;
      if (isDecodeEvent && !inRange) {
         Logger.debug("VideoDecoderFF2", "decode event, time: " + time);
         frameRateController.seekTo(time);
         // Each attempt hands the decoder's buffered pts window to the strategy: SEEK moves the
         // decoder to the key pts plus 5 and flushes, WAIT flushes, and IDLE looks for the target
         // within the post-roll step and flushes on a miss.
         for (int i = 0; ; i++) {
            if (i >= retry) {
               Logger.debug("VideoDecoderFF2", "not find buffer, precise pts: " + pts);
               break;
            }
            // reset clears paused, so a running loop stops at its next attempt instead of using up
            // the remaining ones.
            if (!paused) {
               break;
            }
            long left = decoder.getPtsLeft();
            long right = decoder.getPtsRight();

            frameRateController.setBufferedPts(new PtsSection(left, right));
            int state = frameRateController.decide(pts);
            if (state == DecodeStrategy.State.SEEK) {
               long keyPts = frameRateController.getCurrentPts();
               Logger.debugf("VideoDecoderFF2", "decode strategy seek, precisePts: " + pts + ", keyPts: " + keyPts,
                   new Object[0]);
               decoder.seek(keyPts + 5L);
               decoder.flush();
            }
            if (state == DecodeStrategy.State.WAIT) {
               Logger.debugf("VideoDecoderFF2", "decode strategy wait, targetTime: " + time
                   + " left: " + left + " right: " + right, new Object[0]);
               decoder.flush();
            }

            if (state == DecodeStrategy.State.IDLE) {
               Logger.debugf("VideoDecoderFF2", " decode strategy idle, targetTime: " + time, new Object[0]);
               int step = frameRateController.getPostRoll();
               foundBuffer = decoder.findFrame(pts, step);
               if (foundBuffer) {
                  Logger.debug("VideoDecoderFF2", "decode find ! targetTime: " + time
                      + ", precisePts: " + pts + ", retry count: " + i);
                  break;
               } else {
                  Logger.debug("VideoDecoderFF2", "decode not find , retry count: " + i);
               }
               decoder.flush();
            }

            // Every attempt that does not find the frame ends with this pause, including SEEK and
            // WAIT attempts.
            ThreadUtils.sleepQuietly(retryTime);
         }

         // Recorded only when a frame was found, so an identical later request after a miss runs
         // the retry loop again.
         lastPrecisePts = foundBuffer ? pts : -1L;
      }
      // Busy and ready events publish the shared frame when found or still in range, and null
      // otherwise.
      if (event.status != EventInfo.STATE_IDLE) {
         if (foundBuffer || inRange) {
            VideoFrame frame = readFrame();
            notifyFrame(frame);
         } else {
            Logger.debug("VideoDecoderFF2", "decode finally not find buffer!, targetTime: " + time);
            notifyFrame(null);
         }
      }
      // decodedFrames serves as a status code here: 1 after the idle event, 8 after a busy seek,
      // and 6 once reset has run.
      if (current == EventInfo.STATE_IDLE) {
         handleEvent("VideoDecoderFF2", 1, 0L);
      } else if (current == EventInfo.STATE_READY) {
         if (foundBuffer || inRange) {
            handleEvent("VideoDecoderFF2", 7, frameRateController.getSeekTime());
         }
      } else {
         decodedFrames = 8;
      }
      started = true;
   }

   /**
    * Seeking is allowed exactly while paused is set.
    */
   @Override public boolean isSeekable() {
      return paused;
   }

   @Override
   public VideoFrame readFrame() {
      // Returns null before init, after reset, or until the receiver holds a buffer; otherwise the
      // same frame object is refilled and returned.
      if (paused) {
         if (frameReceiver != null && frameReceiver.hasBuffer()) {
            fillFrameBean();
            return frame;
         }
      }
      return null;
   }

   @Override
   public void seekTo(long ms) {
      // endOfStream is set while setMuted(true) holds seeking, so seeks in that window are dropped
      // rather than queued.
      if (endOfStream || !paused) {
         Logger.warn("VideoDecoderFF2", "decodeVideo return, isSeeking: " + endOfStream
             + ", mStatus: " + decodedFrames);
         return;
      }
      // started is cleared before sending so the following wait does not return at once; it polls
      // with no limit until the handler next sets started or reset runs.
      if (looping) {
         started = false;
         EventInfo event = EventInfo.obtain();
         event.status = EventInfo.STATE_BUSY;
         event.timestamp = ms;
         event.count = 50;
         event.index = preciseSeekWait;
         sendEvent(event);
         waitLastEventSync(-1);
      } else {
         // Non-looping seeks drop queued busy, ready and done events so this target replaces them,
         // and return without waiting; 10 attempts with the shorter pause bound the work per seek.
         cancelPendingEvents();
         EventInfo event = EventInfo.obtain();
         event.status = EventInfo.STATE_BUSY;
         event.timestamp = ms;
         event.index = normalSeekWait;
         event.count = 10;
         sendEvent(event);
      }
   }

   @Override
   public void setStartTime(long ms) {
      if (!paused) {
         return;
      }
      if (ms < 0L || ms > videoInfo.duration) {
         return;
      }
      // The clamp keeps the target 10 before the end: with duration 5000, a request of 5000
      // becomes 4990, and if the seek time is 4980 the difference of 10 is within 15, so the
      // request is ignored. The event itself carries the unclamped ms.
      long seekPts = Math.min(ms, videoInfo.duration - 10L);
      if (Math.abs(seekPts - frameRateController.getSeekTime()) <= 15L) {
         return;
      }
      Logger.debugf("VideoDecoderFF2", "seekTo: " + seekPts, new Object[0]);
      cancelPendingEvents();
      EventInfo msg = EventInfo.obtain();
      // Ready events use 30 attempts with a pause of 30 and, when the frame is found, post event 7
      // with the seek time.
      msg.status = EventInfo.STATE_READY;
      msg.timestamp = ms;
      msg.count = 30;
      msg.index = 30;
      sendEvent(msg);
   }

   private void fillFrameBean() {
      if (frameReceiver == null) {
         return;
      }
      // Size and rotation are fixed when the frame is first created; later fills change only
      // pixels, timestamp, stride and ready state.
      if (frame == null) {
         frame = new VideoFrame(frameReceiver.getWidth(), frameReceiver.getHeight());
         frame.setRotation(videoInfo.rotation);
      }
      if (frameReceiver != null && frameReceiver.hasBuffer()) {
         frame.setPixels(frameReceiver.getCurrentFrontBuffer());
         frame.setTimestamp(decoder.getCurrentPos());
         frame.setStride(decoder.getColorSpace());
         frame.setReady(true);
      }
   }

   protected void sendEvent(EventInfo event) {
      Message message = Message.obtain();
      message.obj = event;
      // what mirrors status so cancelPendingEvents can remove queued messages by type.
      message.what = event.status;
      filter.sendMessage(message);
   }

   /**
    * Idle events are not removed, so the initial decode queued by setDataSource survives later
    * cancels.
    */
   protected void cancelPendingEvents() {
      filter.removeMessages(EventInfo.STATE_BUSY);
      filter.removeMessages(EventInfo.STATE_READY);
      filter.removeMessages(EventInfo.STATE_DONE);
   }

   @Override
   public void reset() {
      Logger.warn("VideoDecoderFF2", "lifecycle-operation-destroy, self: " + hashCode());
      // 6 marks a destroyed decoder, so the teardown below runs once and waitLastEventSync stops
      // waiting.
      if (decodedFrames == 6) {
         return;
      }
      prepared = false;
      // Clearing paused first makes a running retry loop exit at its next attempt and later
      // messages return early, before the handler is waited on and the native objects are
      // destroyed.
      paused = false;
      decodedFrames = 6;
      cancelPendingEvents();
      started = true;
      if (filter != null) {
         filter.waitTaskFinish();
      }
      if (decoder != null) {
         decoder.destroy();
      }
      if (frameReceiver != null) {
         frameReceiver.destroy();
      }
      stop();
      release();
      frameProvider = null;
   }

   @Override
   public void setMuted(boolean muted) {
      if (!paused) {
         return;
      }
      Logger.info("VideoDecoderFF2", "hold seek: " + muted);
      if (muted) {
         endOfStream = true;
      } else {
         long seekTime = frameRateController.getSeekTime();
         if (rotation == 0) {
            waitLastEventSync(-1);
            notifyProgress(seekTime);
         } else {
            EventInfo event = EventInfo.obtain();
            event.status = EventInfo.STATE_DONE;
            event.duration = System.currentTimeMillis();
            sendEvent(event);
         }
         endOfStream = false;
      }
   }

   /**
    * Polls started once per sleep of 1, and waitTime counts iterations rather than measured time.
    * A maxWait of zero or less means no limit, and a destroyed decoder (decodedFrames 6) ends the
    * wait.
    */
   protected void waitLastEventSync(int maxWait) {
      if (started) {
         return;
      }
      long waitTime = 0;
      boolean startHandle = !started;
      while (startHandle) {
         if (decodedFrames == 6) {
            Logger.debugf("VideoDecoderFF2", "wait decodeEnd Destroyed", new Object[0]);
            break;
         }
         startHandle = !started;
         ThreadUtils.sleepQuietly(1L);
         waitTime++;
         if (maxWait > 0 && waitTime >= maxWait) {
            startHandle = false;
         }
      }
      Logger.error("VideoDecoderFF2", "wait Last Event Finish sync, cost: " + waitTime + "ms");
   }
}
