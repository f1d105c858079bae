package com.dratetia.smartflashcards.view.dialog

import android.content.Intent
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import com.dratetia.smartflashcards.R
import com.dratetia.smartflashcards.util.bl.NetworkUtils
import com.dratetia.smartflashcards.view.activity.ActivityCardsList
import com.dratetia.smartflashcards.view.activity.ActivityNewCard

object DialogAddCard {

    /** Show a dialog containing two options: adding a new card or uploading a file
     *  @param activity Activity on which the dialog will be shown
     */
    fun show(activity: ActivityCardsList) {
        val builder = AlertDialog.Builder(activity)
        // There is no parent here because the AlertDialog supplies the container.
        val view = activity.layoutInflater.inflate(R.layout.dialog_add_card, null)
        builder.setView(view)
        builder.setCancelable(true)

        // set UI elements
        val newCardButton = view.findViewById<Button>(R.id.buttonNewCard)
        val uploadFileButton = view.findViewById<Button>(R.id.buttonUploadFile)

        // show the dialog and enable cancelling by clicking on the outside area
        val dialog = builder.create().also {
            it.show()
            it.setCanceledOnTouchOutside(true)
        }

        // show the ActivityNewCard
        newCardButton.setOnClickListener {
            val intent = Intent(activity, ActivityNewCard::class.java)
            activity.startActivity(intent)
            dialog.dismiss()
        }

        // show the bottom sheet to choose the service to upload the file
        uploadFileButton.setOnClickListener {
            // The network is checked only when this option is tapped. When offline, the dialog
            // closes and an error dialog takes its place instead of the upload sheet.
            if(NetworkUtils.isNetworkConnected(activity)) {
                val bottomSheetFragment = BottomSheetUploadOptions.newInstance()
                // The sheet is shown on the activity's fragment manager, so it stays open after
                // this dialog is dismissed.
                bottomSheetFragment.show(activity.supportFragmentManager, bottomSheetFragment.tag)
                dialog.dismiss()

                // show an error dialog
            } else {
                dialog.dismiss()
                NetworkUtils.showNetworkErrorDialog(activity)
            }
        }
    }
}
