/*
 * Shows a web page under a toolbar. onCreate reads a title and URL from the launching intent,
 * using the companion keys, and confUI puts the title on the toolbar. loadWebView then places a
 * FragmentWebView for that URL in framelayout_web. The toolbar's up arrow closes the screen.
 */
package com.dratetia.authlib.activity

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentTransaction
import com.dratetia.authlib.R
import com.dratetia.authlib.fragment.FragmentWebView

class ActivityWebView: AppCompatActivity() {

    companion object {
         var WEB_VIEW_TITLE = "title"
             private set
         var WEB_VIEW_URL = "url"
             private set
    }

    lateinit var title:String
    lateinit var url:String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view_auth)
        // Both extras are required: if either is missing, the !! assertion throws a
        // NullPointerException during onCreate.
        title = intent.getStringExtra(WEB_VIEW_TITLE)!!
        url = intent.getStringExtra(WEB_VIEW_URL)!!
        // This runs after both fields are set, because the toolbar and the fragment read them.
        confUI()
    }

    private fun confUI() {
        findViewById<Toolbar>(R.id.toolbar).title = title
        findViewById<Toolbar>(R.id.toolbar).contentDescription = title

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        loadWebView()
    }


    private fun loadWebView() {
        val fragment = FragmentWebView.newInstance(url, title)
        val transaction: FragmentTransaction =
            supportFragmentManager.beginTransaction()
        // replace swaps out any fragment already in the container, so recreation does not stack
        // copies.
        transaction.replace(R.id.framelayout_web, fragment)
        transaction.commit()
    }


    override fun onOptionsItemSelected(item: MenuItem ): Boolean {
            when (item.itemId) {
                android.R.id.home -> {
                    finish()
                    return true
                }
                else -> return super.onOptionsItemSelected(item)
            }
    }
}
