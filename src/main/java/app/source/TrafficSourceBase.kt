/*
 * Holds shared helpers for the link-based sources: building a bean from a link URI and telling
 * whether the app is on its first install. Subclasses supply sourceName, which tags both the log
 * line and the returned bean.
 */
package app.source

import android.content.Context
import android.net.Uri
import app.log.LogSwitch
import app.log.Loggers
import com.lanrovo.trafficsource.ChannelAttributionBean
import com.lanrovo.trafficsource.TrafficSource

internal abstract class TrafficSourceBase {

    /**
     * Each of group_id, res_id, campaign_id and channel_id is read only if present, else it is
     * null. For example, ?channel_id=fb&campaign_id=7 gives channel "fb", campaign "7", and a null
     * category and resource id.
     */
    internal fun parseUri(targetUri: Uri): ChannelAttributionBean {
        val appLinkCategory =
            if (targetUri.queryParameterNames.contains("group_id")) targetUri.getQueryParameter("group_id") else null
        val appLinkResId =
            if (targetUri.queryParameterNames.contains("res_id")) targetUri.getQueryParameter("res_id") else null

        val campaign =
            if (targetUri.queryParameterNames.contains("campaign_id")) targetUri.getQueryParameter("campaign_id") else null
        val channel =
            if (targetUri.queryParameterNames.contains("channel_id")) targetUri.getQueryParameter("channel_id") else null
        val debugLogger = if (LogSwitch.isEnabled(TrafficSource)) {
            Loggers.debugLogger
        } else {
            Loggers.noOpLogger
        }
        debugLogger.debug(
            sourceName,
            "channel = $channel, campaign = $campaign, appLinkCategory = $appLinkCategory, appLinkResId = $appLinkResId"
        )

        return ChannelAttributionBean(channel, campaign, appLinkCategory, appLinkResId, sourceName)
    }

    abstract val sourceName: String

    /**
     * True when the install and last-update times match, meaning the package has not been updated
     * since it was installed.
     */
    internal fun Context.isFirstInstall(): Boolean {
        val packageInfo = packageManager.getPackageInfo(packageName, 0)
        return packageInfo.firstInstallTime == packageInfo.lastUpdateTime
    }
}
