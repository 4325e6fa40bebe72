package unified.vpn.sdk

import kotlinx.coroutines.runBlocking

/**
 * Downloads each URL given to a temp file and prints where it went, or why it failed.
 */
fun main(args: Array<String>) = runBlocking {
    val downloader = FileDownloader(SdkNetworkLayer())
    for (url in args) {
        // Each URL's failure is printed and the loop goes on to the next.
        downloader.downloadToFile(url).fold(
            { file -> println("$url -> ${file.path} (${file.length()} bytes)") },
            { error -> println("$url failed: ${error.message}") }
        )
    }
}
