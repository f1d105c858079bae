/*
 * Declares callbacks for view load, card edits, data changes and archiving.
 */
package com.dratetia.smartflashcards.view.custom

import com.dratetia.sfcapi.db.models.card.Card

interface InterfaceCardContainerBase {

    fun onViewLoad()
    fun onEditCard(card: Card)
    fun onDataSetChanged()
    fun onArchiveCard()
}
