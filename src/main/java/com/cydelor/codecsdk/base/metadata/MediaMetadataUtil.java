/*
 * Reads media properties into caller-supplied AudioInfo and VideoInfo beans using
 * MediaMetadataRetriever. Width, height, rotation, bitrate and duration are taken straight from
 * metadata. The video frame rate comes from the capture-framerate key on API 23 and up, and falls
 * back to a native lookup loaded by reflection. Each loader fills fields in order inside one try
 * block. A parse failure stops the remaining fields but keeps those already written, and the
 * retriever is always released in finally.
 */
package com.cydelor.codecsdk.base.metadata;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.cydelor.codecsdk.base.bean.AudioInfo;
import com.cydelor.codecsdk.base.bean.VideoInfo;
import com.cydelor.codecsdk.base.util.FileUtil;
import com.cydelor.common.utils.LogUtil;

import java.lang.reflect.Method;

public final class MediaMetadataUtil {

  /** 获取 文件的帧率. */
  private static int getVideoFps(String filePath) {
    // 30 is the default returned whenever reflection or the native call fails.
    float fps = 30;
    try {
      // The native editor is reached by reflection, so it is initialised first and then asked for
      // the rate. Any missing class or method, or a failing invoke, is caught below.
      Class nativeEditor = Class.forName("com.cydelor.nativecodec.NativeMediaEditor");
      Method init = nativeEditor.getDeclaredMethod("initFFMpeg");
      init.invoke(nativeEditor);
      Method getFps = nativeEditor.getDeclaredMethod("getVideoFPS", String.class);
      // The cast only succeeds when the invoked method returns a boxed Float. Any other result
      // throws, is caught, and leaves the default in place.
      fps = (float) getFps.invoke(nativeEditor, filePath);
    } catch (Exception e) {
      LogUtil.error("VideoInfoUtil", "反射出错: " + e.toString());
    }
    // The result is truncated, not rounded, so a rate of 29.97 becomes 29.
    return (int) fps;
  }

  /** 获取音频信息 */
  public static void loadAudioInfo(Context context, Uri uri, AudioInfo audioInfo) {
    if (uri == null || context == null || audioInfo == null) {
      return;
    }
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    try {
      // Any failure here jumps to the catch, leaving audioInfo untouched.
      retriever.setDataSource(context, uri);
      String widthStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
      if (!TextUtils.isEmpty(widthStr)) {
        // Bitrate is parsed before duration, so a malformed bitrate string also leaves duration
        // unset.
        audioInfo.bitrate = Integer.parseInt(widthStr);
      }

      // 时长
      String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
      if (!TextUtils.isEmpty(durationStr)) {
        audioInfo.duration = Long.parseLong(durationStr);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    } finally {
      try { retriever.release(); } catch (java.io.IOException ignored) { }
    }
  }

  /** 获取视频信息 */
  public static void loadVideoInfo(Context context, Uri uri, VideoInfo videoInfo) {
    if (uri == null || videoInfo == null) {
      return;
    }
    // The frame rate is preset before the try, so it keeps this default if setDataSource or any
    // later parse throws.
    videoInfo.frameRate = 30f;
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    try {
      retriever.setDataSource(context, uri);
      // 视频宽度
      String widthStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
      if (!TextUtils.isEmpty(widthStr)) {
        videoInfo.width = Integer.parseInt(widthStr);
      }

      // 视频高度
      String heightStr =
          retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
      if (!TextUtils.isEmpty(heightStr)) {
        videoInfo.height = Integer.parseInt(heightStr);
      }

      String rotation =
          retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);

      if (!TextUtils.isEmpty(rotation)) {
        videoInfo.rotation = Integer.parseInt(rotation);
      }
      String bitrate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
      if (!TextUtils.isEmpty(bitrate)) {
        videoInfo.bitrate = Integer.parseInt(bitrate);
      }
      // 视频时长
      String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
      if (!TextUtils.isEmpty(durationStr)) {
        videoInfo.duration = Long.parseLong(durationStr);
      }
      // Audio extensions skip the frame-rate lookup entirely and keep the 30 preset.
      if (!isAudioFile(uri)) {
        // 视频帧率
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          String fps =
              retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE);
          if (!TextUtils.isEmpty(fps)) {
            float inputFps = Float.parseFloat(fps);
            // A reported rate below 1 truncates to 0. For example, 0.5 is treated as missing and
            // sent to the native lookup.
            if ((int) inputFps == 0 || inputFps <= 0) {
              // The uri is turned into a file path because the native lookup takes a path string.
              videoInfo.frameRate = getVideoFps(FileUtil.getPathFromUri(context, uri));
            } else {
              videoInfo.frameRate = inputFps;
            }
          } else {
            videoInfo.frameRate = getVideoFps(FileUtil.getPathFromUri(context, uri));
          }
        } else {
          videoInfo.frameRate = getVideoFps(FileUtil.getPathFromUri(context, uri));
        }
      }

      // This is the final guard against a zero or negative result from the native lookup.
      if (videoInfo.frameRate <= 0) {
        videoInfo.frameRate = 30;
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    } finally {
      try { retriever.release(); } catch (java.io.IOException ignored) { }
    }
  }

  /** 获取视频信息. */
  public static void loadVideoInfo(Context context, String videoPath, VideoInfo videoInfo) {
    Uri uri = Uri.parse(videoPath);
    // The path is recorded before loading, so it is kept even if metadata reading fails. A null
    // videoInfo throws here, before the delegate's null check.
    videoInfo.path = videoPath;
    loadVideoInfo(context, uri, videoInfo);
  }

  private static boolean isAudioFile(Uri uri) {
    // The check is on the lowercased uri path, so ".M4A" matches too.
    return uri.getPath().toLowerCase().endsWith(".aac")
        || uri.getPath().toLowerCase().endsWith(".mp3")
        || uri.getPath().toLowerCase().endsWith(".m4a");
  }

  /** Quick way to get the VideoInfo; the frame rate is taken from the metadata only. */
  public static void loadVideoInfoBasic(Context context, Uri uri, VideoInfo videoInfo) {
    if (uri == null || context == null || videoInfo == null) {
      return;
    }
    // Without API 23, or without the metadata key, the frame rate stays at this default. No native
    // lookup is made.
    videoInfo.frameRate = 30;
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    try {
      retriever.setDataSource(context, uri);

      // 视频宽度
      String widthStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
      if (!TextUtils.isEmpty(widthStr)) {
        videoInfo.width = Integer.parseInt(widthStr);
      }

      // 视频高度
      String heightStr =
          retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
      if (!TextUtils.isEmpty(heightStr)) {
        videoInfo.height = Integer.parseInt(heightStr);
      }

      String rotation =
          retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);

      if (!TextUtils.isEmpty(rotation)) {
        videoInfo.rotation = Integer.parseInt(rotation);
      }

      String bitrate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
      if (!TextUtils.isEmpty(bitrate)) {
        videoInfo.bitrate = Integer.parseInt(bitrate);
      }

      // 视频时长
      String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
      if (!TextUtils.isEmpty(durationStr)) {
        videoInfo.duration = Long.parseLong(durationStr);
      }
      // 视频帧率
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        String fps =
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE);
        if (!TextUtils.isEmpty(fps)) {
          float inputFps = Float.parseFloat(fps);
          // Non-positive rates are ignored, so only a positive value ever replaces the default.
          if (inputFps == 0 || inputFps <= 0) {
            // do nothing
          } else {
            videoInfo.frameRate = inputFps;
          }
        }
      }

    } catch (Exception ex) {
      ex.printStackTrace();
    } finally {
      try { retriever.release(); } catch (java.io.IOException ignored) { }
    }
  }
}
