/*
 * Turns callback-based GET requests on SdkNetworkLayer into suspending calls that return a Result
 * instead of throwing. download resumes with the raw response stream or the VpnException it failed
 * with. downloadToFile runs download on a new IO coroutine, then copies that stream into a fresh
 * temp file and resumes with the file or the failure.
 */
package unified.vpn.sdk

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * Downloads file (resource) by url.
 */
internal class FileDownloader(private val networkLayer: SdkNetworkLayer) {

    companion object {
        @JvmStatic
        private val LOGGER = Logger.create("FileDownloader")
    }

    /**
     * Only one of the two callback methods runs per request, so the continuation is resumed once,
     * with the stream or the error wrapped in Result.
     */
    suspend fun download(url: String): Result<InputStream> = suspendCancellableCoroutine { cont ->
        LOGGER.verbose("Download from %s", url)
        networkLayer.genericRequestStream(
            SdkNetworkLayer.RequestType.GET,
            url,
            null,
            emptyMap(),
            object : ApiCallback<InputStream> {
                override fun success(response: InputStream) {
                    cont.resume(Result.success(response))
                }

                override fun failure(error: VpnException) {
                    cont.resume(Result.failure(error))
                }
            }
        )
    }

    suspend fun downloadToFile(url: String): Result<File> = suspendCancellableCoroutine { cont ->
        CoroutineScope(Dispatchers.IO).launch {
            val intermediateResult = download(url)
            // A failed download resumes with its exception, and isSuccess is then false, so the
            // branch below is skipped and cont is never resumed twice.
            intermediateResult.exceptionOrNull()?.let { exception ->
                cont.resume(Result.failure(exception))
            }
            if (intermediateResult.isSuccess) {
                val stream = intermediateResult.getOrThrow()
                // A failure to create or write the temp file becomes a failed Result instead of
                // escaping the launched coroutine, and use closes the network stream in both
                // cases.
                val file = runCatching {
                    stream.use {
                        val tmp = File.createTempFile("remote", "file")
                        writeFile(tmp, stream)
                    }
                }
                cont.resume(file)
            }
        }
    }

    private suspend fun writeFile(
        tmp: File,
        stream: InputStream
    ): File = withContext(Dispatchers.IO) {
        FileOutputStream(tmp).use { fos ->
            var len: Int
            val buf = ByteArray(1024 * 10)
            // Copies in 10 KB chunks until read returns -1 at end of stream.
            while (stream.read(buf).also { len = it } > 0) {
                fos.write(buf, 0, len)
            }
        }
        tmp
    }
}
