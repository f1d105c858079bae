/*
 * Shows a web page: onCreate reads a title and URL from the launching intent's extras, then confUI
 * puts the title on the toolbar and loads the URL into the web view.
 */
package com.dratetia.smartflashcards.view.activity

import android.os.Bundle
import android.view.MenuItem
import android.webkit.WebView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.dratetia.smartflashcards.R
import com.dratetia.smartflashcards.view.custom.CustomeWebViewClient

class ActivityWebView : AppCompatActivity() {

    lateinit var title: String
    lateinit var url: String

    /**
     * Extra keys a caller puts on the intent, read in onCreate.
     */
    companion object {
        val WEB_VIEW_TITLE = "title"
        val WEB_VIEW_URL = "url"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)

        title = intent.getStringExtra(WEB_VIEW_TITLE)
        url = intent.getStringExtra(WEB_VIEW_URL)

        // Runs only after both lateinit fields are assigned, since confUI reads them.
        confUI()
    }

    private fun confUI() {

        findViewById<Toolbar>(R.id.toolbar).title = title
        findViewById<Toolbar>(R.id.toolbar).contentDescription = title
        // Installing the toolbar as action bar makes its up arrow report android.R.id.home.
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        /* Web view settings */
        findViewById<WebView>(R.id.webView).settings.javaScriptEnabled= true;
        findViewById<WebView>(R.id.webView).settings.domStorageEnabled = true;
        findViewById<WebView>(R.id.webView).settings.builtInZoomControls = true
        // Set before loadUrl so the client also handles this first load.
        findViewById<WebView>(R.id.webView).webViewClient = CustomeWebViewClient ()

        findViewById<WebView>(R.id.webView).loadUrl(url)

    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // Handle item selection
        return when (item.itemId) {
            // The up arrow closes the activity; returning true marks the event handled.
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }


}
