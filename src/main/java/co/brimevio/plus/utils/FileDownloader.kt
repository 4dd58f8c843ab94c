/*
 * Fetches one image with HttpURLConnection and decodes it with BitmapFactory on the calling
 * thread.
 */
package co.brimevio.plus.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Downloads files over HTTP(S).
 */
class FileDownloader(private val context: Context, private val httpUtils: HttpUtils) {
    /**
     * Blocks until the image is downloaded and decoded; throws IOException on failure.
     */
    fun getImage(url: String): Bitmap {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = 15_000
            connection.readTimeout = 30_000
            // Reading responseCode connects and sends the request, so the timeouts must be set
            // first; a 404 or any other code outside 200 to 299 fails.
            if (connection.responseCode !in 200..299) {
                throw IOException("Downloading image failed with HTTP ${connection.responseCode}: $url")
            }
            // BitmapFactory gives null for data it cannot decode, and that null becomes an
            // IOException.
            return connection.inputStream.use { BitmapFactory.decodeStream(it) }
                    ?: throw IOException("Downloaded file is not an image: $url")
        } finally {
            // Runs after success and failure alike.
            connection.disconnect()
        }
    }
}
