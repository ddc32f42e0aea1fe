/*
 * Opens a promotional web page in a browser. When the stored prompt counter reads 0, a dialog is
 * shown instead, and its join button re-enters the flow. A logged-out user gets a public index
 * page and is remembered as waiting for login; a later login event then opens the user's own page.
 * The user page carries uid, a timestamp and a signature built from uid, token and timestamp.
 * Chrome is tried first, then any app that can view the URL.
 */
package com.melnetor.selfie.events;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.bumptech.glide.util.Util;
import com.cydelor.common.utils.AppUtil;
import com.melnetor.analytics.Analytics;
import com.melnetor.selfie.AppPrefs;
import com.melnetor.selfie.BaseLoginActivity;
import com.melnetor.selfie.R;
import com.melnetor.selfie.dialog.ValentineDialog;
import com.melnetor.util.AppConfig;
import com.melnetor.util.SignUtil;
import com.melnetor.util.ToastUtil;
import com.cydelor.challenge.session.SessionManager;
import com.cydelor.login.UserInfo;

import java.net.URLDecoder;
import java.security.DigestException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ValentineEntry extends BaseLoginActivity {
  /**
   * Static, so setTestServer changes the base URL for every instance and for isValentineUrl.
   */
  private static String BASE_URL = "https://promo.example/index.html";

  private Activity activity = null;
  /**
   * Set only on the logged-out path; onEventBusLoginAttached uses it just as a sign that the
   * public page was opened.
   */
  private String pendingUrl = null;
  private boolean waitingLogin = false;

  public static void setTestServer(boolean enable) {
    if(enable) {
      BASE_URL = "http://203.0.113.10/index.html";
    }else {
      BASE_URL = "https://promo.example/index.html";
    }
  }

  public static boolean isValentineUrl(String url) {
    // Matches against whichever base URL setTestServer last chose, after percent-decoding the
    // input.
    return URLDecoder.decode(url).startsWith(BASE_URL);
  }

  public void showEntry(final Activity activity, int from) {
    // Only from values 1 and 4 log a click event; the dialog's join button re-enters with 0, so
    // that pass logs nothing.
    if (from == 1) {
      Analytics.logEvent(activity.getApplicationContext(), "home_valentineday_click");
    }else if (from == 4) {
     Analytics.logEvent(activity.getApplicationContext(), "preview_valentineday_click");
    }

    AppPrefs prefs = AppPrefs.getInstance();
    int key = prefs.getAndIncrementInt("sp_key_valentinedlgentry");
    // Only when the counter read returns 0 is the dialog shown; the page itself is not opened on
    // that call.
    if (key == 0) {
      final ValentineDialog dialog = new ValentineDialog(activity);
      dialog.setOnJoinClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          Analytics.logEvent(activity.getApplicationContext(), "home_preview_valentineday_join_click");
          showEntry(activity,0);
          // The page is opened before the dialog is dismissed, and any exception from dismiss is
          // ignored.
          if(dialog!=null && dialog.isShowing()){
            try{
              dialog.dismiss();
            }catch (Exception e){}
          }
        }
      });
      dialog.show();
      return;
    }
    this.activity = activity;
    UserInfo userInfo = SessionManager.getInstance().getUserInfo();
    if(userInfo == null) {
      // no login
      waitingLogin = true;
      String url = String.format(BASE_URL + "?lan=%s&isApp=true#/index", Locale.getDefault().getLanguage());
      pendingUrl = url;
      if(AppConfig.DEBUG) {
        Log.e("ValentineEntry", "valentine entry url = " + url);
      }
      openUrl(activity, url);
    } else {
      openMyPage(activity, userInfo);
    }
  }

  /**
   * Tries Chrome's launch intent with the URL as data. If Chrome is missing, has no launch intent
   * or cannot start, the URL is opened with a plain view intent in a new task. If no app handles
   * that, a toast is shown, but only on the main thread.
   */
  private void openUrl(Activity activity, String url) {
    boolean chromeOpened = false;
    if(AppUtil.isAppInstalled(activity, "com.android.chrome")) {
      Intent intent = activity.getPackageManager().getLaunchIntentForPackage("com.android.chrome");
      if(intent != null) {
        intent.setData(Uri.parse(url));
        try {
          activity.startActivity(intent);
          chromeOpened = true;
        } catch (ActivityNotFoundException ee) {}
      }
    }

    if(!chromeOpened) {
      try {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
      } catch (ActivityNotFoundException exception) {
        if(Util.isOnMainThread()) {
          ToastUtil.show(activity, R.string.no_browser_alter);
        }
      }
    }
  }

  private void openMyPage(Activity activity, UserInfo userInfo) {
    if(userInfo == null) {
      return;
    }
    try {
      String timestamp = String.valueOf(AppConfig.getTimestamp());
      // The signature is empty when signing fails, and the page is still opened with it.
      String signature = computeSignature(userInfo, timestamp);
      if(AppConfig.DEBUG) {
        if(TextUtils.isEmpty(signature))
          Log.e("ValentineEntry", "valentine entry signature is empty");
      }

      // The uid appears twice: once in the query and once in the fragment route.
      String url = String.format(BASE_URL + "?uid=%s&timestamp=%s&signature=%s&lan=%s&isApp=true#/my/%s",
          userInfo.uid, timestamp, signature,
          Locale.getDefault().getLanguage(), userInfo.uid);
      if (AppConfig.DEBUG) {
        Log.e("ValentineEntry", "valentine entry url = " + url);
      }
      openUrl(activity, url);
    } catch (ActivityNotFoundException exception) {
    }
  }

  /**
   * Signs secret (the user token), timestamp and uid together. A DigestException yields an empty
   * string instead of propagating.
   */
  private String computeSignature(UserInfo userInfo, String timestamp) {
    Map<String, Object> params = new HashMap<>();
    params.put("secret", userInfo.token);
    params.put("timestamp", timestamp);
    params.put("uid", userInfo.uid);
    String signature = "";
    try {
      signature = SignUtil.sign(params);
    }catch (DigestException e) {
      e.printStackTrace();
    }
    return signature;
  }

  @Override
  public void onEventBusLoginAttached(UserInfo userInfo) {
    // Acts only after a logged-out showEntry. The flag is cleared first, so repeated login events
    // open nothing more.
    if(!waitingLogin) {
      return;
    }
    waitingLogin = false;
    if(activity != null && !TextUtils.isEmpty(pendingUrl)) {
      // Opens the user page from the new login data; the stored public URL is only checked for
      // being non-empty.
      openMyPage(activity, userInfo);
    }
  }

  public void reset() {
  }
}
