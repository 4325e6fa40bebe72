package unified.vpn.sdk

/**
 * Base error of the SDK, handed to [ApiCallback.failure].
 */
open class VpnException(message: String) : Exception(message)
