/*
 * Collects sign-up details in a form, checks them on the device, then fetches an escrow value and
 * sends a new-user request in a background coroutine. Tapping the create button runs
 * attemptCreateUserAccount. It checks the network, then checkFieldValidation, which calls each
 * per-field check. Those checks leave their failure text in shared fields, and the validation step
 * later reads that text to pick a toast or an alert dialog. The activity is itself the
 * NewUserCallback handed to the controller, so onResponse or onError closes the progress dialog
 * and shows the outcome. On success the username and password are set as the activity result.
 */
package com.dratetia.authlib.activity

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Patterns
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.dratetia.authlib.R
import com.dratetia.authlib.account.Constants
import com.dratetia.authlib.callback.NewUserCallback
import com.dratetia.authlib.conf.PIAuthLib
import com.dratetia.authlib.cont.PiAccountController
import com.dratetia.authlib.net.models.NewUserRequest
import com.dratetia.authlib.net.models.NewUserResponseError
import com.dratetia.authlib.net.models.NewUserResponseSuccess
import com.dratetia.authlib.utils.AccessibilityUtil
import com.dratetia.authlib.utils.NetworkUtils
import com.dratetia.authlib.utils.UIUtils
import kotlinx.android.synthetic.main.activity_register.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

/**
 * Activity to create new account
 */
class ActivityRegister : AppCompatActivity(), TextView.OnEditorActionListener, NewUserCallback {

    /**
     * Initialised in confUI and dismissed in onDestroy, so confUI must have run before any of the
     * code that shows or dismisses it; onCreate ensures this.
     */
    lateinit var progressDialog: ProgressDialog
    /**
     * Written by checkUserNameAvailability from the controller's answer for the given username.
     */
    var isUserNameAvailable = false
    /**
     * Holds the message from the most recent isPasswordValid failure; checkFieldValidation reads
     * it to tell the user why the password was rejected.
     */
    var passwordRelatedErrorMessage = ""
    /**
     * False only when the password is non-empty but fails the length or character rules;
     * checkFieldValidation uses it to choose an alert dialog instead of a toast.
     */
    var isPasswordMatchingToFormat:Boolean = true
    /**
     * Set by isValidEmail on failure and never cleared on success, so it is meaningful only right
     * after isValidEmail returned false.
     */
    var emailRelatedErrorMessage = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        // confUI looks up views from the layout, so it must run after setContentView.
        confUI();
    }

    // Configure the View
    fun confUI(){
        // Not cancelable, so it stays up until onResponse, onError, the null-escrow branch or
        // onDestroy dismisses it.
        progressDialog = ProgressDialog(this)
        progressDialog.setTitle(getString(R.string.progress_title_creating_account))
        progressDialog.setMessage(getString(R.string.progress_message_creating_account))
        progressDialog.setCancelable(false)

        // These initial descriptions match the masked state that hasPasswordMasked and
        // hasResetPasswordMasked start in.
        imageViewTogglePassword.contentDescription = getString(R.string.cd_showPassword)
        imageViewToggleResetPassword.contentDescription = getString(R.string.cd_showReEnterPassword)

        //action when clicked on Toggle View
        imageViewTogglePassword.setOnClickListener {
            // Each tap flips between visible and masked text and updates the icon, the spoken
            // description and the flag together; the selection call keeps the cursor at the end
            // after the transformation changes.
            if(hasPasswordMasked){
                editTextPassword.transformationMethod = HideReturnsTransformationMethod
                    .getInstance() // Show Password
                editTextPassword.setSelection(editTextPassword.text.length)
                imageViewTogglePassword.setImageDrawable(getDrawable(R.drawable.ic_hide_password) )
                imageViewTogglePassword.contentDescription = getString(R.string.cd_hidePassword)
                hasPasswordMasked = false
            }else{
                editTextPassword.transformationMethod = PasswordTransformationMethod.getInstance() // Hide Password
                editTextPassword.setSelection(editTextPassword.text.length)
                imageViewTogglePassword.setImageDrawable(getDrawable(R.drawable.ic_show_password))
                imageViewTogglePassword.contentDescription = getString(R.string.cd_showPassword)
                hasPasswordMasked = true
            }
        }

        //action when clicked on Confirm Password Toggle View
        imageViewToggleResetPassword.setOnClickListener {
            // Same toggle as the password field, applied to the confirmation field with its own
            // flag.
            if(hasResetPasswordMasked){
                editTextPasswordConfirm.transformationMethod = HideReturnsTransformationMethod
                    .getInstance() // Show Password
                editTextPasswordConfirm.setSelection(editTextPasswordConfirm.text.length)
                imageViewToggleResetPassword.contentDescription = getString(R.string.cd_hideReEnterPassword)
                imageViewToggleResetPassword.setImageDrawable(getDrawable(R.drawable.ic_hide_password) )
                hasResetPasswordMasked = false
            }else{
                editTextPasswordConfirm.transformationMethod = PasswordTransformationMethod
                    .getInstance() // Hide Password
                editTextPasswordConfirm.setSelection(editTextPasswordConfirm.text.length)
                imageViewToggleResetPassword.setImageDrawable(getDrawable(R.drawable.ic_show_password))
                imageViewToggleResetPassword.contentDescription = getString(R.string.cd_showReEnterPassword)
                hasResetPasswordMasked = true
            }
        }

        editTextUserName.onFocusChangeListener = View.OnFocusChangeListener { _, b ->
            val username = editTextUserName.text.toString()
            if (!b && username.isNotEmpty()) {
            }
        }

        buttonCreateAccount.setOnClickListener {
            attemptCreateUserAccount()
        }

        textViewPrivacyPolicy.setOnClickListener {
            openWebView(
                this,
                "Privacy Policy",
                "https://portal.example/v1/api/login/static/html/PrivacyPolicy.html"
            )
        }

        textViewTermsOfUse.setOnClickListener {
            openWebView(
                this,
                "Terms of Use",
                "https://portal.example/v1/api/login/static/html/EULA.html"
            )
        }
    }

    // Email and Confirm Email Verification
    fun isValidEmail(): Boolean{
        // Checks run in order: null, address format, then equality with the confirmation; the
        // first failure wins. Empty but non-null text fails the format check. Unlike the other
        // checks, errors here are set even when TalkBack is on.
        val email: Editable? = editTextEmail.text
        var tick = false
        val confirmEmailText: CharSequence? = editTextConfirmEmail.text
            when {
                email == null -> {
                    emailRelatedErrorMessage = "Email cannot be empty"
                    editTextEmail.error = emailRelatedErrorMessage
                }
                !Patterns.EMAIL_ADDRESS.matcher(email).matches() -> {
                    emailRelatedErrorMessage = getString(R.string.error_email_invalid)
                    editTextEmail.error = emailRelatedErrorMessage
                }
                TextUtils.equals(email, confirmEmailText) -> {
                    editTextEmail.error = null
                    editTextConfirmEmail.error = null
                    tick = true
                }
                else -> {
                    emailRelatedErrorMessage = "The email confirmation does not match your email address"
                    editTextConfirmEmail.error = emailRelatedErrorMessage
                }
            }

        return tick
    }

    fun checkUserNameAvailability(username: String) {
        // Asks the controller whether the username is valid, stores the answer, and puts a check
        // or error icon at the right end of the username field.
        GlobalScope.async {
            isUserNameAvailable = PiAccountController.isUserNameValid(username, "") as Boolean

            if (isUserNameAvailable)
                editTextUserName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_circle_black_24dp, 0)
            else editTextUserName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_error_black_24dp, 0)
        }
    }

    /**
     * Null or zero-length text fails, but whitespace such as " " passes. With TalkBack on, no
     * error marker is set, and an earlier one is left in place.
     */
    fun isFieldValid(editTextView: EditText): Boolean {
        return if (TextUtils.isEmpty(editTextView.text)) {
            if(!AccessibilityUtil.isTalkBackEnabled(this))
                editTextView.error = getString(R.string.error_cannot_empty)
            false
        } else {
            editTextView.error = null
            true
        }
    }

    // To check if the password is valid or not
    fun isPasswordValid(): Boolean {
        // Reset at the start so a false value left by an earlier call cannot send an empty-field
        // or mismatch message to the dialog path.
        isPasswordMatchingToFormat = true
        if (TextUtils.isEmpty(editTextPassword.text)) {
            passwordRelatedErrorMessage = "Password " + getString(R.string.error_cannot_empty)
            if(!AccessibilityUtil.isTalkBackEnabled(this))
                editTextPassword.error = passwordRelatedErrorMessage
            return false
        } else if (editTextPassword.text.length >= 8 && checkString(editTextPassword.text.toString())) {
            editTextPassword.error = null
        } else {
            // No field error is set in this branch; the rule text reaches the user only through
            // checkFieldValidation's alert dialog.
            isPasswordMatchingToFormat = false
            passwordRelatedErrorMessage ="Your password must have 8 or more characters, at least one uppercase letter, and one number."
            return false
        }
        // The confirmation is compared only after the format passes, and a mismatch marks the
        // confirmation field.
        if (!TextUtils.equals(editTextPassword.text, editTextPasswordConfirm.text)) {
            passwordRelatedErrorMessage = getString(R.string.text_password_not_match)
            if(!AccessibilityUtil.isTalkBackEnabled(this))
                editTextPasswordConfirm.error = passwordRelatedErrorMessage
            return false
        } else {
            editTextPasswordConfirm.error = null
            return true
        }
    }

    //Check for Uppercase, Numbers and lowercase characters
    private fun checkString(str: String): Boolean {
        // Scans characters until a digit, an uppercase and a lowercase letter have all been seen,
        // returning true at that point, or false if the string ends first. Each character counts
        // toward at most one class, and symbols count toward none.
        var ch: Char
        var capitalFlag = false
        var lowerCaseFlag = false
        var numberFlag = false
        for (i in str.indices) {
            ch = str[i]
            when {
                Character.isDigit(ch) -> {
                    numberFlag = true
                }
                Character.isUpperCase(ch) -> {
                    capitalFlag = true
                }
                Character.isLowerCase(ch) -> {
                    lowerCaseFlag = true
                }
            }
            if (numberFlag && capitalFlag && lowerCaseFlag)
                return true
        }
        return false
    }

    // Verify the required details
    fun checkFieldValidation(): Boolean {
        // Every check runs before any message is shown, so each field gets its own error marker.
        // Only the first failure, in the order first name, last name, email, username, password,
        // policy, produces a toast or dialog.
        var isFormValid = true
        var isEmailValid = true
        var isPasswordValid1 = true
        val isFirstNameValid = isFieldValid(editTextFirstName)
        val isLastNameValid = isFieldValid(editTextLastName)
        isEmailValid= isValidEmail()
        val isUserNameValid = isFieldValid(editTextUserName)
        isPasswordValid1= isPasswordValid()
        val isPolicyAccepted = checkBoxPrivacyPolicy.isChecked



        //Depending on the validation shows the error

        if (!isFirstNameValid) {
            isFormValid = false
            UIUtils.showCustomToast(this, "First Name cannot be empty", Toast.LENGTH_LONG)
        } else if (!isLastNameValid) {
            isFormValid = false
            UIUtils.showCustomToast(this, "Last Name cannot be empty", Toast.LENGTH_LONG)
        } else if (!isEmailValid) {
            isFormValid = false
            UIUtils.showCustomToast(this, emailRelatedErrorMessage, Toast.LENGTH_LONG)
        } else if (!isUserNameValid) {
            isFormValid = false
            UIUtils.showCustomToast(this, "Username cannot be empty", Toast.LENGTH_LONG)
        } else if (!isPasswordValid1) {
            isFormValid = false
            // A format failure shows the long rule text in an alert dialog; empty or mismatch
            // messages use a toast.
            if (isPasswordMatchingToFormat){
                UIUtils.showCustomToast(this, passwordRelatedErrorMessage, Toast.LENGTH_LONG)
            }else{
                showError(passwordRelatedErrorMessage)
            }
        } else if (!isPolicyAccepted) {
            isFormValid = false
            UIUtils.showCustomToast(this, getString(R.string.error_privacy_policy_accept), Toast.LENGTH_LONG)
        }
        // Result is true only when every field check and the policy checkbox passed.
        return isFormValid && isEmailValid && isPasswordValid1
    }

    /**
     * Both start true to match the show-password descriptions set in confUI.
     */
    var hasPasswordMasked = true// hides password entered
    var hasResetPasswordMasked = true//hides Confirm password entered


    //Opens Link
    fun openWebView(context: Context, title: String, url: String) {
        // Hides the keyboard for this activity, then starts ActivityWebView through the given
        // context with the title and URL as extras.
        UIUtils.hideSoftKeyboard(this)
        val i = Intent(context, ActivityWebView::class.java)
        i.putExtra(ActivityWebView.WEB_VIEW_TITLE, title)
        i.putExtra(ActivityWebView.WEB_VIEW_URL, url)
        context.startActivity(i)
    }
    // Called when the user taps the create account button
    private fun attemptCreateUserAccount() {
        // Hides the keyboard of whichever view has focus; this is skipped when nothing is focused.
        val view = this.currentFocus
        if (view != null) {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
        val context: Context = this
        // When offline, only the network dialog is shown and the form is not validated.
        if(!NetworkUtils.isNetworkConnected(context)){

            NetworkUtils.showNetworkErrorDialog(context)
            return
        }

        if (checkFieldValidation()) {
            progressDialog.show()

            // The escrow is fetched first because createNewUserAccount takes it along with the
            // request; the field values are read inside the coroutine.
            GlobalScope.async {
                val escrow = PiAccountController.requestEscrow()

                val newUserRequest = NewUserRequest()
                newUserRequest.firstName  = editTextFirstName.text.toString()
                newUserRequest.lastName  = editTextLastName.text.toString()
                newUserRequest.email  = editTextEmail.text.toString()
                newUserRequest.userName  = editTextUserName.text.toString()
                newUserRequest.password  = editTextPassword.text.toString()
                // The client id comes from the library configuration, not from the form.
                newUserRequest.clientId  = PIAuthLib.clientId

                // Passing this activity as the callback routes the outcome to onResponse or
                // onError. A null escrow instead closes the dialog on the UI thread and shows a
                // failure.
                if(escrow != null) PiAccountController.createNewUserAccount(escrow, newUserRequest, this@ActivityRegister)
                else runOnUiThread {
                    progressDialog.dismiss()
                    showError(getString(R.string.error_cant_create_account))
                }
            }
            // Shown right after the coroutine is launched, before any result arrives.
            Toast.makeText(context, getString(R.string.msg_creating_account), Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Returning false leaves editor actions to the default handling.
     */
    override fun onEditorAction(p0: TextView?, p1: Int, p2: KeyEvent?): Boolean {
        return false
    }

    override fun onDestroy() {
        // Dismissing before super.onDestroy keeps the dialog from outliving the activity's window.
        progressDialog.dismiss()
        super.onDestroy()
    }

    fun showMessage(message: String) {
        // Result callbacks can arrive after the activity is closing, when a new dialog could not
        // be shown.
        if (isFinishing || isDestroyed) return
        val alert = AlertDialog.Builder(this)
        alert.setTitle(getString(R.string.text_success))
        alert.setMessage(message)
        alert.setCancelable(false)
        alert.setPositiveButton("Ok") { dialogInterface, i ->
            dialogInterface.cancel()
            // Closing the success alert finishes the activity, returning the result set in
            // onResponse to the caller.
            finish()
        }
        val alertDialog = alert.create()
        alertDialog.show()
    }

    fun showError(message: String) {
        if (isFinishing || isDestroyed) return
        val alert = AlertDialog.Builder(this)
        alert.setTitle(getString(R.string.text_failed))
        alert.setMessage(message)
        alert.setCancelable(false)
        // Only closes the alert, so the user stays on the form to correct the input.
        alert.setPositiveButton("Ok") { dialogInterface, i ->
            dialogInterface.cancel()
        }
        val alertDialog = alert.create()
        alertDialog.show()
    }

    override fun onResponse(newUserResponseSuccess: NewUserResponseSuccess) {
        progressDialog.dismiss()

        val intent = Intent()
        // The username and password as typed are returned under the Constants keys with RESULT_OK.
        intent.putExtra(Constants.KEY_UN, editTextUserName.text.toString())
        intent.putExtra(Constants.KEY_PW, editTextPassword.text.toString())
        setResult(RESULT_OK, intent)


        val msg = getString(R.string.msg_account_created)
        showMessage(msg)
    }

    override fun onError(newUserResponseError: NewUserResponseError) {
        progressDialog.dismiss()
        // Strips the "Duplicate key:" prefix, so "Duplicate key: email" becomes " email", leading
        // space kept.
        val res: String = newUserResponseError.message.toString().replace("Duplicate key:","")
        showError(res)
    }
}
