package com.dratetia.smartflashcards.view.custom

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
            "mailto" -> view?.context?.startActivity(Intent(Intent.ACTION_SENDTO, uri))
            "tel" -> view?.context?.startActivity(Intent(Intent.ACTION_DIAL, uri))
            else -> view?.loadUrl(uri.toString())
        }
        return true
    }
}
