package unified.vpn.sdk

/**
 * Writes the SDK's log lines through java.util.logging under a tag.
 */
internal class Logger private constructor(private val logger: java.util.logging.Logger) {

    companion object {
        fun create(tag: String) = Logger(java.util.logging.Logger.getLogger(tag))
    }

    fun verbose(format: String, vararg args: Any?) {
        // The lambda defers String.format until FINEST is enabled, so disabled calls skip
        // formatting.
        logger.finest { String.format(format, *args) }
    }
}
