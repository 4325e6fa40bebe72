/*
 * Checks FileDownloader against a local JDK HttpServer through the real SdkNetworkLayer: one path
 * serves a fixed body, one cuts the reply short, and unmatched paths get 404. JUnit builds a fresh
 * server per test; each is stopped afterwards.
 */
package unified.vpn.sdk

import com.sun.net.httpserver.HttpServer
import java.io.IOException
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * Downloads through the SDK's own network layer from a server on 127.0.0.1.
 */
class FileDownloaderTest {

    // Over 10 KB, so the copy loop runs more than once.
    private val body = ByteArray(25_000) { (it % 251).toByte() }
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/file") { exchange ->
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        createContext("/cut") { exchange ->
            exchange.sendResponseHeaders(200, 0)
            exchange.responseBody.run { write(body); flush() }
            // Length 0 means chunked; throwing closes the connection before the final chunk, so
            // the client's read fails.
            throw IOException("connection dropped")
        }
        start()
    }
    private val downloader = FileDownloader(SdkNetworkLayer())

    /**
     * Port 0 let the OS choose, so the real bound port is read here.
     */
    private fun url(path: String) = "http://127.0.0.1:${server.address.port}$path"

    @After
    fun stop() = server.stop(0)

    @Test
    fun downloadGivesTheBody() = runBlocking {
        assertArrayEquals(body, downloader.download(url("/file")).getOrThrow().readBytes())
    }

    @Test
    fun downloadToFileWritesTheBody() = runBlocking {
        val file = downloader.downloadToFile(url("/file")).getOrThrow()
        file.deleteOnExit()
        assertArrayEquals(body, file.readBytes())
    }

    @Test(timeout = 10_000)
    fun failuresComeBackAsResults() = runBlocking {
        assertTrue(downloader.download("").exceptionOrNull() is EmptyBaseUrlException)
        // A 404 makes HttpURLConnection.getInputStream throw, which SdkNetworkLayer reports as
        // VpnException.
        assertTrue(downloader.download(url("/missing")).exceptionOrNull() is VpnException)
        assertTrue(downloader.downloadToFile(url("/missing")).exceptionOrNull() is VpnException)
        // The cut surfaces while reading the body, so a plain IOException is expected.
        assertTrue(downloader.downloadToFile(url("/cut")).exceptionOrNull() is IOException)
    }
}
