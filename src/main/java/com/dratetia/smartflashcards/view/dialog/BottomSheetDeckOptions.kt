/*
 * Shows a bottom sheet of actions for one deck: edit, copy, archive, delete and add cards.
 * newInstance puts the deck in the fragment arguments, onCreateView reads it back into mDeck, and
 * confUI sets each row's visibility, accessibility text and click handler. Every handler dismisses
 * the sheet after it acts. Copy, archive and delete run only with a network connection and
 * otherwise show an error dialog. Delete hands its message and the deck to a decks home activity,
 * which shows the confirmation.
 */
package com.dratetia.smartflashcards.view.dialog

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.dratetia.sfcapi.db.SyncManager
import com.dratetia.sfcapi.db.models.deck.Deck
import com.dratetia.smartflashcards.R
import com.dratetia.smartflashcards.SmartFlashCardsApplication
import com.dratetia.smartflashcards.analytics.SFCAnalyticsManager
import com.dratetia.smartflashcards.apptentive.SFCAppTentiveManager
import com.dratetia.smartflashcards.apptentive.SFCApptentive
import com.dratetia.smartflashcards.conf.Constants
import com.dratetia.smartflashcards.util.bl.NetworkUtils
import com.dratetia.smartflashcards.view.activity.ActivityCopyTo
import com.dratetia.smartflashcards.view.activity.ActivityCreateDeck
import com.dratetia.smartflashcards.view.activity.ActivityDecksHome
import com.dratetia.smartflashcards.view.activity.ActivityMultiCardCreation
import com.dratetia.smartflashcards.view.utils.UIUtils

class BottomSheetDeckOptions: BottomSheetDialogFragment() {
    /**
     * Null until onCreateView reads the arguments; confUI force-unwraps it, so the arguments must
     * hold a deck.
     */
    var mDeck: Deck? = null
    /**
     * Set only through setActivity; showDeleteDialog prefers it over the hosting activity.
     */
    var activityDecksHome : ActivityDecksHome? = null

    companion object {
        /**
         * Storing the deck under KEY_DECK in the arguments lets onCreateView read it back,
         * including after the fragment is recreated.
         */
        fun newInstance(deck: Deck): BottomSheetDeckOptions {
            val f = BottomSheetDeckOptions()
            val arg = Bundle()
            arg.putParcelable(Constants.KEY_DECK, deck)
            f.arguments = arg
            return f
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mDeck = arguments?.getParcelable(Constants.KEY_DECK)
        // Inflating with a null parent ignores the layout parameters of the root element.
        val view = View.inflate(context, R.layout.bottomsheet_deck_options, null)

        confUI(view)

        return view

    }

    private fun confUI(view: View?){
        // Marks this deck as the currently selected one as soon as the sheet is built; the edit
        // handler sets it again before opening the editor.
        SmartFlashCardsApplication.setCurrentlySelectedDeck(context!!, mDeck)
        // Expert decks hide the add cards and delete rows. Other decks only force add cards
        // visible, so delete keeps whatever visibility the layout gives it.
        if(mDeck!!.isExpert){
            view?.findViewById<ConstraintLayout>(R.id.constraintLayoutAddCards)?.visibility = View.GONE
            view?.findViewById<ConstraintLayout>(R.id.constraintLayoutDelete)?.visibility= View.GONE
        }else{
            view?.findViewById<ConstraintLayout>(R.id.constraintLayoutAddCards)?.visibility = View.VISIBLE
        }

        view?.findViewById<TextView>(R.id.textViewSortBy)?.text = mDeck?.title

        // Prefixes the deck title to the row label for screen readers, e.g. title "Verbs" and
        // label "Edit" give "Verbs Edit".
        view?.findViewById<TextView>(R.id.textViewEditDeck)?.contentDescription = "${mDeck?.title} ${view?.findViewById<TextView>(R.id.textViewEditDeck)?.text}"
        view?.findViewById<ConstraintLayout>(R.id.constraintLayoutEditDeck)?.setOnClickListener {
            SmartFlashCardsApplication.setCurrentlySelectedDeck(context!!, mDeck)

            val intent = Intent(context, ActivityCreateDeck::class.java)
            intent.putExtra(Constants.KEY_DECK, mDeck)
            startActivity(intent)

            dismiss()
        }

        view?.findViewById<TextView>(R.id.textViewCopyTo)?.contentDescription = "${mDeck?.title}" + " " + view?.findViewById<TextView>(R.id.textViewCopyTo)?.text
        view?.findViewById<ConstraintLayout>(R.id.constraintLayoutCopyTo)?.setOnClickListener {
            // dismiss runs after both branches, so the sheet closes whether or not copying starts.
            if (NetworkUtils.isNetworkConnected(context!!)) {
                SFCAppTentiveManager.sendEvent(activity as AppCompatActivity, SFCApptentive.EVENT_NAME_COPY_DECK)
                val intent = Intent(context, ActivityCopyTo::class.java)
                intent.putExtra(Constants.KEY_DECK, mDeck)
                startActivity(intent)
            } else {
                NetworkUtils.showNetworkErrorDialog(context!!)
            }
            dismiss()
        }

        view?.findViewById<TextView>(R.id.textViewArchive)?.contentDescription = "${mDeck?.title} ${view?.findViewById<TextView>(R.id.textViewArchive)?.text}"
        view?.findViewById<ConstraintLayout>(R.id.constraintLayoutArchive)?.setOnClickListener {
            if (NetworkUtils.isNetworkConnected(context!!)) {
                // The true argument asks to archive rather than restore. The analytics and
                // Apptentive events are only sent when connected.
                SyncManager.archiveOrRestoreDeck(activity as AppCompatActivity, true, mDeck!!)

                // analytics
                SFCAnalyticsManager.pushDeckArchiveEvent(activity as AppCompatActivity, mDeck)
                SFCAppTentiveManager.sendEvent(activity as AppCompatActivity, SFCApptentive.EVENT_NAME_ARCHIVE_DECK)
            } else {
                val errorMessage = getString(R.string.dialog_archive_deck_network_error_message)
                NetworkUtils.showNetworkErrorDialog(context!!, errorMessage)
            }
            dismiss()
        }

        view?.findViewById<TextView>(R.id.textViewDelete)?.contentDescription = "${mDeck?.title}" + " " + view?.findViewById<TextView>(R.id.textViewDelete)?.text
        view?.findViewById<ConstraintLayout>(R.id.constraintLayoutDelete)?.setOnClickListener {
            if (NetworkUtils.isNetworkConnected(context!!)) {
                // The message mentioning a skin is used only when the deck has a preference whose
                // skin is non-null and non-empty; a null preference or an empty skin selects the
                // message without a skin.
                val message = if (mDeck?.preference != null && !mDeck?.preference?.skin.isNullOrEmpty()) {
                    getString(R.string.dialog_message_delete_deck_with_skin)

                } else {
                    getString(R.string.dialog_message_delete_deck_without_skin)

                }
                // The confirmation is shown by the decks home activity, so dismissing this sheet
                // right after does not close it.
                showDeleteDialog(message)

            } else {
                val errorMessage = getString(R.string.dialog_delete_deck_network_error_message)
                NetworkUtils.showNetworkErrorDialog(context!!, errorMessage)
            }
            dismiss()
        }

        view?.findViewById<ConstraintLayout>(R.id.constraintLayoutAddCards)?.setOnClickListener {
            // Opens multi-card creation tagged with the three-dot-menu path as its entry point.
            UIUtils.openMultiCardCreationView(activity as AppCompatActivity, ActivityMultiCardCreation.PATH_THREE_DOT_MENU )
            dismiss()
        }
    }

    fun setActivity(activity: ActivityDecksHome){
        activityDecksHome = activity
    }

    /**
     * Does nothing when mDeck is null. Uses the activity given to setActivity, or else the hosting
     * activity.
     */
    fun showDeleteDialog(dialogMsg: String) {
        // Passes a copy rather than mDeck itself to the activity's delete dialog.
        val deck = mDeck?.copy()
        if (deck != null) {
            (activityDecksHome ?: activity as? ActivityDecksHome)?.showDeckDeleteAlertDialog(dialogMsg, deck, "my")
        }
    }
}
