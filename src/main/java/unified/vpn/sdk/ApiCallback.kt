/*
 * Declares a two-outcome callback: success gets the typed response, failure a VpnException; EMPTY
 * ignores both.
 */
package unified.vpn.sdk

interface ApiCallback<T> {

    companion object {

        val EMPTY: ApiCallback<*> = object : ApiCallback<Any?> {
            override fun success(response: Any?) {
            }

            override fun failure(error: VpnException) {
            }
        }
    }

    fun success(response: T)
    fun failure(error: VpnException)
}
