/*
 * Shows a web document in a fragment, with a progress bar and percentage until loading completes.
 * newInstance packs the URL and title into arguments, onCreate reads them back, and onCreateView
 * inflates the layout and starts loading. A chrome client tracks progress; at 100 it hides the
 * progress area, shows the WebView and posts WebPageLoadingSuccessEvent on BusManager. A web view
 * client asks the user how to handle certificate errors and routes mailto and tel links to other
 * apps.
 */
package com.dratetia.authlib.fragment

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.http.SslError
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

import com.dratetia.authlib.R
import com.dratetia.sfcapi.db.eventbus.BusManager

class FragmentWebView : Fragment() {

    /**
     * Filled from arguments in onCreate, which runs before onCreateView loads it.
     */
    private var documentUrl: String? = null
    private var documentTitle: String? = null
    /**
     * The views below are set in initUi and used with !!, so they must not be touched before
     * onCreateView.
     */
    private var viewParent: View? = null
    private var webView: WebView? = null
    private var textViewProgress: TextView? = null
    private var progressbarProgress: ProgressBar? = null

    /**
     * Empty marker posted to BusManager when loading reaches 100%. Being inner, each instance
     * holds a reference to this fragment.
     */
    inner class WebPageLoadingSuccessEvent {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            documentUrl = it.getString(ARG_PARAM1)
            documentTitle = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return initUi(inflater, container)
    }

    private fun initUi(layoutInflater: LayoutInflater, container: ViewGroup?): View {
        viewParent = layoutInflater.inflate(R.layout.fragment_document_viewer, container, false)
        webView = viewParent!!.findViewById(R.id.fragmentDocumentViewer_viewer_webView) as WebView
        textViewProgress = viewParent!!.findViewById(R.id.fragmentDocumentViewer_progress_textView) as TextView
        progressbarProgress = viewParent!!.findViewById(R.id.fragmentDocumentViewer_progress_progressBar) as ProgressBar

        loadDocument()
        return viewParent!!
    }

    private fun loadDocument() {

        val ws = webView!!.settings
        ws.builtInZoomControls = true
        ws.javaScriptEnabled = true
        // Shows 0% until the first progress callback arrives.
        progressbarProgress!!.progress = 0
        textViewProgress!!.text = 0.toString() + "%"

        webView!!.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                progressbarProgress!!.progress = newProgress
                textViewProgress!!.text = newProgress.toString() + "%"

                // Only a full 100 ends loading mode; for example, 99 still just updates the bar
                // and label.
                if (newProgress == 100) {
                    viewParent!!.findViewById<View>(R.id.fragmentDocumentViewer_progress_relativeLayout).setVisibility(View.GONE)
                    webView!!.setVisibility(View.VISIBLE)
                    BusManager.post(WebPageLoadingSuccessEvent())
                }
            }
        }
        // Installed before loadUrl so the first request already uses these SSL and link rules.
        webView!!.setWebViewClient(SSLTolerentWebViewClient())
        webView!!.loadUrl(documentUrl)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onDetach() {
        super.onDetach()
    }

    private inner class SSLTolerentWebViewClient : WebViewClient() {

        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            // context!! throws if the error arrives after the fragment detaches.
            val alertDialog = AlertDialog.Builder(context!!).create()
            val strMessage = getString(R.string.SSLTolerentWebViewClient_mesage_header)
            // Falls back to the header text for error codes without a specific message
            var sslErrorMessage = strMessage
            // Example: SSL_EXPIRED gives the expired-certificate text followed by the continue
            // question; a code not listed keeps the header text.
            when (error.primaryError) {
                SslError.SSL_NOTYETVALID -> sslErrorMessage = getString(R.string.SSLTolerentWebViewClient_mesage_certificateNotValid)
                SslError.SSL_EXPIRED -> sslErrorMessage = getString(R.string.SSLTolerentWebViewClient_mesage_certificateHasExpired)
                SslError.SSL_IDMISMATCH -> sslErrorMessage = getString(R.string.SSLTolerentWebViewClient_mesage_certificateHostNameMisMatch)
                SslError.SSL_UNTRUSTED -> sslErrorMessage = getString(R.string.SSLTolerentWebViewClient_mesage_authorityNotTrusted)
            }
            val finalMessage = sslErrorMessage + getString(R.string.SSLTolerentWebViewClient_mesage_needToContinue)
            alertDialog.setTitle(getString(R.string.SSLTolerentWebViewClient_mesage_header))
            alertDialog.setMessage(finalMessage)
            // The load waits until the user chooses: OK calls proceed so the page keeps loading,
            // and Cancel calls cancel and stops it.
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.SSLTolerentWebViewClient_mesage_buttonOk_text)) { dialog, which -> handler.proceed() }
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.SSLTolerentWebViewClient_mesage_buttonCancel_text)
            ) { dialog, which -> handler.cancel() }
            alertDialog.show()
        }

        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            super.onReceivedError(view, request, error)
        }

        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            val uri = request?.url
            if (uri.toString().startsWith("mailto:")) {
                val i = Intent(Intent.ACTION_SENDTO, uri)
                // If no app handles the intent, the exception is swallowed and the link does
                // nothing.
                try { startActivity(i) } catch (e: ActivityNotFoundException) { }
            } else if (uri.toString().startsWith("tel:")) {
                val i = Intent(Intent.ACTION_DIAL, uri)
                try { startActivity(i) } catch (e: ActivityNotFoundException) { }
            } else {
                // Every other link is loaded into this same WebView rather than an external
                // browser.
                view?.loadUrl(uri.toString())
            }
            // Returning true means the WebView never navigates on its own; each case above handles
            // the URL itself.
            return true
        }

    }

    companion object {
        /**
         * Argument keys shared by newInstance and onCreate; both must use the same strings.
         */
        private var ARG_PARAM1 = "param1"
        private var ARG_PARAM2 = "param2"

        /**
         * Creates a new instance of this fragment for the given document.
         *
         * @param documentUrl URL of the document to load.
         * @param documentTitle Title of the document.
         * @return A new instance of fragment FragmentWebView.
         */
        fun newInstance(documentUrl: String, documentTitle: String): FragmentWebView {
            // Values travel in the arguments Bundle, which Fragment keeps when the system
            // recreates the fragment, so onCreate can read them again.
            val fragment = FragmentWebView()
            val args = Bundle()
            args.putString(ARG_PARAM1, documentUrl)
            args.putString(ARG_PARAM2, documentTitle)
            fragment.arguments = args
            return fragment
        }
    }
}
