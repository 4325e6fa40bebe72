/*
 * Internal VpnException subtype whose message is always its own class name.
 */
package unified.vpn.sdk

internal class EmptyBaseUrlException : VpnException("EmptyBaseUrlException")
