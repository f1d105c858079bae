/*
 * Walks the user through one or more policy pages and then records their acceptance before
 * returning to the caller. The caller passes an escrow value, credentials and a PolicyData list as
 * intent extras. currentPolicyNo starts at -1, and each forward step increments it and shows that
 * entry's URL in a FragmentWebView. The action button appears once the page-loaded bus event
 * arrives, and is labelled Next or Agree. Stepping past the last entry calls acceptEula, and
 * success returns the username and password as the RESULT_OK data.
 */
package com.dratetia.authlib.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.dratetia.authlib.R
import com.dratetia.authlib.account.Constants
import com.dratetia.authlib.callback.PolicyAcceptCallback
import com.dratetia.authlib.conf.PIAuthLib
import com.dratetia.authlib.cont.PiAuthController
import com.dratetia.authlib.fragment.FragmentWebView
import com.dratetia.authlib.net.RetrofitErrorEvent
import com.dratetia.authlib.net.models.policy.PolicyData
import com.dratetia.authlib.net.service.ApiEndPoints
import com.dratetia.sfcapi.db.eventbus.BusManager
import com.squareup.otto.Subscribe

class ActivityPolicy : AppCompatActivity() {


    /**
     * Parcelled list of policies, whose policyId entries each carry a url and a description.
     */
    private var policyData: PolicyData? = null
    /**
     * Passed as a string to acceptEula; a missing extra becomes the text "null" through
     * toString().
     */
    private var escrow: String? = null
    private var userName: String? = null
    private var password: String? = null
    /**
     * Index of the policy being shown; -1 means none yet, so the first forward step lands on 0.
     */
    private var currentPolicyNo: Int = -1


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_policy)

        // Registered before anything can post a page-load event, so onWebPageLoadSuccess is not
        // missed; unregistered in onDestroy.
        BusManager.register(this)
        escrow = intent.getStringExtra(KEY_ESCROW)
        userName = intent.getStringExtra(KEY_USER_NAME)
        password = intent.getStringExtra(KEY_PASSWORD)
        policyData = intent.getParcelableExtra(KEY_POLICIES)

        initUI()
        configUI()
        loadPrivacyPolicyUrls()
    }

    private fun initUI() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Everything starts hidden; the content comes back in loadPrivacyPolicyUrls and the button
        // on page load.
        findViewById<RelativeLayout>(R.id.relativeLayout_content).visibility = View.GONE
        findViewById<Button>(R.id.button_process).visibility = View.GONE
        findViewById<ProgressBar>(R.id.progressBarProcess).visibility = View.GONE
    }

    private fun configUI() {
        findViewById<Button>(R.id.button_process).setOnClickListener {
            // The same handler serves Next and Agree: on the last page the increment pushes the
            // index past the list, which triggers acceptance.
            handlePolicyLoading(true)
        }
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onBackPressed() {
        val isHandled = handleBackPressed()
        if (!isHandled) {
            super.onBackPressed()
        }
    }

    @Subscribe
    fun onWebPageLoadSuccess(event: FragmentWebView.WebPageLoadingSuccessEvent) {
        findViewById<Button>(R.id.button_process).visibility = View.VISIBLE
    }

    override fun onDestroy() {
        super.onDestroy()
        BusManager.unregister(this@ActivityPolicy)
    }

    private fun loadPrivacyPolicyUrls() {
        findViewById<RelativeLayout>(R.id.relativeLayout_content).visibility = View.VISIBLE
        // With no policyData or an empty list, nothing is loaded and the content area stays empty.
        if (policyData?.policyId != null) {
            if (!policyData?.policyId.isNullOrEmpty()) {
                handlePolicyLoading(true)
            }
        }
    }

    //==============================================================================================
    // Other related method(s).
    //==============================================================================================
    private fun handleBackPressed(): Boolean {
        var isHandled = false
        // Back steps through earlier policies first, and only leaves the activity from the first
        // one (index 0).
        if (currentPolicyNo > 0) {
            isHandled = true
            currentPolicyNo--
            handlePolicyLoading(false)
        }
        return isHandled
    }

    /**
     * isNeedToIncrementPolicyNo is true for forward steps and false for back, where the caller has
     * already decremented.
     */
    private fun handlePolicyLoading(isNeedToIncrementPolicyNo: Boolean) {
        var policyUrl: String
        var title: String
        findViewById<Button>(R.id.button_process).visibility = View.GONE
        if (isNeedToIncrementPolicyNo) {
            currentPolicyNo++
        }
        // Example with 3 policies: indices 0 to 2 show pages, and reaching 3 takes the else branch
        // to accept.
        if (currentPolicyNo < policyData?.policyId!!.size) {
            policyUrl = policyData?.policyId!![currentPolicyNo].url!!
            // Relative URLs drop their first character before being appended to the base URL, so
            // "/terms" becomes base plus "terms".
            if (!policyUrl.startsWith("http")) {
                policyUrl = ApiEndPoints.baseAccountCreateURL + policyUrl.substring(1)
            }
            title = policyData?.policyId!![currentPolicyNo].description!!
            // A description holding the literal text "null" falls back to the default
            // privacy-policy title.
            if (title == "null") {
                title = getString(R.string.activityPolicy_privacy_policy_title)
            }
            setTitle(title)
            showPolicy(policyUrl, title)
        } else {
            findViewById<ProgressBar>(R.id.progressBarProcess).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.relativeLayout_content).visibility = View.GONE
            acceptPolicy()
        }

        // With 3 policies the label is Agree only at index 2, since 2 + 1 == 3; when acceptance
        // starts at index 3 the label is Next, but the button is hidden then.
        if ((currentPolicyNo + 1) == policyData?.policyId?.size) {
            findViewById<Button>(R.id.button_process).text = getString(R.string.activityPolicy_button_process_text_agree)
            findViewById<Button>(R.id.button_process).contentDescription = getString(R.string.activityPolicy_button_process_text_agree)
        } else {
            findViewById<Button>(R.id.button_process).text = getString(R.string.activityPolicy_button_process_text_next)
            findViewById<Button>(R.id.button_process).contentDescription = getString(R.string.activityPolicy_button_process_text_next)
        }
    }

    private fun showPolicy(policyUrl: String, title: String) {
        val fragmentWebView: FragmentWebView = FragmentWebView.newInstance(policyUrl, title)
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        // Replacing rather than adding keeps exactly one policy page in the frame.
        fragmentTransaction.replace(R.id.framelayout_web, fragmentWebView)
        fragmentTransaction.commit()
    }

    private fun acceptPolicy() {
        PiAuthController.acceptEula(PIAuthLib.clientId, escrow.toString(),
                object : PolicyAcceptCallback {
                    override fun onSuccess(token: String, userId: String) {
                        findViewById<ProgressBar>(R.id.progressBarProcess).visibility = View.GONE
                        handlePolicyAccepted()
                        // Success closes the screen right after setting the result, so the caller
                        // receives the credentials.
                        finish()
                    }

                    override fun onFailure(retrofitErrorEvent: RetrofitErrorEvent) {
                        // On failure the content is shown again and the index steps back to the
                        // last policy so the user can agree again.
                        findViewById<ProgressBar>(R.id.progressBarProcess).visibility = View.GONE
                        findViewById<RelativeLayout>(R.id.relativeLayout_content).visibility = View.VISIBLE
                        // Moves the index from one past the end back to the last policy; the last
                        // page stays in the frame, so pressing Agree again retries acceptance.
                        currentPolicyNo--
                        findViewById<Button>(R.id.button_process).text = getString(R.string.activityPolicy_button_process_text_agree)
                        findViewById<Button>(R.id.button_process).contentDescription = getString(R.string.activityPolicy_button_process_text_agree)
                        findViewById<Button>(R.id.button_process).visibility = View.VISIBLE
                        Toast.makeText(this@ActivityPolicy, getString(R.string.text_accept_policy_error_message), Toast.LENGTH_SHORT).show()
                    }
                })
    }

    private fun handlePolicyAccepted() {
        val intent = Intent()
        intent.putExtra(Constants.KEY_UN, userName)
        intent.putExtra(Constants.KEY_PW, password)
        setResult(Activity.RESULT_OK, intent)
    }

    //==============================================================================================
    // Intent extra keys.
    //==============================================================================================
    companion object {
        val KEY_ESCROW = "KEY_ESCROW"
        val KEY_USER_NAME = "KEY_UNAME"
        val KEY_PASSWORD = "KEY_PASSWORD"
        val KEY_POLICIES = "KEY_POLICIES"
    }
}
