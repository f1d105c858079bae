/*
 * Lets the user request a password reset by email. When the button is pressed, the address is
 * validated and connectivity is checked. The reset call then runs in a coroutine, and the result
 * is handled back on the UI thread. A progress dialog covers the request, and an alert reports
 * success or failure; closing the alert also closes the activity.
 */
package com.dratetia.authlib.activity

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.view.accessibility.AccessibilityEvent
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.dratetia.authlib.R
import com.dratetia.authlib.conf.PIAuthLib
import com.dratetia.authlib.cont.PiAccountController
import com.dratetia.authlib.utils.NetworkUtils
import com.dratetia.authlib.utils.TextUtils
import com.dratetia.authlib.utils.UIUtils
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async

class ActivityResetPassword : AppCompatActivity() {
    lateinit var progressDialog: ProgressDialog
    /**
     * Held so that onDestroy can cancel a reset still in flight.
     */
    private var resetJob: Job? = null

    override fun onDestroy() {
        resetJob?.cancel()
        // The check keeps onDestroy from touching a dialog that initUI never created, and
        // dismissing a showing dialog before the activity goes away.
        if (::progressDialog.isInitialized && progressDialog.isShowing) {
            progressDialog.dismiss()
        }
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reset_password)
        initUI()
    }

    private fun initUI() {
        progressDialog = ProgressDialog(this)
        progressDialog.setMessage("Please wait..")
        progressDialog.setCanceledOnTouchOutside(false)

        supportActionBar?.title = getString(R.string.text_forgot_password)

        findViewById<TextView>(R.id.textView2).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
        findViewById<Button>(R.id.buttonSend).setOnClickListener {
            val email = findViewById<EditText>(R.id.editTextEmail)
            val isValid = TextUtils.isValidEmail(this, email) // Check if email is valid
            if (isValid) {
                restPassword()
            } else {
                UIUtils.showCustomToast(this, "Email not valid", Toast.LENGTH_LONG)
            }


        }
        findViewById<EditText>(R.id.editTextEmail).requestFocus()
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Forces the keyboard open so the user can type into the focused email field right away.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
    }

    private fun restPassword() {
        if (NetworkUtils.isNetworkConnected(this)) {
            progressDialog.show()
            resetJob = GlobalScope.async {
                // Runs off the main thread; the Boolean result selects the success or the error
                // text below.
                val result = PiAccountController.passwordReset(PIAuthLib.clientId, findViewById<EditText>(R.id.editTextEmail).text.toString())
                runOnUiThread {
                    // The activity may have closed while the request ran, so building dialogs and
                    // reading views are skipped then.
                    if (isFinishing || isDestroyed) return@runOnUiThread
                    var title: String
                    var message: String
                    if (result) {

                        title = getString(R.string.text_reset_success_title)
                        // The success message ends with the address read again from the field,
                        // which the user may have edited during the request.
                        message = "${getString(R.string.text_reset_message)} ${findViewById<EditText>(R.id.editTextEmail).text}"
                    } else {
                        title = getString(R.string.text_reset_error_title)
                        message = getString(R.string.text_reset_error_message)
                    }
                    progressDialog.dismiss()
                    showMessage(title, message)

                }
            }
        } else { // Network Disconnected status
            NetworkUtils.showNetworkErrorDialog(this)
        }

    }


    /**
     * Called only with the reset outcome; pressing OK also finishes the activity, so any result
     * closes the screen.
     */
    fun showMessage(title: String, message: String) {
        // Create the Alert dialog
        val builder = AlertDialog.Builder(this)
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setCancelable(true)
        builder.setPositiveButton("OK") { dialog, id ->
            dialog.cancel()
            finish()
        }
        val alertDialog = builder.create()
        alertDialog.show()
    }
}
