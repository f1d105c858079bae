/*
 * Asks the user to confirm before deleting a card. On OK it first logs an analytics event, then
 * asks SyncManager to delete the card under the currently selected deck's id. Cancel only closes
 * the dialog.
 */
package com.dratetia.smartflashcards.view.dialog

import android.app.Activity
import android.app.AlertDialog
import com.dratetia.sfcapi.db.SyncManager
import com.dratetia.sfcapi.db.models.card.Card
import com.dratetia.smartflashcards.R
import com.dratetia.smartflashcards.SmartFlashCardsApplication
import com.dratetia.smartflashcards.analytics.SFCAnalyticsManager

object DialogDeleteCard {

    fun show(activity: Activity, mCard: Card) {
        val builder = AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.dialog_delete_card_title))
                .setMessage(activity.getString(R.string.dialog_delete_card_message))
        // The analytics push runs before the delete request. Each of the two calls looks up the
        // selected deck from the application on its own.
        builder.setPositiveButton(com.dratetia.smartflashcards.R.string.common_text_ok) { dialogInterface, i ->
            SFCAnalyticsManager.pushCardDeleteSaveEvent(activity, mCard, SmartFlashCardsApplication.getCurrentlySelectedDeck(activity))
            requestDeleteCard(activity, mCard)
        }

        builder.setNegativeButton(com.dratetia.smartflashcards.R.string.common_text_cancel) { dialogInterface, i -> }

        val dialog = builder.create()
        dialog.show()
    }

    internal fun requestDeleteCard(activity : Activity, card: Card) {
        val currentlySelectedDeck = SmartFlashCardsApplication.getCurrentlySelectedDeck(activity)
        // The deck id is passed as a string. With no selected deck, the safe call leaves null, and
        // Kotlin's toString on null yields "null".
        SyncManager.deleteCard(activity,card, currentlySelectedDeck?.id.toString())
    }
}
