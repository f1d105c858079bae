/*
 * Records, in one shared-preference string set, which deck ids have already shown the
 * matching-game popup. Each method reads the stored set; the writers copy it into a mutable set,
 * change it and save the whole set back.
 */
package com.dratetia.matchinggame

import android.content.Context

object BLCommonMG {
    val KEY_SHARED_PREFERENCE_MATCHING_GAME_POPUP = "matchingGameUploadPopup"

    fun hasMatchingGamePopUpShown(context: Context, deckId:String):Boolean{
        val matchedDividerDecks = SharedPreferenceHelper.getSharedPreferenceStringSet(context, KEY_SHARED_PREFERENCE_MATCHING_GAME_POPUP)
        return (matchedDividerDecks.contains(deckId))
    }

    fun setMatchingGamePopUpStatus(context: Context, deckId: String){
        val matchedDividerDecks = SharedPreferenceHelper.getSharedPreferenceStringSet(context, KEY_SHARED_PREFERENCE_MATCHING_GAME_POPUP).toMutableSet()
        // Adding an id already present leaves the set unchanged.
        matchedDividerDecks.add(deckId)
        SharedPreferenceHelper.setSharedPreferenceStringSet(context, KEY_SHARED_PREFERENCE_MATCHING_GAME_POPUP, matchedDividerDecks)
    }

    fun updateMatchingGamePopUpStatus(context: Context, oldDeckId:String, newDeckId:String){
        val matchedDividerDecks = SharedPreferenceHelper.getSharedPreferenceStringSet(context, KEY_SHARED_PREFERENCE_MATCHING_GAME_POPUP).toMutableSet()
        // Moves the flag from the old id to the new one; if the old id is absent, the new id is
        // still added.
        matchedDividerDecks.remove(oldDeckId)
        matchedDividerDecks.add(newDeckId)
        SharedPreferenceHelper.setSharedPreferenceStringSet(context, KEY_SHARED_PREFERENCE_MATCHING_GAME_POPUP, matchedDividerDecks)

    }
}
