/*
 * Shared constants for card kinds, card types, event types and answer scores, plus two helpers: a
 * network connectivity check and a day count between two dates.
 */
package com.dratetia.alespacedrepetition.util.bl

import android.content.Context
import android.net.ConnectivityManager
import java.util.Date

object BLCommonPLA {

    val CARD_KIND_SHORT_ANSWER = "SHORT_ANSWER"
    val CARD_KIND_MULTIPLE_CHOICE = "MULTIPLE_CHOICE"
    val CARD_KIND_ALL = "ALL"

    val CARD_TYPE_CONFIDENCE = "flashCard"
    val CARD_TYPE_MULTIPLE_CHOICE = "multi"
    val CARD_TYPE_FILL_IN = "fillIn"

    val EVENT_TYPE_ANSWERED = "ANSWERED"
    val EVENT_TYPE_SKIPPED = "SKIPPED"
    val EVENT_TYPE_FAVORITE= "FAVORITE"
    val EVENT_TYPE_UNFAVORITE= "unfavorite"

    val EVENT_SCORE_CORRECT_ANSWER = 1
    val EVENT_SCORE_INCORRECT_ANSWER = 0
    val EVENT_SCORE_NOT_ANSWERED = null

    /**
     * Returns false when the system reports no active network; otherwise it reflects whether that
     * network is connected.
     */
    fun isInternetAvailable(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }

    fun getDaysDifference(dateCurrent: Date, dateOther: Date): Long {
        val timeDifference = dateCurrent.time - dateOther.time
        // Whole days are truncated toward zero and then wrapped at 365: dates 400 days apart give
        // 35, and a later dateOther gives a negative count such as -35.
        return (timeDifference / (1000 * 60 * 60 * 24)) % 365
    }

}
