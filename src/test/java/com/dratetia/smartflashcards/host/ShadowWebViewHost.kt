package com.dratetia.smartflashcards.host

import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

/**
 * The host's part of WebView, which under Robolectric loads nothing: the page is fetched from its
 * URL off the main thread, as the WebView's network stack would, then the load is reported to the
 * app's clients on the main thread (page started, progress 100 %, page finished), as Android
 * reports a finished load, error pages included.
 */
@Implements(WebView::class)
class ShadowWebViewHost : ShadowWebView() {

    @Implementation
    override fun loadUrl(url: String, additionalHttpHeaders: Map<String, String>?) {
        val main = Handler(Looper.getMainLooper())
        network.execute {
            try {
                (URL(url).openConnection() as HttpURLConnection).run {
                    connectTimeout = 2000
                    readTimeout = 2000
                    (if (responseCode < 400) inputStream else errorStream)?.use { it.readBytes() }
                    disconnect()
                }
            } catch (e: Exception) {
                // an unreachable page is shown as an error page, and its load finishes too
            }
            main.post {
                performSuccessfulPageLoadClientCallbacks()
                super.loadUrl(url, additionalHttpHeaders)
            }
        }
    }

    companion object {
        private val network = Executors.newSingleThreadExecutor()
    }
}
