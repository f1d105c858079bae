/*
 * Shows a bottom sheet of actions for one flashcard, built from the card passed in the fragment
 * arguments. onCreateView reads the card, and confUI then stores it as the app-wide selected card,
 * fills the title and icon, and shows or hides buttons. It sets those buttons in order: origin
 * first, then archive state, then the selected deck's expert flag, so later steps override earlier
 * ones. Each listener then edits, archives, restores or deletes the card and closes the sheet.
 */
package com.dratetia.smartflashcards.view.dialog

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.dratetia.sfcapi.db.SyncManager
import com.dratetia.sfcapi.db.models.card.Card
import com.dratetia.smartflashcards.R
import com.dratetia.smartflashcards.SmartFlashCardsApplication
import com.dratetia.smartflashcards.analytics.SFCAnalyticsManager
import com.dratetia.smartflashcards.conf.Constants
import com.dratetia.smartflashcards.util.bl.NetworkUtils
import com.dratetia.smartflashcards.view.activity.ActivityCardsList
import com.dratetia.smartflashcards.view.activity.ActivityEditCard
import com.dratetia.smartflashcards.view.activity.ActivityEditCardAuto
import com.dratetia.smartflashcards.view.utils.CardKind

class BottomSheetCardOptions : BottomSheetDialogFragment() {
    /**
     * Optional link to the cards list, set through setActivity; showDeleteDialog falls back to the
     * host activity when this is null.
     */
    var activityCardsList: ActivityCardsList? = null
    /**
     * Set in onCreateView before confUI runs; every listener reads this instance.
     */
    lateinit var mCard: Card

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View
    {
        // Throws if the fragment has no card argument, so create the fragment through newInstance.
        mCard = arguments?.getParcelable<Card>(Constants.KEY_CARD)!!
        val view = View.inflate(context, R.layout.bottomsheet_card_options, null)
        this.confUI(view)
        return view
    }

    private fun confUI(view: View)
    {
        view.findViewById<Button>(R.id.buttonCopyTo).setTextColor(
            ContextCompat.getColor(context!!, R.color.color_bottom_sheet_menu_item_disabled)
        )
        view.findViewById<Button>(R.id.buttonFavourite).setTextColor(
            ContextCompat.getColor(context!!, R.color.color_bottom_sheet_menu_item_disabled)
        )

        // The edit intents below carry no extras, so this app-wide selection is the only place the
        // card is handed on.
        SmartFlashCardsApplication.setCurrentlySelectedCard(context!!, mCard)

        // When the question or its prompt is null, toString yields the text "null", which is then
        // parsed as HTML.
        view.findViewById<TextView>(R.id.textViewCardTitle).text = Html.fromHtml(mCard.question?.prompt.toString())

        // Runs before the archive branch, so an archived Mobile card still ends with Edit hidden.
        this.showCorrectIcon(view)

        // Archive / unarchive
        if (mCard.archived)
        {
            view.findViewById<Button>(R.id.buttonEditCard).visibility = View.GONE
            view.findViewById<Button>(R.id.buttonArchive).text = getString(R.string.card_option_unarchive_card)

            view.findViewById<Button>(R.id.buttonDelete).visibility = View.VISIBLE
            view.findViewById<Button>(R.id.buttonArchive).setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(context!!, R.drawable.ic_unarchive),
                    null, null, null)
        }
        else
        {
            view.findViewById<Button>(R.id.buttonDelete).visibility = View.VISIBLE
            view.findViewById<Button>(R.id.buttonArchive).text = getString(R.string.card_option_archive_card)
            view.findViewById<Button>(R.id.buttonArchive).setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(context!!, R.drawable.ic_archive_24),
                    null, null, null)
        }

        // Needs a selected deck: a missing deck or a null isExpert flag throws here. In an expert
        // deck this hides Edit and Delete, whatever the earlier steps set.
        if (SmartFlashCardsApplication.getCurrentlySelectedDeck(context!!)?.isExpert!!)
        {
            view.findViewById<Button>(R.id.buttonEditCard).visibility = View.GONE
            view.findViewById<Button>(R.id.buttonDelete).visibility = View.GONE
        }

        this.setListeners(view)
    }

    private fun setListeners(view: View)
    {
        view.findViewById<Button>(R.id.buttonEditCard).setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View?)
            {
                // Only short-answer cards open an editor. Cards of type "Auto" go to the automatic
                // editor, and all other types go to the manual one.
                if (mCard.question?.kind == CardKind.CARD_KIND_SHORT_ANSWER)
                {
                    if (mCard.creatoredType == "Auto")
                    {
                        val intent = Intent(context, ActivityEditCardAuto::class.java)
                        startActivity(intent)
                        dismiss()
                    }
                    else
                    {
                        val intent = Intent(context, ActivityEditCard::class.java)
                        startActivity(intent)
                        dismiss()
                    }
                }
                else
                {
                    Toast.makeText(context, "This cards cannot be edited", Toast.LENGTH_LONG).show()
                }
            }
        })

        view.findViewById<Button>(R.id.buttonDelete).setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View?)
            {
                DialogDeleteCard.show(activity as AppCompatActivity, mCard)
                dismiss()
            }
        })

        view.findViewById<Button>(R.id.buttonArchive).setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View?)
            {
                // Archiving and restoring go ahead only when the device is online; otherwise an
                // error dialog explains why.
                if (NetworkUtils.isNetworkConnected(context!!))
                {
                    // The target state is the inverse of the current flag, so an archived card is
                    // restored and an active one is archived.
                    SyncManager.archiveOrRestoreCard(activity as AppCompatActivity, SmartFlashCardsApplication.getCurrentlySelectedDeck(context!!)?.id!!,
                            mCard, !mCard.archived, SmartFlashCardsApplication.getCurrentlySelectedDeck(context!!)?.isExpert!!)


                    // Logs the same target state under the "Cards List" source label.
                    SFCAnalyticsManager.pushCardArchiveEvent(
                        activity as AppCompatActivity,
                        SmartFlashCardsApplication.getCurrentlySelectedDeck(context!!),
                        mCard, "Cards List",
                        !mCard.archived
                    )

                }
                else
                {
                    NetworkUtils.showNetworkErrorDialog(context!!, getString(R.string.dialog_archive_card_network_error_message))
                }

                // Dismiss
                dismiss()
            }
        })

        // Needs a connection before the cards list is asked to confirm the deletion.
        view.findViewById<Button>(R.id.buttonDelete).setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View?)
            {
                if (NetworkUtils.isNetworkConnected(context!!))
                {
                    showDeleteDialog(mCard)
                }
                else
                {
                    NetworkUtils.showNetworkErrorDialog(context!!, getString(R.string.dialog_delete_card_network_error_message))
                }

                // Dismiss
                dismiss()
            }
        })
    }

    /**
     * Picks the title icon from the card's origin. "AuthoringTool" cards get the expert icon and
     * no Edit button. "Mobile" cards show Edit, with the manual icon for "Manual" cards, or a
     * clipper or upload icon chosen by source. Any other platform or source leaves the layout's
     * defaults.
     */
    private fun showCorrectIcon(view: View)
    {
        if (mCard.creatorPlatform == "AuthoringTool")
        {
            view.findViewById<TextView>(R.id.textViewCardTitle).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_expert_card, 0, 0, 0)
            view.findViewById<Button>(R.id.buttonEditCard).visibility = View.GONE
        }
        else if (mCard.creatorPlatform == "Mobile")
        {
            view.findViewById<Button>(R.id.buttonEditCard).visibility = View.VISIBLE
            if (mCard.creatoredType == "Manual")
            {
                view.findViewById<TextView>(R.id.textViewCardTitle).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_manual_card, 0, 0, 0)
            }
            else
            {
                if (mCard.creatoredSource == "Clipper")
                {
                    view.findViewById<TextView>(R.id.textViewCardTitle).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_clipped_card, 0, 0, 0)
                }

                if (mCard.creatoredSource == "Gdrive")
                {
                    view.findViewById<TextView>(R.id.textViewCardTitle).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_uploaded_card, 0, 0, 0)
                }
            }
        }
    }

    /**
     * Lets the caller pass the cards list directly instead of relying on the host activity.
     */
    fun setActivity(activity: ActivityCardsList)
    {
        this.activityCardsList = activity
    }

    /**
     * Passes a copy of the card, not mCard itself, to the cards list's delete alert.
     */
    fun showDeleteDialog(card: Card)
    {
        val safeCard: Card? = card.copy()

        safeCard?.let {
            // Falls back to the host activity when setActivity was not called, e.g. after recreation.
            (activityCardsList ?: activity as? ActivityCardsList)?.showCardDeleteAlertDialog(safeCard)
        }

    }

    companion object {
        /**
         * Stores the card under Constants.KEY_CARD, the key that onCreateView reads back.
         */
        fun newInstance(card: Card): BottomSheetCardOptions {
            val fragment = BottomSheetCardOptions()
            val args = Bundle()
            args.putParcelable(Constants.KEY_CARD, card)
            fragment.arguments = args
            return fragment
        }
    }
}
