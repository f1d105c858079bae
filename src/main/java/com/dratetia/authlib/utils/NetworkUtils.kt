/*
 * Provides a connectivity check and a one-button dialog whose message defaults to the library's
 * network-error string.
 */
package com.dratetia.authlib.utils

import android.content.Context
import android.net.ConnectivityManager
import androidx.appcompat.app.AlertDialog
import com.dratetia.authlib.R

/**
 * Network state, and the dialog shown when a request can't go out.
 */
object NetworkUtils {
    fun isNetworkConnected(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // activeNetworkInfo is null with no active network; comparing with true turns that into
        // false instead of an error.
        return connectivityManager.activeNetworkInfo?.isConnected == true
    }

    fun showNetworkErrorDialog(context: Context, message: String = context.getString(R.string.dialog_network_error_message)) {
        AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show()
    }
}
