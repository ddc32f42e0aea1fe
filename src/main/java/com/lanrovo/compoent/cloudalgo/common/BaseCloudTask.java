/*
 * Base class for tasks that call a cloud algorithm service and turn the reply into a CloudResult.
 * Subclasses supply the request through buildCall, their own setup through prepare, and a log tag.
 * Construct the task with a Context, then call init before any method that reads jsonResults or
 * tempImagePath. init may be followed by refreshToken. execute runs the call on a worker thread
 * and waits up to 20 seconds for it. uploadImage posts a file as multipart form data; it reuses a
 * URL cached in CloudCache under the file's MD5 and caches each new URL it receives.
 */
package com.lanrovo.compoent.cloudalgo.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.cydelor.common.network.RetrofitClient;
import com.cydelor.common.utils.AppUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public abstract class BaseCloudTask {
  /**
   * Sent as the API version argument of every upload request.
   */
  protected String apiVersion = "1";
  private Context context;
  protected String packageName;
  protected int appVersionCode;
  /**
   * Holds one JSONObject per index and stays null until init runs. putJsonField catches only
   * JSONException, so the caller must first place an object under the index.
   */
  protected HashMap<String, JSONObject> jsonResults;
  protected String tempImagePath;
  protected String token;
  protected long timestamp;
  /**
   * Reset to 0 by init and by refreshToken.
   */
  private int status;

  protected BaseCloudTask(Context context) {
    this.context = context;
    packageName = context.getPackageName();
    appVersionCode = AppUtil.getVersionCode(context);
  }

  /**
   * prepare runs last, so the subclass sees the fresh map, the temp path and the reset status.
   */
  public void init() {
    jsonResults = new HashMap<>();
    tempImagePath = context.getFilesDir().getAbsolutePath()+"/temp.jpg";
    status =0;
    prepare();
  }
  /**
   * execute casts the response data to CloudResult, so the data type of the call a subclass builds
   * must deserialize as CloudResult.
   */
  protected abstract <T> Call<CloudResponse<T>> buildCall();
  protected abstract void prepare();
  protected abstract String getLogTag();

  /**
   * Maps the JSON keys "c" and "d". A code of 200 means success in both execute and uploadImage,
   * and execute maps a code of 3 to ERR_INVALID_INTERN_LOGIC.
   */
  public static class CloudResponse<T> {
    @SerializedName("c")
    public int code;
    @SerializedName("d")
    public T data;
  }
  public static class CloudResult {
    @SerializedName("styleResultUrls")
    public ArrayList styleResultUrls;
    @SerializedName("resultUrlsList")
    public ArrayList resultUrls;
    /**
     * Stays null on success; execute sets it for each failure it detects.
     */
    public CloudErrorCode errorCode = null;

  }
  public void putJsonField ( String index, String key, Object val){
    try {
      jsonResults.get(index).put(key, val);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * A null path falls back to tempImagePath, so init must have run first. Null or empty data, or
   * an empty path, writes nothing. The size is truncated to whole KB, e.g. 1536 bytes gives 1.5
   * and logs 1 KB. Data over 500 KB is only flagged in the log and is still written. Write
   * failures are printed, not thrown, and the stream is closed in finally.
   */
  public void saveImageToFile(byte[] imgData, String tempFilePath)
  {
    if (tempFilePath == null)
    {
      tempFilePath = tempImagePath;
    }
    if (imgData != null && imgData.length > 0 && !TextUtils.isEmpty(tempFilePath)) {
      int imgSizeKB = (int)((imgData.length / 1024.0f));
      if (imgSizeKB <= 500)
        Log.d(getLogTag(), "cloud algo input img size : " + imgSizeKB + " KB");
      else
        Log.d(getLogTag(), "cloud algo input img size : " + imgSizeKB + " KB, must less than 500 KB");
      FileOutputStream fos = null;

      try {
        fos = new FileOutputStream(tempFilePath);
        fos.write(imgData);

      } catch (FileNotFoundException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      } finally {
        try {
          if (fos != null) {
            fos.close();
          }
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }
  /**
   * The token is the lowercase hex MD5 of "lanrovo", the timestamp and the package name, so it
   * matches the timestamp stored beside it.
   */
  public void refreshToken(){
    timestamp = System.currentTimeMillis();
    token = Md5Utils.md5("lanrovo" + timestamp + packageName);
    status =0;
  }
  public CloudResult execute() {
    // A one-element array lets the anonymous Callable swap in the deserialized result, because
    // captured locals must be effectively final.
    final CloudResult[] result = {new CloudResult()};
    final Call call = buildCall();
    Callable<Boolean> task = new Callable<Boolean>() {
      @Override
      public Boolean call() throws Exception {
        return doCall();
      }

      public Boolean doCall() {
        boolean ret = false;
        try {
          Response<CloudResponse> response = call.execute();
          Log.d(getLogTag(), "onResponse isSuccessful : " + response.isSuccessful());
          Log.d(getLogTag(), "onResponse message : " + response
              .message());
          Log.d(getLogTag(), "onResponse code : " + response.code());
          final CloudResponse body = response.body();
          Log.d(getLogTag(), "onResponse body : " + body);
          if (body != null) {
            Log.d(getLogTag(), "onResponse body data : " + body.data);
          }
          // HTTP 200 with a body counts as answered. Non-null data replaces the default result. A
          // non-200 body code or missing data then marks SERVER_IS_ERROR, which becomes
          // ERR_INVALID_INTERN_LOGIC when the body code is 3.
          if (response.code() == 200 && body != null) {
            if (body.data != null) {
              result[0] = (CloudResult) body.data;
            }
            // String.valueOf(null) yields "null", so this test also catches data that is absent.
            if (body.code != 200 || TextUtils.isEmpty(String.valueOf(body.data)) || "null"
                .equals(String.valueOf(body.data))) {
              result[0].errorCode = CloudErrorCode.SERVER_IS_ERROR;
              if (body.code == 3) {
                result[0].errorCode = CloudErrorCode.ERR_INVALID_INTERN_LOGIC;
              }
            }
            ret = true;
          } else {
            // A non-200 HTTP status or an empty body is reported as a network error with log code
            // 3.
            result[0].errorCode = CloudErrorCode.NETWORK_IS_ERROR;
            logError(3, "network error");
          }

        } catch (IOException e) {
          result[0].errorCode = CloudErrorCode.NETWORK_IS_ERROR;
          logError(3, e.toString());
        } catch (Exception e) {
          result[0].errorCode = CloudErrorCode.NETWORK_IS_ERROR;
          logError(3, e.toString());
        }
        return ret;
      }
    };

    // The caller blocks for at most 20000 ms while the call runs on a pool thread.
    ExecutorService exec = Executors.newCachedThreadPool();
    Future<Boolean> future = exec.submit(task);
    Boolean ret = false;
    try {
      // Execution or interruption failures mark the shared result as a network error. A timeout
      // instead returns a fresh result marked NETWORK_IS_TIMEOUT, so anything the worker writes
      // later is not seen.
      ret = (future.get(20000, TimeUnit.MILLISECONDS));

    } catch (ExecutionException e) {
      result[0].errorCode = CloudErrorCode.NETWORK_IS_ERROR;
      logError(3, e.toString());
    } catch (InterruptedException e) {
      result[0].errorCode = CloudErrorCode.NETWORK_IS_ERROR;
      logError(3, e.toString());
    } catch (TimeoutException e) {
      CloudResult timeoutResult = new CloudResult();
      timeoutResult.errorCode = CloudErrorCode.NETWORK_IS_TIMEOUT;
      logError(4, e.toString());
      return timeoutResult;
    }
    return result[0];
  }

  /**
   * Returns the remote URL, or null when the path is empty, is not a file, or the upload does not
   * fully succeed. A cache hit for the file's MD5 returns at once with no network call.
   */
  public String uploadImage(Context ctx, String path) {
    boolean ret = false;
    String md5 = null;
    String imageUrl = null;
    final long timestamp = System.currentTimeMillis();
    MultipartBody.Builder builder = new MultipartBody.Builder()
        .setType(MultipartBody.FORM);
    if (!TextUtils.isEmpty(path)) {
      final File file = new File(path);
      if (file.exists() && file.isFile()) {
        md5 = Md5Utils.fileMd5(file);
        String cacheImageUrl = CloudCache.getInstance().getMd5UrlWithMigration(ctx, md5);
        if (!TextUtils.isEmpty(cacheImageUrl)) {
          Log.d(getLogTag(), "cacheImageUrl:" + cacheImageUrl);
          return cacheImageUrl;
        } else {
          final RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
          builder.addFormDataPart("file", file.getName(), requestBody);
          builder.addFormDataPart("md5Code", md5);
          builder.addFormDataPart("ifHttps", CloudAlgoConfig.getInstance().isUseHttps() ? "true" : "false");
          final List<MultipartBody.Part> parts = builder.build().parts();
          // getHost throws IllegalArgumentException while no host is set. That call sits outside
          // the try, so the exception reaches the caller.
          boolean useCloudBrick = CloudAlgoConfig.getInstance().getHost().contains("wise");
          // The token is recomputed from this method's local timestamp and stored in the token
          // field. The timestamp field is left unchanged.
          Call<CloudResponse<String>> call = RetrofitClient.getRetrofit(CloudAlgoConfig.getInstance().getHost()).create(CloudApi.class)
              .upload(String.valueOf(timestamp), packageName, String.valueOf(appVersionCode), apiVersion, parts, token = Md5Utils.md5("lanrovo" + timestamp + packageName), useCloudBrick);
          try {
            Response<CloudResponse<String>> response = call.execute();
            Log.d(getLogTag(), "onResponse isSuccessful : " + response.isSuccessful());
            Log.d(getLogTag(), "onResponse message : " + response
                .message());
            Log.d(getLogTag(), "onResponse code : " + response.code());
            final CloudResponse<String> body = response.body();
            Log.d(getLogTag(), "onResponse body : " + body);
            if (body != null) {
              Log.d(getLogTag(), "onResponse body data : " + body.data);
            }
            // A URL is accepted only when HTTP 200, body code 200 and a non-empty data string all
            // hold.
            if (response.code() == 200 && body != null && body.code == 200 && !TextUtils.isEmpty(body.data)) {
              imageUrl = body.data;
              ret = true;
            } else {
              logError(3, "network error");
            }

          } catch (IOException e) {
            logError(3, e.toString());
          } catch (Exception e) {
            logError(3, e.toString());
          }
        }

      }

    }

    if (ret) {
      // The URL is cached under the file's MD5, so a later upload of identical bytes is served
      // from the cache.
      CloudCache.getInstance().putMd5Url(ctx, md5, imageUrl);
      return imageUrl;
    }
    return null;
  }

  /**
   * In this class, code 3 marks network or response failures and code 4 marks timeouts.
   */
  private void logError(int code, String message) {
    Log.e(getLogTag(), "errCode : " + code + ", message : " + message);
  }

}
