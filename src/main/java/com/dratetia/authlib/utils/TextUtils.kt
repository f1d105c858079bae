/*
 * Checks an email field against Android's email pattern, clearing its error on success and setting
 * an error message on failure only when TalkBack is off.
 */
package com.dratetia.authlib.utils

import android.app.Activity
import android.content.Context
import android.util.Patterns
import android.widget.EditText

import com.dratetia.authlib.R

object TextUtils {
    fun isValidEmail(context: Context, editText: EditText): Boolean {
        val text = editText.text
        // A null text counts as invalid.
        if (text != null && Patterns.EMAIL_ADDRESS.matcher(text).matches()) {
            editText.error = null
            return true
        } else {
            if (!AccessibilityUtil.isTalkBackEnabled(context as Activity)) {
                editText.error = context.getString(R.string.error_email_invalid)
            }
            return false
        }
    }
}
