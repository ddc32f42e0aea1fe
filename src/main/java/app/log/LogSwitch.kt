package app.log

import com.lanrovo.trafficsource.TrafficSource

/**
 * Whether traffic-source logging is on: it follows the debug flag of the current channel setting.
 */
internal object LogSwitch {
    fun isEnabled(source: TrafficSource.Companion): Boolean = source.instance.setting.debug
}
