package com.dratetia.smartflashcards.view.custom

import android.content.ActivityNotFoundException
import android.content.Intent
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Keeps the pages a link opens inside the WebView instead of handing them to a browser. mailto:
 * and tel: links, which a WebView cannot load, go to the mail and dialer apps.
 */
class CustomeWebViewClient : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        val uri = request?.url ?: return false
        when (uri.scheme) {
            "mailto" -> try { view?.context?.startActivity(Intent(Intent.ACTION_SENDTO, uri)) } catch (e: ActivityNotFoundException) { }
            "tel" -> try { view?.context?.startActivity(Intent(Intent.ACTION_DIAL, uri)) } catch (e: ActivityNotFoundException) { }
            else -> view?.loadUrl(uri.toString())
        }
        return true
    }
}
