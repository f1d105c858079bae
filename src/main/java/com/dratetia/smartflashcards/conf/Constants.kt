/*
 * Gathers shared string keys and a fixed sample expert deck id; KEY_USER_PI_ID names the custom
 * person field set when the message center opens.
 */
package com.dratetia.smartflashcards.conf

object Constants {
    val KEY_POSITION: String = "position"
    val KEY_FILTER_BY: String = "filterby"
    val KEY_SORT_BY: String = "sortby"
    val KEY_CARD: String = "card"
    val KEY_DECK: String = "deck"
    val KEY_STATE = "state"
    val KEY_IS_CLIPPER = "isClipper"
    val SAMPLE_EXPERT_DECK_ID = "5b36a4a793cee27c9a02da3b"
    val KEY_FRAGMENT_TYPE: String = "fragmentType"
    val KEY_USER_PI_ID = "User_PI_ID"
}
