/*
 * Exposes methods to JavaScript in a WebView through @JavascriptInterface, turning page calls into
 * listener callbacks, activity launches and clipboard actions. WebView runs those calls on a
 * background thread, so most methods post their work through the Handler made in the constructor,
 * which runs it on the thread that built the bridge. addFavorites, cancelFavorites, getRecentList,
 * getFavoritesList and openMGCT instead run directly on the calling thread. The Activity passed in
 * is used to start activities, show toasts and finish, and the IMgcListener receives the user,
 * code, favorites and download requests.
 */
package com.vallavan.lib.leto.js;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.vallavan.lib.leto.main.WebViewActivity;
import com.pelnefen.game.base.util.BaseAppUtil;
import com.pelnefen.game.base.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description: js桥接
 */
public class MgcJavascriptBridge {

    private final String TAG = MgcJavascriptBridge.class.getSimpleName();
    private Activity activity;
    private String launchParam;
    Dialog loadingDialog;
    /**
     * Bound to the Looper of the thread that runs the constructor; work posted from script calls
     * runs on that thread.
     */
    Handler handler;
    private String userId;

    private String token;

    /**
     * May be null; every method that forwards to it checks for null first.
     */
    private IMgcListener listener;

    /**
     * new Handler() with no arguments needs a Looper on the current thread, so construct this on
     * such a thread, for instance the main thread.
     */
    public MgcJavascriptBridge(Activity activity, String launchParam, IMgcListener listener) {
        this.activity = activity;
        this.launchParam = launchParam;
        this.listener = listener;
        handler = new Handler();
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @JavascriptInterface
    public void getCode() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.getCode();
                }
            }
        });

    }

    /**
     * 同步用户
     */
    @JavascriptInterface
    public void syncUser() {
        // The page-side name syncUser is forwarded as listener.syncUserInfo.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.syncUserInfo();
                }
            }
        });

    }

    @JavascriptInterface
    public void verificationUser() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.verificationUser();
                }
            }
        });
    }

    @JavascriptInterface
    public void checkUser() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.checkUser();
                }
            }
        });
    }

    @JavascriptInterface
    public void resetToken() {
        handler.post(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    @JavascriptInterface
    public void closeWeb() {
        // Finishing is posted so that it runs on the handler thread instead of the script thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        });

    }

    @JavascriptInterface
    public void changeAccount() {

        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    @JavascriptInterface
    public void openWeb(String params) {
        try {
            // Malformed JSON throws here; the exception is printed and nothing is posted.
            JSONObject jo = new JSONObject(params);
            int type = jo.optInt("type");
            String url = jo.optString("url");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    WebViewActivity.launch(activity, null, url, type, 2);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the dialer with tel:number filled in but does not place the call. Any failure, such as
     * having no dialer app, is printed and swallowed.
     */
    public static void dialPhone(Context context, String number) {
        try {
            Intent intentTel = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
            context.startActivity(intentTel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @JavascriptInterface
    public void openQq(String qq) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The argument is appended to the chat URI unencoded; if no installed app
                    // handles the URI, startActivity throws and a short toast is shown instead.
                    String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    Toast.makeText(activity, "未安装手Q或安装的版本不支持", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @JavascriptInterface
    public void openPhone(String phone) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                dialPhone(activity, phone);
            }
        });
    }

    @JavascriptInterface
    public void joinQqgroup(String key) {
        // Delegates to openQqGroupIntent on the handler thread and discards its boolean result.
        handler.post(new Runnable() {
            @Override
            public void run() {
                openQqGroupIntent(key);
            }
        });

    }

    /**
     * app复制
     *
     * @param text
     */

    @JavascriptInterface
    public void copyString(String text) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the handler thread, not on the script thread that called copyString.
                BaseAppUtil.copyToSystem(activity, text);
                ToastUtil.s(activity, "复制成功");
            }
        });

    }

    @JavascriptInterface
    public void outWeb(String url) {
        // Empty or null URLs return before anything is posted.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(url);
                String scheme = content_url.getScheme();
                if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                    return;
                }
                intent.setData(content_url);
                // If no app can view the URL, startActivity throws; the exception is printed and
                // ignored.
                try {
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @JavascriptInterface
    public void changeTitleStatus(String hiden) {

        if (TextUtils.isEmpty(hiden)) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {

            }
        });

    }

    /**
     * Builds an intent with data only and no action, appending key to a query that is already
     * percent-encoded. Returns true when startActivity succeeds; when it throws, shows a toast and
     * returns false. The toast needs a Looper thread, which joinQqgroup provides by posting.
     */
    public boolean openQqGroupIntent(String key) {
        Intent intent = new Intent();
        intent.setData(Uri
                .parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"
                        + key));
        try {
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            Toast.makeText(activity, "未安装手Q或安装的版本不支持", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Dismisses loadingDialog only while it is showing, then clears the reference so a second call
     * does nothing. If dismissing throws, the exception is swallowed and the reference stays set.
     */
    public void dismissDialog() {

        if (loadingDialog != null) {
            try {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                loadingDialog = null;
            } catch (Exception e) {

            }
        }
    }


    @JavascriptInterface
    public void MgcPaySucc(String payId, String extra) {
        if (TextUtils.isEmpty(payId)) {
            return;
        }
    }


    /**
     * 应用下载
     *
     * @param url
     */
    @JavascriptInterface
    public void downloadApk(String url) {
        // Empty URLs are dropped before posting; any other URL reaches listener.downloadApk on the
        // handler thread.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.downloadApk(url);
                }
            }
        });

    }

    /**
     * 打开应用
     *
     */
    @JavascriptInterface
    public void openMGCT() {

        Log.d("JS", "openMGCT");
        // Starts a fixed component of another package as a launcher entry in a new task, directly
        // on the calling thread; if that package is missing, the exception is printed.
        Intent mIntent = new Intent(Intent.ACTION_MAIN);
        mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        ComponentName cn = new ComponentName("com.mgct.wallet", "com.mgct.wallet.MainActivity");
        mIntent.setComponent(cn);
        try {
            activity.startActivity(mIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 添加收藏
     *
     * @param gameId
     */

    @JavascriptInterface
    public void addFavorites(final String gameId) {
        // Unlike the posted methods, these four forward straight to the listener on the script
        // thread, so implementations must not touch views directly.
        if (listener != null) {
            listener.addFavorites(gameId);
        }
    }

    /**
     * 取消收藏
     *
     * @param gameId
     */

    @JavascriptInterface
    public void cancelFavorites(final String gameId) {
        if (listener != null) {
            listener.cancelFavorites(gameId);
        }
    }

    /**
     * 最近玩过
     */

    @JavascriptInterface
    public void getRecentList() {
        if (listener != null) {
            listener.getRecentList();
        }
    }

    /**
     * 收藏列表
     */

    @JavascriptInterface
    public void getFavoritesList() {
        if (listener != null) {
            listener.getFavoritesList();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }


}
