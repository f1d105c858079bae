/*
 * Shows a bottom sheet of actions for one archived deck, which newInstance puts in the fragment
 * arguments. onCreateView reads the deck back, inflates the layout and lets confUI set the title
 * and wire the restore and delete buttons. Restoring calls SyncManager and logs an analytics
 * event, but only while a network is connected. Deleting picks a confirmation message and passes
 * it to the decks home activity. Each button press closes the sheet, whether or not its action
 * ran.
 */
package com.dratetia.smartflashcards.view.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.dratetia.sfcapi.db.SyncManager
import com.dratetia.sfcapi.db.models.deck.Deck
import com.dratetia.smartflashcards.R
import com.dratetia.smartflashcards.analytics.SFCAnalyticsManager
import com.dratetia.smartflashcards.conf.Constants
import com.dratetia.smartflashcards.util.bl.NetworkUtils
import com.dratetia.smartflashcards.view.activity.ActivityDecksHome

class BottomSheetArchiveDeckOptions : BottomSheetDialogFragment() {

    /**
     * Set through setActivity; while it is null, showDeleteDialog uses the hosting activity if
     * that is an ActivityDecksHome.
     */
    var activityDecksHome: ActivityDecksHome? = null
    var mDeck: Deck? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Reads the deck stored under Constants.KEY_DECK by newInstance.
        this.mDeck = if (arguments != null) arguments!!.getParcelable(Constants.KEY_DECK) else null

        val view = View.inflate(context, R.layout.bottomsheet_archived_deck_options, null)

        confUI(view)

        return view
    }

    private fun confUI(view: View) {
        view.findViewById<TextView>(R.id.textViewSortBy).text = mDeck?.title

        // Expert decks keep only the restore button, because the delete button is hidden.
        if ((mDeck?.isExpert!!)) {
            view.findViewById<Button>(R.id.buttonDelete).visibility = View.GONE
        }

        // Screen readers hear the deck title followed by the button label, for example "Spanish
        // Restore" for a deck titled "Spanish".
        view.findViewById<Button>(R.id.buttonUnArchive).contentDescription = "${mDeck?.title} ${view.findViewById<Button>(R.id.buttonUnArchive).text}"
        view.findViewById<Button>(R.id.buttonUnArchive).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (NetworkUtils.isNetworkConnected(context!!)) {
                    // Passes false for this restore action and gives the hosting activity as the
                    // AppCompatActivity.
                    SyncManager.archiveOrRestoreDeck(activity!! as AppCompatActivity, false, mDeck!!)
                    SFCAnalyticsManager.pushDeckRestoreEvent(this@BottomSheetArchiveDeckOptions.context!!, mDeck)

                } else {
                    NetworkUtils.showNetworkErrorDialog(context!!, getString(R.string.dialog_unArchive_network_error_message))
                }
                // Runs in both branches, so the sheet also closes when only the network error
                // dialog appears.
                dismiss()
            }
        })

        view.findViewById<Button>(R.id.buttonDelete).contentDescription = "${mDeck?.title} ${view.findViewById<Button>(R.id.buttonDelete).text}"
        view.findViewById<Button>(R.id.buttonDelete).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (NetworkUtils.isNetworkConnected(context!!)) {

                    // A deck with a skin set in its preference gets the with-skin message; a deck
                    // with no preference or no skin gets the without-skin message.
                    val dialogMessage = if (mDeck?.preference != null) {
                        if (mDeck?.preference!!.skin != null) {
                            getString(R.string.dialog_message_delete_deck_with_skin)
                        } else {
                            getString(R.string.dialog_message_delete_deck_without_skin)
                        }
                    } else {
                        getString(R.string.dialog_message_delete_deck_without_skin)
                    }
                    showDeleteDialog(dialogMessage)
                } else {
                    NetworkUtils.showNetworkErrorDialog(context!!, getString(R.string.dialog_delete_deck_network_error_message))
                }
                dismiss()
            }
        })

    }


    fun setActivity(activity: ActivityDecksHome) {
        this.activityDecksHome = activity
    }

    fun showDeleteDialog(dialogMsg: String) {
        val deck = mDeck?.copy()
        deck?.let {
            // Uses the activity given to setActivity, or else the hosting activity.
            (activityDecksHome ?: activity as? ActivityDecksHome)?.showDeckDeleteAlertDialog(dialogMsg, it, "archive")
        }
    }

    companion object {

        /**
         * Fragment arguments are kept when the fragment is recreated, so onCreateView can still
         * read the deck afterwards.
         */
        fun newInstance(deck: Deck): BottomSheetArchiveDeckOptions {
            val options = BottomSheetArchiveDeckOptions()

            val bundle = Bundle()
            bundle.putParcelable(Constants.KEY_DECK, deck)

            options.arguments = bundle
            return options
        }
    }

}
