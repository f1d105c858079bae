/*
 * A shared helper that stores per-user and per-deck flags in shared preferences, checks whether
 * the app is in the foreground, clears notifications and starts the two progress-calculation
 * services. Each flag lives as a string set under one key. A setter reads that set, copies it into
 * a mutable set, adds or removes one id and writes the whole set back. The matching getter tests
 * whether the id is in the set.
 */
package com.dratetia.smartflashcards.util.bl

import android.app.Activity
import android.app.ActivityManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent

import com.dratetia.smartflashcards.SmartFlashCardsApplication
import com.dratetia.smartflashcards.conf.Constants
import com.dratetia.smartflashcards.service.IServiceProgressCalculationExpertDecks
import com.dratetia.smartflashcards.service.IServiceProgressCalculationMyDecks

object BLCommon {

    /**
     * These values are the keys under which the stored sets are saved. Changing a string would
     * leave the sets already saved under the old key unread.
     */
    val KEY_SHARED_PREFERENCE_MPNS_REGISTERED = "mpnsRegister"
    val KEY_SHARED_PREFERENCE_FIRTS_TIME_RUN = "firstTimeRun"
    val KEY_SHARED_PREFERENCE_FILE_UPLOAD_POPUP = "fileUploadPopup"
    val KEY_SHARED_PREFERENCE_MATCHING_GAME_POPUP = "matchingGameUploadPopup"
    val KEY_SHARED_PREFERENCE_ASSIGN_OB_DECKS = "assignDecks"

    fun setMPNSRegistered(context: Context, loggedInUSerID: String) {
        // toMutableSet makes a new set, so the set returned by the helper is not modified in
        // place. Adding an id that is already present leaves the stored set unchanged.
        val loggedInUsers = SharedPreferenceHelper.getSharedPreferenceStringSet(context, KEY_SHARED_PREFERENCE_MPNS_REGISTERED).toMutableSet()
        loggedInUsers.add(loggedInUSerID)
        SharedPreferenceHelper.setSharedPreferenceStringSet(context, KEY_SHARED_PREFERENCE_MPNS_REGISTERED, loggedInUsers)
    }

    fun removetMPNSRegistered(context: Context, loggedInUSerID: String) {
        val loggedInUsers = SharedPreferenceHelper.getSharedPreferenceStringSet(context, KEY_SHARED_PREFERENCE_MPNS_REGISTERED).toMutableSet()
        // Removing an id that is not present still rewrites the same set.
        loggedInUsers.remove(loggedInUSerID)
        SharedPreferenceHelper.setSharedPreferenceStringSet(context, KEY_SHARED_PREFERENCE_MPNS_REGISTERED, loggedInUsers)
    }

    fun isMPNSRegistered(context: Context, loggedInUSerID: String): Boolean {
        val loggedInUsers = SharedPreferenceHelper.getSharedPreferenceStringSet(context, KEY_SHARED_PREFERENCE_MPNS_REGISTERED)
        if (loggedInUsers.contains(loggedInUSerID)) {
            return true
        } else {
            return false
        }
    }

    /**
     * The logic is inverted compared with the other getters: this returns true until
     * setFirstTimeLaunch has recorded the user id.
     */
    fun isFirstTimeLaunch(context: Context, loggedInUSerID: String): Boolean {
        val loggedInUsers = SharedPreferenceHelper.getSharedPreferenceStringSet(context, KEY_SHARED_PREFERENCE_FIRTS_TIME_RUN)
        if (loggedInUsers.contains(loggedInUSerID)) {
            return false
        } else {
            return true
        }
    }

    fun hasFileUploadPopUpShown(context: Context, loggedInUSerID: String): Boolean {
        val loggedInUsers = SharedPreferenceHelper.getSharedPreferenceStringSet(context, KEY_SHARED_PREFERENCE_FILE_UPLOAD_POPUP)
        if (loggedInUsers.contains(loggedInUSerID)) {
            return true
        } else {
            return false
        }
    }

    /**
     * This set holds deck ids rather than user ids, so the popup counts as shown for that deck no
     * matter which user is logged in.
     */
    fun hasMatchingGamePopUpShown(context: Context, deckId: String): Boolean {
        val loggedInUsers = SharedPreferenceHelper.getSharedPreferenceStringSet(context, KEY_SHARED_PREFERENCE_MATCHING_GAME_POPUP)
        if (loggedInUsers.contains(deckId)) {
            return true
        } else {
            return false
        }
    }

    fun setFirstTimeLaunch(context: Context, loggedInUSerID: String) {
        val loggedInUsers = SharedPreferenceHelper.getSharedPreferenceStringSet(context, KEY_SHARED_PREFERENCE_FIRTS_TIME_RUN).toMutableSet()
        loggedInUsers.add(loggedInUSerID)
        SharedPreferenceHelper.setSharedPreferenceStringSet(context, KEY_SHARED_PREFERENCE_FIRTS_TIME_RUN, loggedInUsers)
    }

    fun setFileUploadPopUpStatus(context: Context, loggedInUSerID: String) {
        val loggedInUsers = SharedPreferenceHelper.getSharedPreferenceStringSet(context, KEY_SHARED_PREFERENCE_FILE_UPLOAD_POPUP).toMutableSet()
        loggedInUsers.add(loggedInUSerID)
        SharedPreferenceHelper.setSharedPreferenceStringSet(context, KEY_SHARED_PREFERENCE_FILE_UPLOAD_POPUP, loggedInUsers)
    }

    fun setMatchingGamePopUpStatus(context: Context, deckId: String) {
        val loggedInUsers = SharedPreferenceHelper.getSharedPreferenceStringSet(context, KEY_SHARED_PREFERENCE_MATCHING_GAME_POPUP).toMutableSet()
        loggedInUsers.add(deckId)
        SharedPreferenceHelper.setSharedPreferenceStringSet(context, KEY_SHARED_PREFERENCE_MATCHING_GAME_POPUP, loggedInUsers)
    }

    fun setAssignedOBDecks(context: Context, loggedInUSerID: String) {
        val loggedInUsers = SharedPreferenceHelper.getSharedPreferenceStringSet(context, KEY_SHARED_PREFERENCE_ASSIGN_OB_DECKS).toMutableSet()
        loggedInUsers.add(loggedInUSerID)
        SharedPreferenceHelper.setSharedPreferenceStringSet(context, KEY_SHARED_PREFERENCE_ASSIGN_OB_DECKS, loggedInUsers)
    }

    fun hasOBDecksAssigned(context: Context, loggedInUSerID: String): Boolean {
        val loggedInUsers = SharedPreferenceHelper.getSharedPreferenceStringSet(context, KEY_SHARED_PREFERENCE_ASSIGN_OB_DECKS)
        if (loggedInUsers.contains(loggedInUSerID)) {
            return true
        } else {
            return false
        }
    }

    // The app counts as in background unless one of its processes is running in the foreground.
    fun isAppIsInBackground(context: Context): Boolean {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // A null process list counts as background.
        val processes = am.runningAppProcesses ?: return true
        // This returns false only if some foreground process lists this package. A process with a
        // null package list never matches.
        return processes.none { it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && it.pkgList?.contains(context.packageName) == true }
    }

    /**
     * Cancels every notification posted by this app, including the push notification with id 1002.
     */
    fun clearNotifications(context: Context) {
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancelAll()


    }

    /**
     * Each call queues an intent. IntentService handles queued intents one at a time on its worker
     * thread, so repeated calls run the calculation again in sequence.
     */
    fun updateProgressOfMyDecks(activity: Activity) {

        val serviceIntent = Intent(activity, IServiceProgressCalculationMyDecks::class.java)
        activity.startService(serviceIntent)
    }

    fun updateProgressOfExpertDecks(activity: Activity) {

        val serviceIntent = Intent(activity, IServiceProgressCalculationExpertDecks::class.java)
        activity.startService(serviceIntent)
    }

    /**
     * This only prints the stack trace. The exception is not rethrown, so the caller carries on.
     */
    fun handleException(e: Exception) {
        e.printStackTrace()
    }

    fun hasSampleDeckSelected(context: Context): Boolean {
        val deckSelected = SmartFlashCardsApplication.getCurrentlySelectedDeck(context)
        // This is true only for a selected expert deck whose parent id equals the sample expert
        // deck id. When no deck is selected, it returns false.
        if (deckSelected != null && deckSelected.isExpert && deckSelected.parentDeckId.equals(Constants.SAMPLE_EXPERT_DECK_ID)) {
            return true
        }
        return false
    }
}
