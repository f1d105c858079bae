/*
 * Shows an alert with a title, a message and a single OK button, and blocks every other way to
 * close it: cancellation, outside touches and the back key. Callers use the companion show. It
 * packs the title and message into the fragment's arguments bundle, which onCreateDialog reads
 * back when the framework builds the dialog.
 */
package com.dratetia.smartflashcards.view.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

class DialogServerMaintenanceAlert : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // If the fragment has no arguments bundle, title and message are null and the dialog shows
        // neither.
        val title = arguments?.getString(KEY_ARG_DIALOG_TITLE,"")
        val message = arguments?.getString(KEY_ARG_DIALOG_MESSAGE,"")

        val dialogBuilder = AlertDialog.Builder(activity).setTitle(title)
                .setMessage(message)
                .setCancelable(false)
        dialogBuilder.setTitle(title)
                .setMessage(message)

        dialogBuilder.setPositiveButton(android.R.string.ok) { dialog, whichButton ->
            Log.d(TAG, "DialogCustomAlert OK button clicked")
            // Dismissing through the fragment rather than the dialog interface also removes the
            // fragment from its manager.
            dismiss()
        }

        // Swallow the back key so the dialog can't be dismissed with it
        dialogBuilder.setOnKeyListener { dialog, keyCode, event ->
            if (KeyEvent.KEYCODE_BACK == keyCode) {
                return@setOnKeyListener true
            }
            false
        }

        val alertDialog = dialogBuilder.create()
        alertDialog.setCancelable(false)
        // Together with the back-key listener, this leaves the OK button as the only way to close
        // the dialog.
        alertDialog.setCanceledOnTouchOutside(false)
        return alertDialog
    }

    companion object {

        private val TAG = DialogServerMaintenanceAlert::class.java.name
        const val KEY_ARG_DIALOG_TITLE = "key_arg_dialog_title"
        const val KEY_ARG_DIALOG_MESSAGE = "key_arg_dialog_message"

        /**
         * Title and message travel in the arguments bundle rather than in fields, so they survive
         * the framework recreating the fragment.
         */
        fun show(supportFragmentManager: FragmentManager, title: String, message: String) {
            val alert = DialogServerMaintenanceAlert()
            val bundle = Bundle()
            bundle.putString(KEY_ARG_DIALOG_TITLE, title)
            bundle.putString(KEY_ARG_DIALOG_MESSAGE, message)
            alert.arguments = bundle
            // TAG is also the fragment tag, so the manager can find this dialog under the class
            // name.
            alert.show(supportFragmentManager, TAG)
        }
    }
}
