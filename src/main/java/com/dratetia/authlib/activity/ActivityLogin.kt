/*
 * Runs the sign-in screen. Entered credentials are checked and handed to PiAuthController, with
 * the activity itself as the completion callback. A successful login stores the account, reports
 * the access token through PIAuthLib.callback and closes the screen. A FORBIDDEN failure fetches
 * policy data and opens ActivityPolicy; other failures are reported and shown in a dialog. When
 * the register or policy screen returns RESULT_OK, the returned credentials are filled in and
 * submitted again.
 */
package com.dratetia.authlib.activity

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.dratetia.authlib.R
import com.dratetia.authlib.account.Constants
import com.dratetia.authlib.account.Constants.ERROR_USER_CANCELLED
import com.dratetia.authlib.account.Constants.FORBIDDEN
import com.dratetia.authlib.account.Constants.KEY_PW
import com.dratetia.authlib.account.Constants.KEY_UN
import com.dratetia.authlib.account.Constants.REQUEST_CODE
import com.dratetia.authlib.activity.ActivityPolicy.Companion.KEY_ESCROW
import com.dratetia.authlib.activity.ActivityPolicy.Companion.KEY_PASSWORD
import com.dratetia.authlib.activity.ActivityPolicy.Companion.KEY_POLICIES
import com.dratetia.authlib.activity.ActivityPolicy.Companion.KEY_USER_NAME
import com.dratetia.authlib.callback.LoginCompleteCallback
import com.dratetia.authlib.callback.RequestEulaCallback
import com.dratetia.authlib.conf.PIAuthLib
import com.dratetia.authlib.cont.PiAuthController
import com.dratetia.authlib.net.models.LoginErrorResponse
import com.dratetia.authlib.net.models.LoginSuccessResponse
import com.dratetia.authlib.net.models.policy.PolicyData
import com.dratetia.authlib.utils.NetworkUtils
import kotlinx.android.synthetic.main.activity_login.*

class ActivityLogin : AppCompatActivity(), LoginCompleteCallback {

    // Created in confUI during onCreate, so it exists before validate, the callbacks or onDestroy
    // use it; it stays showing from submission until a result handler dismisses it.
    lateinit var progressDialog: ProgressDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        initUI()
        confUI()
    }

    private fun initUI() {

    }

    private fun confUI() {
        var intent: Intent

        progressDialog = ProgressDialog(this)
        progressDialog.setMessage(getString(R.string.progress_title_authenticating))
        progressDialog.setCancelable(false)

        // Sign-in, the IME Done action and auto-login all go through validate.
        buttonSignIn.setOnClickListener { validate() }
        // Started for a result so that onActivityResult can sign in with the new account's
        // credentials.
        buttonCreateAccount.setOnClickListener {
            intent = Intent(this, ActivityRegister::class.java)
            startActivityForResult(intent, REQUEST_CODE)
        }
        buttonForgotPassword.setOnClickListener {
            intent = Intent(this, ActivityResetPassword::class.java)
            startActivity(intent)
        }

        // The listener returns true for every action, so all editor actions on this field count as
        // handled, not only Done.
        editTextPassword.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                validate()
            }
            true
        }
    }

    // Acts only when both extras are present; if either is null, nothing happens.
    private fun executeAutoLogin(userName: String?, password: String?) {
        if (userName != null && password != null) {
            editTextUserName.setText(userName)
            editTextPassword.setText(password)
            validate()
        }
    }

    private fun validate() {
        // Hide the soft keyboard before validating.
        val focusedView = currentFocus
        // Hides the keyboard only if some view has focus, because its window token is needed.
        if (focusedView != null) {
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(focusedView.windowToken, 0)
        }
        if (NetworkUtils.isNetworkConnected(this)) {
            // Short-circuit: if the user name is empty, the password check does not run, so only
            // the user name field gets an error.
            if (validateUserName() && validatePassword()) {
                progressDialog.setMessage(getString(R.string.progress_title_authenticating))
                progressDialog.show()
                val controller = PiAuthController
                // The fields are trimmed before sending, while the emptiness checks used the
                // untrimmed text.
                controller.authenticate(
                    editTextUserName.text.trim().toString(),
                    editTextPassword.text.trim().toString(), this
                )
            }
        } else {
            NetworkUtils.showNetworkErrorDialog(this)
        }

    }

    private fun validateUserName(): Boolean {
        // Check if a user name was entered.
        return if (editTextUserName.text.isEmpty()) {
            editTextUserName.error = getString(R.string.error_required)
            false
        } else {
            true
        }

    }

    private fun validatePassword(): Boolean {
        return if (editTextPassword.text.isEmpty()) {
            editTextPassword.error = getString(R.string.error_required)
            false
        } else {
            true
        }
    }

    // If the response has no access token, the failure is reported but the activity stays open for
    // another try.
    override fun onSuccess(response: LoginSuccessResponse) {
        progressDialog.dismiss()
        val accessToken: String? = response.data?.accessToken
        val refreshToken: String? = response.data?.refreshToken
        val username = editTextUserName.text.trim().toString()
        if (accessToken != null) {
            PiAuthController.createAccount(
                this, username, refreshToken, accessToken,
                response.data?.userId.toString()
            )
            PIAuthLib.callback?.onSuccess(accessToken)

            // Finishing only after the callback runs means the caller has the token before this
            // screen closes.
            this.finish()
        } else {
            PIAuthLib.callback?.onFailed(Constants.INVALID_TOKEN)
        }
    }

    override fun onFailure(error: LoginErrorResponse) {

        val errorMsg = error.message
        val notDoneYetLoading: Boolean
        when {
            // A FORBIDDEN error with a message keeps the progress dialog open while policies load.
            // loadEula's callbacks dismiss it later. Without a message, only the dialog is
            // dismissed and no callback fires.
            error.code.equals(FORBIDDEN, ignoreCase = false) -> {
                notDoneYetLoading = if (errorMsg != null) {
                    loadEula(errorMsg)
                    false
                } else {
                    true
                }
            }
            errorMsg != null -> {
                PIAuthLib.callback?.onFailed(errorMsg)
                showError(errorMsg)
                notDoneYetLoading = true
            }
            else -> notDoneYetLoading = true
        }

        // Set to false only on the EULA path, where the dialog must stay up.
        if (notDoneYetLoading) {
            progressDialog.dismiss()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The base call runs before the failure is reported; finish is then called as well.
        PIAuthLib.callback?.onFailed(ERROR_USER_CANCELLED)
        this.finish()
    }

    override fun onDestroy() {
        // Dismissing here keeps the dialog from outliving its activity window.
        progressDialog.dismiss()
        super.onDestroy()
    }

    private fun showError(error: String) {
        val builder = AlertDialog.Builder(this)

        builder.setTitle(getString(R.string.dialog_title_authentication_failed))
        builder.setMessage(error)
        builder.setCancelable(true)
        builder.setPositiveButton("OK") { dialog, _ -> dialog.cancel() }
        val alert = builder.create()
        // Skips showing when the activity is already destroyed, for example when a late callback
        // arrives after finish.
        if (!isDestroyed)
            alert.show()
    }

    fun loadEula(message: String)
    {
             // The server message is kept and later passed as the escrow extra; both outcomes
             // dismiss the progress dialog.
             PiAuthController.requestEULA(message, object: RequestEulaCallback {
                 override fun onSuccess(policyData: PolicyData) {
                     progressDialog.dismiss()
                     presentEula(message,policyData)
                 }

                 override fun onFailed(error: String) {
                     progressDialog.dismiss()
                     PIAuthLib.callback?.onFailed(error)
                     showError(error)
                 }
             })
    }

    fun presentEula(escrow:String , policyData: PolicyData) {
        val intent = Intent(this@ActivityLogin, ActivityPolicy::class.java)
        intent.putExtra(KEY_ESCROW,escrow)
        // Raw, untrimmed field text is forwarded so the policy screen has the credentials.
        intent.putExtra(KEY_USER_NAME,editTextUserName.text.toString())
        intent.putExtra(KEY_PASSWORD,editTextPassword.text.toString())
        intent.putExtra(KEY_POLICIES,policyData)
        // Uses the same REQUEST_CODE as registration, so both return paths end in the same
        // auto-login.
        startActivityForResult(intent, REQUEST_CODE)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result, such as RESULT_CANCELED, leaves the fields unchanged.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            executeAutoLogin(data?.getStringExtra(KEY_UN), data?.getStringExtra(KEY_PW))
        }

    }

}
