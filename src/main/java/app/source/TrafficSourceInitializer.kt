package app.source

import android.app.Activity
import android.app.Application
import com.lanrovo.trafficsource.ChannelAttributionBean
import com.lanrovo.trafficsource.TrafficSourceCallback

/**
 * What TrafficSource drives: the attribution sources started once, shown each new activity, and
 * asked for the channel they settled on.
 */
internal interface TrafficSourceInitializer {
    fun init(context: Application)
    fun attachActivity(activity: Activity)
    fun setCallback(listener: TrafficSourceCallback)
    fun getTrafficSource(): ChannelAttributionBean?
}
