/*
 * Shows a bottom sheet whose drive button opens ActivityGoogleDrive and then dismisses the sheet;
 * newInstance builds it with no arguments.
 */
package com.dratetia.smartflashcards.view.dialog

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.dratetia.sfcapi.db.models.card.Card
import com.dratetia.smartflashcards.R
import com.dratetia.smartflashcards.view.activity.ActivityGoogleDrive

class BottomSheetUploadOptions: BottomSheetDialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return View.inflate(this.context, R.layout.bottomsheet_upload_options, null).also {
            // The listener is wired on the freshly inflated view passed in, because requireView
            // cannot be used until onCreateView has returned.
            confUI(it)
        }
    }

    /**
     * Set up view elements
     */
    private fun confUI(v: View) {
        v.findViewById<Button>(R.id.buttonDrive).setOnClickListener {
            val intent = Intent(context, ActivityGoogleDrive::class.java)
            startActivity(intent)
            // The sheet is dismissed after starting the activity, so it is no longer showing when
            // the user comes back.
            dismiss()
        }
    }

    lateinit var mCard: Card

    companion object {
        fun newInstance(): BottomSheetUploadOptions {
            return BottomSheetUploadOptions()
        }
    }
}
