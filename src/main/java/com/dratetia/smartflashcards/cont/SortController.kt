package com.dratetia.smartflashcards.cont

import android.content.Context
import com.dratetia.smartflashcards.util.bl.SharedPreferenceHelper

/**
 * This class contains static methods for sorting items
 */
object SortController {
    val KEY_MY_DECK_SORT_OPTION = "myDeckSortOption"
    val KEY_EXPERT_DECK_SORT_OPTION = "expertDeckSortOption"

    // Sort Options
    val KEY_SORT_BY_ALPHABETICAL = 1
    /**
     * These numbers are persisted in preferences, so changing them changes the meaning of stored
     * choices.
     */
    val KEY_SORT_BY_UPCOMING_TEST = 2
    val KEY_SORT_BY_LAST_MODIFIED = 3

    //  Sort Types
    val SORT_TYPE_MY_DECKS = 4
    val SORT_TYPE_EXPERT_DECKS = 5
    val SORT_TYPE_ARCHIVE_DECKS = 7

    /***
     * Get the sort index for a sort type
     * @param sortType The sort type value (i.e. SORT_TYPE_...)
     * @return Sort index
     */
    fun getSortBy(context: Context, sortType: Int): Int {
        // Any sort type other than my decks or expert decks, including SORT_TYPE_ARCHIVE_DECKS,
        // always gets last-modified order and never reads a stored choice.
        var result = KEY_SORT_BY_LAST_MODIFIED

        if (sortType == SORT_TYPE_MY_DECKS) {
            result = getMyDeckSortOption(context)
        } else if (sortType == SORT_TYPE_EXPERT_DECKS) {
            result = getExpertDeckSortOption(context)
        }

        return result
    }

    /***
     * Sets the sort index for a sort type
     * @param sortType The sort type value (i.e. SORT_TYPE_...)
     * @param sortBy Sort index
     */
    fun setSortBy(context: Context, sortType: Int, sortBy: Int) {
        // Other sort types are silently ignored, so no choice is stored for them.
        if (sortType == SORT_TYPE_MY_DECKS) {
            setMyDeckSortOption(context, sortBy)
        } else if (sortType == SORT_TYPE_EXPERT_DECKS) {
            setExpertDeckSortOption(context, sortBy)
        }
    }

    /***
     * Set sort option for my decks
     * @param sortOption The sort index for my decks
     */
    private fun setMyDeckSortOption(context: Context, sortOption: Int) {
        // The value is stored without range checks, so any int written here comes back unchanged
        // from getSortBy.
        SharedPreferenceHelper.setSharedPreferenceInt(context, KEY_MY_DECK_SORT_OPTION, sortOption)
    }

    /***
     * Set sort option for expert decks
     * @param sortOption The sort index for expert decks
     */
    private fun setExpertDeckSortOption(context: Context, sortOption: Int) {
        SharedPreferenceHelper.setSharedPreferenceInt(context, KEY_EXPERT_DECK_SORT_OPTION, sortOption)
    }

    /***
     * Get sort option for my decks
     */
    private fun getMyDeckSortOption(context: Context): Int {
        // Falls back to last-modified when nothing is stored, including after clearSortingOptions.
        return SharedPreferenceHelper.getSharedPreferenceInt(context, KEY_MY_DECK_SORT_OPTION, KEY_SORT_BY_LAST_MODIFIED)
    }

    /***
     * Get sort option for expert decks
     */
    private fun getExpertDeckSortOption(context: Context): Int {
        return SharedPreferenceHelper.getSharedPreferenceInt(context, KEY_EXPERT_DECK_SORT_OPTION, KEY_SORT_BY_LAST_MODIFIED)
    }

    // Clear sort option
    fun clearSortingOptions(context: Context) {
        SharedPreferenceHelper.clearItem(context, KEY_MY_DECK_SORT_OPTION)
        SharedPreferenceHelper.clearItem(context, KEY_EXPERT_DECK_SORT_OPTION)
    }
}
