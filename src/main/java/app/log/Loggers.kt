package app.log

/**
 * The two loggers the traffic-source classes choose between.
 */
internal object Loggers {
    val debugLogger: Logger = DebugLogger()
    val noOpLogger: Logger = NoOpLogger()
}
