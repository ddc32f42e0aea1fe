/*
 * Shares one local file with a chosen social app or the system chooser, then logs the choice to
 * analytics. Callers build a ShareLauncher from a file path, a UriProvider and a MIME type, may
 * set a source type, and then call shareItem with an item id. shareItem checks the file, sends
 * control to one per-target method, and logs events afterwards. Most target methods check that the
 * target package is installed, get the content Uri through the cached resolveUri, build an
 * ACTION_SEND intent and pass it to startShareIntent. startShareIntent rewrites file Uris to
 * FileProvider Uris on API 24+ and adds a read grant before launching.
 */
package com.cydelor.share.sharetarget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.melnetor.analytics.StatAliasI;
import com.melnetor.analytics.StatHelper;
import com.melnetor.util.ActivityUtil;
import com.melnetor.util.AppHelper2;
import com.melnetor.util.ToastUtils;
import com.melnetor.stat.StatApi;
import com.facebook.FacebookSdk;
import com.cydelor.share.R;
import com.cydelor.share.core.ShareUtil;
import com.cydelor.share.module.platform.FacebookShare;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * Each instance is bound to one file, so every share from it uses the same path, MIME type and
 * cached Uri.
 */
public class ShareLauncher {
    private final String filePath;
    private final UriProvider uriProvider;
    private final String mimeType;
    /**
     * Set on the first resolveUri call that gets a non-null value; while the provider returns null
     * this stays null and the provider is asked again next time.
     */
    private Uri cachedUri;
    /**
     * Defaults to -1; shareItem compares it only with 3, so every other value picks the same
     * analytics event.
     */
    private int sourceType = -1;

    /**
     * Nothing is validated here; a null filePath is only caught later, when shareItem shows the
     * load-failed toast and returns.
     */
    public ShareLauncher(String filePath, UriProvider uriProvider, String mimeType) {
        this.filePath = filePath;
        this.uriProvider = uriProvider;
        this.mimeType = mimeType;
    }

    /**
     * Lazily asks the provider for the Uri and reuses it, so repeated shares from one instance
     * call getUri once, provided it returned non-null.
     */
    private Uri resolveUri() {
        if (cachedUri == null) {
            cachedUri = uriProvider.getUri();
        }
        return cachedUri;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * Checks run in this order: a null activity returns silently, a missing or empty file shows a
     * toast, and an invalid activity returns silently. So the file toast can appear before the
     * activity validity check.
     */
    public void shareItem(Activity activity, int id) {
        if (activity == null) {
            return;
        }
        File file = filePath != null ? new File(this.filePath) : null;
        // length() <= 0 also rejects a zero-byte file, not just a missing one.
        if (file == null || !file.exists() || file.length() <= 0) {
            // A plain suffix test picks the toast text: "/x/clip.mp4" gets the video message and
            // "/x/pic.jpg" gets the general one; no dot is required before "mp4".
            if (this.filePath != null && this.filePath.endsWith("mp4")) {
                ToastUtils.showShortRes(activity, R.string.edt_tst_load_video_failed);
            } else {
                ToastUtils.showShortRes(activity, R.string.edt_tst_load_failed);
            }
            return;
        }
        if (ActivityUtil.isInvalid(activity)) {
            return;
        }
        // Holds one "Shareitem" entry naming the target, and the same map goes to every analytics
        // call below.
        HashMap<String, String> map = new HashMap<>();
        switch (id) {
            case 65544:
                shareToFacebook(activity);
                map.put("Shareitem", "FACEBOOK");
                break;
            case 65545:
                shareToTwitter(activity);
                map.put("Shareitem", "TWITTER");
                break;
            case 65556:
                shareToMessenger(activity);
                map.put("Shareitem", "FBMESSENGER");
                break;
            case 65554:
                shareToInstagram(activity);
                map.put("Shareitem", "INSTAGRAM");
                break;
            case 65552:
                shareToOther(activity);
                map.put("Shareitem", "OTHER");
                break;
            case 65557:
                shareToWhatsapp(activity);
                map.put("Shareitem", "WHATSAPP");
                break;
            case 65555:
                shareToPinterest(activity);
                map.put("Shareitem", "PINTEREST");
                break;
            case 65558:
                shareToSnapchat(activity);
                map.put("Shareitem", "SNAPCHAT");
                break;
            case 65559:
                shareToLine(activity);
                map.put("Shareitem", "LINE");
                break;
            case 65560:
                shareToOk(activity);
                map.put("Shareitem", "OK");
                break;
            case 65561:
                shareToVk(activity);
                map.put("Shareitem", "VK");
                break;
            case 65568:
                shareToFacebookStory(activity);
                map.put("Shareitem", "fb_story");
                break;
            // For an unknown id nothing is launched and the map stays empty, yet the events below
            // still fire with that empty map.
            default:
                break;
        }
        // source type 3 is a share coming from the collage page
        if (sourceType == 3) {
            StatHelper.onEventWithMap(activity, "collage_sharepage_shareitem", map);
        } else {
            // Shares from any source other than 3 are reported under "share_activity".
            StatApi.onEvent(activity, "share_activity", map);
        }
        // Logged for every call that gets past the checks above, whatever the source. The share
        // methods return void, so this fires even when a toast was shown instead of a launch.
        StatAliasI.onEventWithMap(activity, "sharepage_shareitem_click", map);
    }

    /**
     * Static and tied to no instance: it only calls incrementCounter and leaves cachedUri and
     * sourceType of existing launchers untouched.
     */
    public static void reset() {
        AppHelper2.incrementCounter();
    }

    /**
     * Targets one explicit composer activity. The package-manager query confirms that activity
     * exists, read access is granted to its package, and the share is then launched. If the query
     * returns activities but none has the expected name, the flag stays true and the not-installed
     * toast is shown.
     */
    private void shareToFacebook(Activity activity) {
        boolean isActivityNotFound = true;
        if(!ShareUtil.isPackageInstalled(activity, "com.facebook.katana")) {
            ToastUtils.showShort(activity, activity.getString(R.string.facebook_notinstall_alert));
            return;
        }
        Uri path = resolveUri();
        if (null == path) return;
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(this.mimeType);
        shareIntent.putExtra(Intent.EXTRA_STREAM, path);
        // Prefixing "" changes nothing; the hashtag travels as text alongside the file stream.
        shareIntent.putExtra(Intent.EXTRA_TEXT, "" + "#SweetSelfie");
        shareIntent.setClassName("com.facebook.katana", "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias");
        List<ResolveInfo> resInfo = activity.getPackageManager().queryIntentActivities(shareIntent, 0);
        if (resInfo != null && !resInfo.isEmpty()) {
            for (ResolveInfo info : resInfo) {
                if (info.activityInfo.name.equalsIgnoreCase("com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias")) {
                    if (!TextUtils.isEmpty(info.activityInfo.packageName)) {
                        try {
                            // A SecurityException here is ignored and the launch goes ahead,
                            // because startShareIntent still adds FLAG_GRANT_READ_URI_PERMISSION
                            // to the intent.
                            activity.grantUriPermission(info.activityInfo.packageName, path, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } catch (SecurityException e) {
                        }
                    }
                    isActivityNotFound = false;
                    startShareIntent(activity, shareIntent);
                    break;
                }
            }
            if (isActivityNotFound){
                ToastUtils.showShort(activity, activity.getString(R.string.facebook_notinstall_alert));
            }
        }
    }

    /**
     * Uses an explicit class inside the app. resolveActivity separates "package present but no
     * such activity" from "package absent", though both cases show the same toast.
     */
    private void shareToInstagram(Activity activity) {
        boolean isAppInstalled = ShareUtil.isPackageInstalled(activity, "com.instagram.android");
        if (isAppInstalled) {
            Uri path = resolveUri();
            if (null == path) return;
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType(this.mimeType);
            shareIntent.putExtra(Intent.EXTRA_STREAM, path);
            shareIntent.putExtra(Intent.EXTRA_TEXT, "" + "#SweetSelfie");
            shareIntent.setClassName("com.instagram.android", "com.instagram.share.handleractivity.ShareHandlerActivity");
            ComponentName componentName = shareIntent.resolveActivity(activity.getPackageManager());
            if (null != componentName) {
                if (!TextUtils.isEmpty(componentName.getPackageName())) {
                    try {
                        activity.grantUriPermission(componentName.getPackageName(), path, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } catch (SecurityException e) {
                    }
                }
                startShareIntent(activity, shareIntent);
            } else {
                ToastUtils.showShort(activity, activity.getString(R.string.instagram_notinstall_alert));
            }
        } else {
            ToastUtils.showShort(activity, activity.getString(R.string.instagram_notinstall_alert));
        }
    }

    /**
     * setPackage instead of setClassName lets the system pick any matching activity in that
     * package. The resolveActivity check keeps the launch from throwing when none matches.
     */
    private void shareToOk(Activity activity) {
        boolean isAppInstalled = ShareUtil.isPackageInstalled(activity, "ru.ok.android");
        if (isAppInstalled) {
            Uri path = resolveUri();
            if (null == path) return;
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType(this.mimeType);
            shareIntent.putExtra(Intent.EXTRA_STREAM, path);
            shareIntent.putExtra(Intent.EXTRA_TEXT, "" + "#SweetSelfie");
            shareIntent.setPackage("ru.ok.android");
            ComponentName componentName = shareIntent.resolveActivity(activity.getPackageManager());
            if (null != componentName) {
                startShareIntent(activity, shareIntent);
            } else {
                ToastUtils.showShort(activity, activity.getString(R.string.facebook_ru_ok_notinstall_alert));
            }
        } else {
            ToastUtils.showShort(activity, activity.getString(R.string.facebook_ru_ok_notinstall_alert));
        }
    }

    /**
     * Same flow as shareToOk, with its own package and toast text.
     */
    private void shareToVk(Activity activity) {
        boolean isAppInstalled = ShareUtil.isPackageInstalled(activity, "com.vkontakte.android");
        if (isAppInstalled) {
            Uri path = resolveUri();
            if (null == path) return;
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType(this.mimeType);
            shareIntent.putExtra(Intent.EXTRA_STREAM, path);
            shareIntent.putExtra(Intent.EXTRA_TEXT, "" + "#SweetSelfie");
            shareIntent.setPackage("com.vkontakte.android");
            ComponentName componentName = shareIntent.resolveActivity(activity.getPackageManager());
            if (null != componentName) {
                startShareIntent(activity, shareIntent);
            } else {
                ToastUtils.showShort(activity, activity.getString(R.string.facebook_ru_vk_notinstall_alert));
            }
        } else {
            ToastUtils.showShort(activity, activity.getString(R.string.facebook_ru_vk_notinstall_alert));
        }
    }

    /**
     * Uses a custom action and puts the Uri in the intent data rather than EXTRA_STREAM. setFlags
     * replaces all flags with the read grant. It starts the activity with request code 0 directly,
     * so it skips startShareIntent and its file-Uri rewriting, and any result goes to the
     * activity's onActivityResult.
     */
    private void shareToFacebookStory(Activity activity) {
        boolean isAppInstalled = ShareUtil.isPackageInstalled(activity, "com.facebook.katana");
        if (isAppInstalled) {
            Uri path = resolveUri();
            if (null == path) return;
            Intent shareIntent = new Intent("com.facebook.stories.ADD_TO_STORY");
            shareIntent.setDataAndType(path, mimeType);
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra("com.facebook.platform.extra.APPLICATION_ID", "YOUR_FACEBOOK_APP_ID");
            shareIntent.putExtra("content_url", "http://share.example/fb/share/page.html");
            PackageManager pm = activity.getPackageManager();
            ResolveInfo resolveInfo;
            resolveInfo = pm.resolveActivity(shareIntent, 0);
            if (null != resolveInfo) {
                activity.startActivityForResult(shareIntent, 0);
            } else {
                ToastUtils.showShort(activity, activity.getString(R.string.facebook_notinstall_alert));
            }
        } else {
            ToastUtils.showShort(activity, activity.getString(R.string.facebook_notinstall_alert));
        }
    }

    /**
     * Needs no install check because the chooser lists whatever can take the MIME type. No text
     * extra is added.
     */
    private void shareToOther(Activity activity) {
        Uri path;
        if (null == (path = resolveUri())) return;
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType(this.mimeType);
        shareIntent.putExtra(Intent.EXTRA_STREAM, path);
        // startShareIntent receives the chooser intent, so its Uri rewriting looks at the
        // chooser's own data and extras, not at the wrapped intent.
        startShareIntent(activity, Intent.createChooser(shareIntent, activity.getResources().getText(R.string.share_send_to)));
    }

    /**
     * Unlike the Instagram, OK and VK paths, there is no resolveActivity check. If the package is
     * installed but nothing matches, the ActivityNotFoundException is caught and printed in
     * startShareIntent.
     */
    private void shareToTwitter(Activity activity) {
        boolean isAppInstalled = ShareUtil.isPackageInstalled(activity, "com.twitter.android");
        if (isAppInstalled) {
            Uri path = resolveUri();
            if (null == path) return;
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType(this.mimeType);
            shareIntent.putExtra(Intent.EXTRA_STREAM, path);
            shareIntent.putExtra(Intent.EXTRA_TEXT, "" + "#SweetSelfie");
            shareIntent.setPackage("com.twitter.android");
            startShareIntent(activity, shareIntent);
        } else {
            ToastUtils.showShort(activity, activity.getString(R.string.twitter_notinstall_alert));
        }

    }

    /**
     * Picks the route by the same "mp4" suffix test as shareItem: videos use a direct intent, and
     * everything else goes to FacebookShare.share with the resolved Uri.
     */
    private void shareToMessenger(Activity activity) {
        boolean isAppInstalled = ShareUtil.isPackageInstalled(activity, "com.facebook.orca");
        if (isAppInstalled) {
            Uri path = resolveUri();
            if (null == path) return;
            if (this.filePath != null && this.filePath.endsWith("mp4")) {
                shareToMessengerVideo(activity, path);
            } else {
                FacebookShare.share(activity, path);
            }
        } else {
            ToastUtils.showShort(activity, activity.getString(R.string.messenger_notinstall_alert));
        }

    }

    /**
     * Launches with startActivity directly, so the Uri is sent as resolved, with no FileProvider
     * rewrite and no added read-grant flag. When nothing resolves, it returns without a toast.
     */
    private void shareToMessengerVideo(Activity activity, Uri mmsUri) {
        Intent mmsIntent = new Intent();
        mmsIntent.setPackage("com.facebook.orca");
        mmsIntent.setAction(Intent.ACTION_SEND);
        mmsIntent.setType(this.mimeType);
        mmsIntent.putExtra(Intent.EXTRA_STREAM, mmsUri);
        if (mmsIntent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(mmsIntent);
        }
    }

    /**
     * Same flow as shareToTwitter, with its own package and toast; the hashtag literal is passed
     * without the "" prefix.
     */
    private void shareToWhatsapp(Activity activity) {
        boolean isAppInstalled = ShareUtil.isPackageInstalled(activity, "com.whatsapp");
        if (isAppInstalled) {
            Uri path = resolveUri();
            if (null == path) return;
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType(this.mimeType);
            shareIntent.putExtra(Intent.EXTRA_STREAM, path);
            shareIntent.putExtra(Intent.EXTRA_TEXT, "#SweetSelfie");
            shareIntent.setPackage("com.whatsapp");
            startShareIntent(activity, shareIntent);
        } else {
            ToastUtils.showShort(activity, activity.getString(R.string.whatsapp_notinstall_alert));
        }

    }

    /**
     * Sends only the stream, with no text extra. It relies on startShareIntent's catch if the
     * installed package has no matching activity.
     */
    private void shareToPinterest(Activity activity) {
        boolean isAppInstalled = ShareUtil.isPackageInstalled(activity, "com.pinterest");
        if (isAppInstalled) {
            Uri path = resolveUri();
            if (null == path) return;
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType(this.mimeType);
            shareIntent.putExtra(Intent.EXTRA_STREAM, path);
            shareIntent.setPackage("com.pinterest");
            startShareIntent(activity, shareIntent);
        } else {
            ToastUtils.showShort(activity, activity.getString(R.string.pinterest_notinstall_alert));
        }
    }

    /**
     * Same stream-only pattern as shareToPinterest, with its own package and toast.
     */
    private void shareToSnapchat(Activity activity) {
        boolean isAppInstalled = ShareUtil.isPackageInstalled(activity, "com.snapchat.android");
        if (isAppInstalled) {
            Uri path = resolveUri();
            if (null == path) return;
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType(this.mimeType);
            shareIntent.putExtra(Intent.EXTRA_STREAM, path);
            shareIntent.setPackage("com.snapchat.android");
            startShareIntent(activity, shareIntent);
        } else {
            ToastUtils.showShort(activity, activity.getString(R.string.snapchat_notinstall_alert));
        }
    }

    /**
     * Same stream-only pattern as shareToPinterest, with its own package and toast.
     */
    private void shareToLine(Activity activity) {
        boolean isAppInstalled = ShareUtil.isPackageInstalled(activity, "jp.naver.line.android");
        if (isAppInstalled) {
            Uri path = resolveUri();
            if (null == path) return;
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType(this.mimeType);
            shareIntent.putExtra(Intent.EXTRA_STREAM, path);
            shareIntent.setPackage("jp.naver.line.android");
            startShareIntent(activity, shareIntent);
        } else {
            ToastUtils.showShort(activity, activity.getString(R.string.line_notinstall_alert));
        }
    }

    public void startShareIntent(Activity activity, Intent shareIntent) {
        if (Build.VERSION.SDK_INT >= 24) {
            Uri oldUri = shareIntent.getData();
            if (null != oldUri && oldUri.getScheme().equals(ContentResolver.SCHEME_FILE)) {
                File file = new File(oldUri.getPath());
                Uri newUri;
                try {
                    String provider = activity.getPackageName() + ".provider";
                    newUri = FileProvider.getUriForFile(FacebookSdk.getApplicationContext(), provider, file);
                } catch (Exception e) {
                    return;
                }
                shareIntent.setData(newUri);
            }

            // Handled separately from the data Uri because ACTION_SEND intents built above carry
            // the file only in EXTRA_STREAM.
            oldUri = shareIntent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (oldUri != null && oldUri.getScheme().equals(ContentResolver.SCHEME_FILE)) {
                File file = new File(oldUri.getPath());
                String provider = activity.getPackageName() + ".provider";
                Uri newUri = FileProvider.getUriForFile(FacebookSdk.getApplicationContext(), provider, file);
                shareIntent.putExtra(Intent.EXTRA_STREAM, newUri);
            }
        }
        try {
            if (shareIntent != null) {
                // Lets the receiving app read the content Uri without a separate
                // grantUriPermission call; ACTION_SEND's EXTRA_STREAM is moved into ClipData at
                // launch, which this flag covers.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            activity.startActivity(shareIntent);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Supplies the file's Uri on demand. It may return null, in which case every share path
     * returns before building an intent.
     */
    public interface UriProvider {
        Uri getUri();
    }
}
