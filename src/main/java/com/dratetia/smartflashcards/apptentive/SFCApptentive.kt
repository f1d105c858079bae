/*
 * Holds fixed event name strings in one shared object, so callers use a single constant instead of
 * repeating the literal text.
 */
package com.dratetia.smartflashcards.apptentive

/**
 * These are plain vals rather than const, so Java callers read them through getters and the values
 * are not inlined.
 */
object SFCApptentive {
    val EVENT_NAME_VIEW_CARDS = "View Cards"
    val EVENT_NAME_START_PRACTICE = "Start Practice"
    val EVENT_NAME_START_MATCHING_GAME = "Start Matching Game"
    val EVENT_NAME_REDEEM_COINS = "Redeem Coins"
    val EVENT_NAME_PRACTICE_SUMMARY_SCREEN = "Practice Summary Screen"
    val EVENT_NAME_EDIT_DECK = "Edit Deck"
    val EVENT_NAME_CREATE_MY_DECK = "Create My Deck"
    val EVENT_NAME_CREATE_CARDS_THROUGH_FILE_UPLOAD = "Create Cards through File Upload"
    val EVENT_NAME_CREATE_CARDS_MANUALLY = "Create Cards Manually"
    val EVENT_NAME_COPY_DECK = "Copy Deck"
    val EVENT_NAME_ARCHIVE_DECK = "Archive Deck"
    val EVENT_NAME_ADD_EXPERT_DECK = "Add Expert Deck"
    val EVENT_NAME_ADD_BUNDLE = "Add Bundle"
}
