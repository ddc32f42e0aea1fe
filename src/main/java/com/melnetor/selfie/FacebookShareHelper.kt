/*
 * Builds the intents used to hand an edited or unedited image back to Facebook when the app was
 * launched from it. An incoming VIEW intent whose data URI has a non-empty source_id query
 * parameter marks such a launch. captureSourceId stores that id in the shared sourceId, and both
 * intent builders return null until it has been stored. copyFacebookFlag and setFacebookFlag carry
 * a boolean extra between the app's own intents so later screens still recognize the launch.
 */
package com.melnetor.selfie

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import androidx.core.content.FileProvider
import com.melnetor.common.R
import com.cydelor.common.utils.Logger
import java.io.File
import java.net.URLConnection

/**
 * Facebook Cooper share helper.
 */
object FacebookShareHelper {
    /**
     * Resolved on first use, so AppConfig must hold a context before any share intent is built.
     */
    private val appContext: Context by lazy { AppConfig.getInstance().appContext }
    private val FB_APP_ID: String by lazy { appContext.getString(R.string.facebook_app_id) }
    /**
     * Reading it before assignment throws, which is why each builder checks isInitialized first.
     */
    lateinit var sourceId: String
    private const val FB_CUSTOM_ATTRIBUTION_URL =
        "https://statics.share.example/fb/share/page.html"
    private const val KEY_HAS_USER_EDITS = "has_user_edits"
    private const val KEY_SOURCE_ID = "source_id"
    private const val KEY_ATTRIBUTION_URL = "attribution_url"

    @JvmStatic
    fun copyFacebookFlag(src: Intent, dest: Intent) {
        // Only ever adds the flag to dest; a non-Facebook src leaves dest unchanged.
        if (isFacebookIntent(src)) {
            dest.putExtra(":FacebookCooper:", true)
        }
    }

    @JvmStatic
    fun setFacebookFlag(intent: Intent) {
        intent.putExtra(":FacebookCooper:", true)
    }

    @JvmStatic
    fun isFacebookIntent(intent: Intent?): Boolean {
        // A null intent, or one without the extra, falls through to the VIEW check.
        val isCooperSelfieIntent =
            intent?.getBooleanExtra(":FacebookCooper:", false) ?: false
        if (isCooperSelfieIntent) {
            return true
        }

        // Example: a VIEW intent whose data ends in ?source_id=abc returns true, while ?source_id=
        // returns false.
        return if (Intent.ACTION_VIEW == intent?.action) {
            val uri = intent.data
            val sid = uri?.getQueryParameter(KEY_SOURCE_ID)
            !sid.isNullOrEmpty()
        } else {
            false
        }
    }

    /**
     * Returns true only when a non-empty id was found and stored; otherwise any earlier sourceId
     * is kept.
     */
    fun captureSourceId(intent: Intent?): Boolean {
        return if (Intent.ACTION_VIEW == intent?.action) {
            val sid = intent.data?.getQueryParameter(KEY_SOURCE_ID)
            if (sid.isNullOrEmpty()) {
                return false
            }
            sourceId = sid
            true
        } else {
            false
        }
    }

    fun createShareIntentForPath(context: Context, path: String): Intent? {
        return createShareIntent(context, Uri.fromFile(File(path)), path)
    }

    fun createShareIntent(context: Context, uri: Uri?, path: String): Intent? {
        if (!FacebookShareHelper::sourceId.isInitialized) {
            return null
        }

        // May be null for an unknown extension, and the intent then carries data without a type.
        val mimeType = URLConnection.guessContentTypeFromName(path)

        var mUri = uri

        // An existing file at path replaces the given uri. From API 24 that goes through the
        // FileProvider with authority packageName plus .provider, because plain file URIs cannot
        // be passed to other apps there. Otherwise the passed uri is kept, even if null.
        if (!TextUtils.isEmpty(path) && File(path).exists()) {
            if (Build.VERSION.SDK_INT >= 24) {
                mUri = FileProvider.getUriForFile(
                    context, context.packageName +
                            ".provider", File(path)
                )
            } else {
                mUri = Uri.fromFile(File(path))
            }
        }

        Logger.log("Cooper", "Uri $mUri, path $path")

        val shareIntent = Intent()
        shareIntent.setDataAndType(mUri, mimeType)
        // The receiving app can read the content URI only through this grant.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

        shareIntent.putExtra("application_id", FB_APP_ID)
        shareIntent.putExtra(KEY_ATTRIBUTION_URL, FB_CUSTOM_ATTRIBUTION_URL)
        shareIntent.putExtra(KEY_SOURCE_ID, sourceId)
        // Set to true here and to false in createUnmodifiedIntent, which is the only difference in
        // this extra between the two builders.
        shareIntent.putExtra(KEY_HAS_USER_EDITS, true)
        return shareIntent
    }

    fun createUnmodifiedIntent(): Intent? {
        if (!FacebookShareHelper::sourceId.isInitialized) {
            return null
        }
        // Carries only the source id and the edit flag, with no data, type or URI grant.
        val shareIntent = Intent()

        shareIntent.putExtra(KEY_SOURCE_ID, sourceId)
        shareIntent.putExtra(KEY_HAS_USER_EDITS, false)
        return shareIntent
    }
}
