/*
 * Provides Activity helpers: hideSoftKeyboard fetches the input method manager once, caches it in
 * a shared field and hides the keyboard for the focused view's window; showCustomToast inflates a
 * custom layout, writes the message into it and shows it as the toast.
 */
package com.dratetia.authlib.utils

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast

import com.dratetia.authlib.R

object UIUtils {
    var inputMethodManager: InputMethodManager? = null

    fun hideSoftKeyboard(activity: Activity) {
        val currentFocusedView = activity.currentFocus
        // Nothing happens when no view has focus, since the window token comes from the focused
        // view.
        if (currentFocusedView != null) {
            if (inputMethodManager == null) { // check if we don't have already the manager
                inputMethodManager =
                    activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            }
            // Finally, hide the keyboard
            if (inputMethodManager != null) inputMethodManager!!.hideSoftInputFromWindow(
                currentFocusedView.windowToken,
                0
            )
        }
    }

    fun showCustomToast(activity: Activity, message: String, duration: Int) {
        val layout = activity.layoutInflater.inflate(R.layout.toast_custom, null)
        val customToastTV = layout.findViewById<TextView>(R.id.textViewMessage)

        val toast = Toast(activity)
        toast.duration = duration
        toast.view = layout
        customToastTV.text = message
        toast.show()
    }
}
