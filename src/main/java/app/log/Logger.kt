package app.log

/**
 * Where the traffic-source classes write their debug and error lines.
 */
internal interface Logger {
    fun debug(tag: String, message: String)
    fun error(tag: String, message: String)
}
