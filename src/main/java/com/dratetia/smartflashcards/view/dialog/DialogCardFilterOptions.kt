/*
 * Shows a dialog where the user switches between archived and unarchived cards and picks one of
 * two sort orders, then passes the choice back to the cards list screen. show() copies the
 * caller's current settings into selectedFilter and selectedSorting and inflates the layout. It
 * then calls initUI before setListeners and showSelectedFilteringAndSorting, because both of those
 * read the lateinit views that initUI binds. Each row's click handler changes only those two
 * fields and then redraws the checkmarks, bold text and accessibility descriptions from them. The
 * activity hears nothing until Apply calls applyFilteringAndSorting; Cancel, back or a tap outside
 * closes the dialog and drops the pending choice.
 */
package com.dratetia.smartflashcards.view.dialog

import android.graphics.Typeface
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.dratetia.smartflashcards.R
import com.dratetia.smartflashcards.cont.CardController
import com.dratetia.smartflashcards.view.activity.ActivityCardsList
import com.dratetia.smartflashcards.view.utils.AccessibilityUtil

class DialogCardFilterOptions {
    /**
     * A single row acts as a toggle for the filter, and its content description names the state
     * that a tap would switch to, not the current one.
     */
    lateinit var relativeLayoutFilterArchived: RelativeLayout
    lateinit var relativeLayoutSortByAlphabetical: RelativeLayout
    lateinit var relativeLayoutSortByLastModified: RelativeLayout

    lateinit var buttonApply: Button
    lateinit var buttonCancel: Button

    lateinit var imageViewFilterBy: ImageView
    lateinit var imageViewAlphabetical: ImageView
    lateinit var imageViewModified: ImageView

    /**
     * These defaults only last until show() overwrites them with the values passed in by the
     * caller.
     */
    var selectedFilter: Int = CardController.FILTER_BY_UNARCHIVED_CARDS
    var selectedSorting: Int = CardController.SORT_BY_LAST_MODIFIED


    fun show(activity: ActivityCardsList, currentFilterBy: Int, currentSortBy: Int) {
        selectedFilter = currentFilterBy
        selectedSorting = currentSortBy

        val builder = AlertDialog.Builder(activity)
        // The root is null because the AlertDialog supplies the container through setView.
        val dialogView: View = activity.layoutInflater.inflate(R.layout.dialog_card_filter_options, null)
        builder.setView(dialogView)
        builder.setCancelable(true)
        val dialog: AlertDialog = builder.create()

        // initUI must run first, because the listeners and the redraw touch lateinit views that
        // would throw if they were not yet bound.
        initUI(dialogView, activity)
        setListeners(activity, dialog)
        showSelectedFilteringAndSorting(activity)

        dialog.show()
        // A tap outside cancels the dialog, which discards the pending selection just as Cancel
        // does.
        dialog.setCanceledOnTouchOutside(true)
    }


    fun initUI(dialogView: View, activity: ActivityCardsList) {
        relativeLayoutFilterArchived = dialogView.findViewById(R.id.relativeLayoutFilterBy)
        relativeLayoutSortByAlphabetical = dialogView.findViewById(R.id.relativeLayoutAlphabetical)
        relativeLayoutSortByLastModified = dialogView.findViewById(R.id.relativeLayoutModified)

        buttonApply = dialogView.findViewById(R.id.buttonApply)
        buttonCancel = dialogView.findViewById(R.id.buttonCancel)

        imageViewFilterBy = dialogView.findViewById(R.id.imageViewFilterBy)
        imageViewAlphabetical = dialogView.findViewById(R.id.imageViewAlphabetical)
        imageViewModified = dialogView.findViewById(R.id.imageViewModified)

        // The description says what a tap would do: with archived cards selected it announces
        // switching to unarchived. If the filter is neither constant, the description from the
        // layout stays. showSelectedFilteringAndSorting sets the same value again right after.
        if (selectedFilter == CardController.FILTER_BY_ARCHIVED_CARDS) {
            relativeLayoutFilterArchived.contentDescription = activity.getString(R.string.cd_filter_by_unarchived_cards)
        } else if (selectedFilter == CardController.FILTER_BY_UNARCHIVED_CARDS) {
            relativeLayoutFilterArchived.contentDescription = activity.getString(R.string.cd_filter_by_archived_cards)
        }
    }


    fun setListeners(activity: ActivityCardsList, dialog: AlertDialog) {
        relativeLayoutFilterArchived.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // A tap flips between the two filter constants. Any other value is left unchanged
                // and announces nothing, but the dialog is still redrawn.
                if (selectedFilter == CardController.FILTER_BY_ARCHIVED_CARDS) {
                    selectedFilter = CardController.FILTER_BY_UNARCHIVED_CARDS
                    // TalkBack hears the newly chosen filter followed by the shared "selected"
                    // string, so the spoken result matches the flipped state.
                    AccessibilityUtil.fireAccessibilityTalkBackEvent(
                        activity,
                        relativeLayoutFilterArchived,
                        activity.getString(R.string.cd_filter_by_unarchived_cards) + " " + activity.getString(R.string.cd_selected)
                    )
                } else if (selectedFilter == CardController.FILTER_BY_UNARCHIVED_CARDS) {
                    selectedFilter = CardController.FILTER_BY_ARCHIVED_CARDS
                    AccessibilityUtil.fireAccessibilityTalkBackEvent(
                        activity,
                        relativeLayoutFilterArchived,
                        activity.getString(R.string.cd_filter_by_archived_cards) + " " + activity.getString(R.string.cd_selected)
                    )
                }
                showSelectedFilteringAndSorting(activity)
            }
        })

        relativeLayoutSortByAlphabetical.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Tapping the row that is already selected assigns the same value again and still
                // announces it.
                selectedSorting = CardController.SORT_BY_ALPHABETICAL
                AccessibilityUtil.fireAccessibilityTalkBackEvent(
                    activity,
                    relativeLayoutSortByAlphabetical,
                    activity.getString(R.string.cd_sort_by_alphabetical) + " " + activity.getString(R.string.cd_selected)
                )
                showSelectedFilteringAndSorting(activity)
            }
        })

        relativeLayoutSortByLastModified.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                selectedSorting = CardController.SORT_BY_LAST_MODIFIED
                AccessibilityUtil.fireAccessibilityTalkBackEvent(
                    activity,
                    relativeLayoutSortByLastModified,
                    activity.getString(R.string.cd_sort_by_last_modified) + " " + activity.getString(R.string.cd_selected)
                )
                showSelectedFilteringAndSorting(activity)
            }
        })

        // This is the only path that sends the two fields to the activity, and it closes the
        // dialog afterwards.
        buttonApply.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                activity.applyFilteringAndSorting(selectedFilter, selectedSorting)
                dialog.dismiss()
            }
        })

        buttonCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
            }
        })
    }

    /**
     * Rebuilds every visual and spoken cue from selectedFilter and selectedSorting, so it can be
     * called after any change without tracking the previous state.
     */
    fun showSelectedFilteringAndSorting(activity: ActivityCardsList) {

        // update "Filter By"
        if (selectedFilter == CardController.FILTER_BY_ARCHIVED_CARDS) {
            // The checkmark shows only while archived cards are selected; for unarchived cards the
            // text returns to normal weight.
            imageViewFilterBy.visibility = View.VISIBLE
            val textViewArchiveCards: TextView = relativeLayoutFilterArchived.findViewById(R.id.textViewArchiveCards)
            textViewArchiveCards.typeface = Typeface.DEFAULT_BOLD
            relativeLayoutFilterArchived.contentDescription = activity.getString(R.string.cd_filter_by_unarchived_cards)
        } else if (selectedFilter == CardController.FILTER_BY_UNARCHIVED_CARDS) {
            imageViewFilterBy.visibility = View.INVISIBLE
            val textViewArchiveCards: TextView = relativeLayoutFilterArchived.findViewById(R.id.textViewArchiveCards)
            textViewArchiveCards.typeface = Typeface.DEFAULT
            relativeLayoutFilterArchived.contentDescription = activity.getString(R.string.cd_filter_by_archived_cards)
        }

        // reset "Sort By"
        var textViewSortByAlphabetical: TextView = relativeLayoutSortByAlphabetical.findViewById(R.id.textViewAlphabetical)
        // Both sort rows are first reset to plain text and an unselected description, so only the
        // chosen one ends up bold. Without this reset, switching from alphabetical to last
        // modified would leave both rows bold.
        textViewSortByAlphabetical.typeface = Typeface.DEFAULT
        var textViewSortByLastModified: TextView = relativeLayoutSortByLastModified.findViewById(R.id.textViewLastModified)
        textViewSortByLastModified.typeface = Typeface.DEFAULT
        relativeLayoutSortByAlphabetical.contentDescription = activity.getString(R.string.cd_sort_by_alphabetical)
        relativeLayoutSortByLastModified.contentDescription = activity.getString(R.string.cd_sort_by_last_modified)

        // update "Sort By" if Alphabetically is selected
        if (selectedSorting == CardController.SORT_BY_ALPHABETICAL) {
            imageViewAlphabetical.visibility = View.VISIBLE
            imageViewModified.visibility = View.INVISIBLE
            // This lookup repeats the one above and returns the same TextView.
            textViewSortByAlphabetical = relativeLayoutSortByAlphabetical.findViewById(R.id.textViewAlphabetical)
            textViewSortByAlphabetical.typeface = Typeface.DEFAULT_BOLD
            relativeLayoutSortByAlphabetical.contentDescription =
                activity.getString(R.string.cd_sort_by_alphabetical) + " " + activity.getString(R.string.cd_selected)
        }
        // update "Sort By" if Last Modified is selected
        else if (selectedSorting == CardController.SORT_BY_LAST_MODIFIED) {
            // Both checkmarks are set in each branch so exactly one is visible. If selectedSorting
            // matches neither constant, both rows stay plain and the checkmarks keep their
            // previous visibility.
            imageViewAlphabetical.visibility = View.INVISIBLE
            imageViewModified.visibility = View.VISIBLE
            textViewSortByLastModified = relativeLayoutSortByLastModified.findViewById(R.id.textViewLastModified)
            textViewSortByLastModified.typeface = Typeface.DEFAULT_BOLD
            relativeLayoutSortByLastModified.contentDescription =
                activity.getString(R.string.cd_sort_by_last_modified) + " " + activity.getString(R.string.cd_selected)
        }
    }
}
