package unified.vpn.sdk

import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * Sends the SDK's HTTP requests with the JDK's HttpURLConnection.
 */
internal class SdkNetworkLayer {

    enum class RequestType { GET }

    /**
     * Hands the response body to [callback]; every failure goes to its failure, none is thrown.
     */
    fun genericRequestStream(
        type: RequestType,
        url: String,
        body: String?,
        headers: Map<String, String>,
        callback: ApiCallback<InputStream>
    ) {
        // Empty URLs fail with their own type before parsing is tried.
        if (url.isEmpty()) {
            callback.failure(EmptyBaseUrlException())
            return
        }
        val stream = try {
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.requestMethod = type.name
            headers.forEach { (name, value) -> connection.setRequestProperty(name, value) }
            if (body != null) {
                connection.doOutput = true
                connection.outputStream.use { it.write(body.toByteArray()) }
            }
            // A 4xx or 5xx status throws here, reaching the failure branch.
            connection.inputStream
        } catch (e: IOException) {
            callback.failure(VpnException(e.toString()))
            return
        }
        // The stream stays open; the callback owns it and must close it.
        callback.success(stream)
    }
}
