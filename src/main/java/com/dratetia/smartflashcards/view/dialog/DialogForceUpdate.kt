/*
 * show attaches a new instance to the activity's fragment manager under the class name as tag. The
 * dialog cannot be cancelled. Its one button opens a market: link built from the package name,
 * then finishes the host activity.
 */
package com.dratetia.smartflashcards.view.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.dratetia.smartflashcards.R

/**
 * Tells the user that this version of the app is no longer supported; the only way on is the
 * app's store page.
 */
class DialogForceUpdate : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val alertDialog = AlertDialog.Builder(activity)
                .setTitle(R.string.dialog_force_update_title)
                .setMessage(R.string.dialog_force_update_message)
                .setPositiveButton(R.string.dialog_force_update_button) { _, _ ->
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + requireContext().packageName)))
                    // Finishing the host means returning from the store does not land back on the
                    // screen this dialog blocked.
                    activity?.finish()
                }
                .create()
        // With cancelable off, neither the back button nor a touch outside closes the dialog.
        isCancelable = false
        return alertDialog
    }

    companion object {
        private val TAG = DialogForceUpdate::class.java.name

        fun show(activity: AppCompatActivity) {
            // Each call adds another instance; the tag lets a caller look it up with
            // findFragmentByTag.
            DialogForceUpdate().show(activity.supportFragmentManager, TAG)
        }
    }
}
