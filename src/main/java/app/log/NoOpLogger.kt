package app.log

/**
 * Discards all output, so call sites can log unconditionally when logging is switched off.
 */
internal class NoOpLogger : Logger {
    override fun debug(tag: String, message: String) {
        // NO OP
    }

    override fun error(tag: String, message: String) {
        // NO OP
    }
}
