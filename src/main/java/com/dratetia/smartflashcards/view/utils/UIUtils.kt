/*
 * Starts the app's screens through explicit intents, with each parameter put as an extra under a
 * key that the target activity defines. It also hides or shows the soft keyboard and shows custom
 * toasts. openDeckView and openCardList store the deck as the current selection in
 * SmartFlashCardsApplication before they start anything. startMatchingGame reads that selection
 * back, so a deck with a non-null title must be selected before it is called. Both keyboard
 * helpers use the single InputMethodManager cached in inputMethodManager.
 */
package com.dratetia.smartflashcards.view.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast

import com.dratetia.matchinggame.MGMainActivity
import com.dratetia.sfcapi.db.models.deck.Deck
import com.dratetia.smartflashcards.R
import com.dratetia.smartflashcards.SmartFlashCardsApplication
import com.dratetia.smartflashcards.analytics.SFCAnalyticsManager
import com.dratetia.smartflashcards.cont.CardController
import com.dratetia.smartflashcards.model.store.ItemBundle
import com.dratetia.smartflashcards.view.activity.ActivityCardsList
import com.dratetia.smartflashcards.view.activity.ActivityDecksDashboard
import com.dratetia.smartflashcards.view.activity.ActivityDecksHome
import com.dratetia.smartflashcards.view.activity.ActivityMultiCardCreation
import com.dratetia.smartflashcards.view.activity.ActivityWebView
import com.dratetia.smartflashcards.view.activity.preview.ActivityPreviewCardContainerBase
import com.dratetia.smartflashcards.view.activity.store.ActivityBundleDetails

import java.io.Serializable

object UIUtils {

    /**
     * open WebView Activity to show the webpage
     */
    fun openWebView(context: Context, title: String, url: String) {
        // The title and the URL go to the web view as string extras under the ActivityWebView
        // keys, and the given context starts the activity.
        val intent = Intent(context, ActivityWebView::class.java)
        intent.putExtra(ActivityWebView.WEB_VIEW_TITLE, title)
        intent.putExtra(ActivityWebView.WEB_VIEW_URL, url)
        context.startActivity(intent)
    }

    fun openDeckView(activity: Activity, deck: Deck, fragmentName: String) {

        // The deck is stored before the dashboard starts, so any later reader of the current
        // selection, such as startMatchingGame, sees this deck.
        SmartFlashCardsApplication.setCurrentlySelectedDeck(activity, deck)

        val intent = Intent(activity, ActivityDecksDashboard::class.java)
        intent.putExtra("FRAGMENT_DECK_TYPE", fragmentName)
        // Started for a result under ActivityDecksDashboard.ACTIVITY_CODE, so the caller's
        // onActivityResult must check that code to handle the return.
        activity.startActivityForResult(intent, ActivityDecksDashboard.ACTIVITY_CODE)

        // The deck-select analytics event is pushed after the launch request, with the platform
        // fixed as "Mobile".
        SFCAnalyticsManager.pushDeckSelectEvent(activity, deck, "Mobile")

    }

    fun openBundleDetailsView(activity: Activity, itemBundle: ItemBundle){
        val intent = Intent(activity, ActivityBundleDetails::class.java)
        intent.putExtra(ActivityBundleDetails.KEY_BUNDLE_DETAILS, itemBundle)
        // previewCardIds must be an ArrayList at runtime, or this cast throws ClassCastException
        // before the activity starts.
        intent.putExtra(ActivityBundleDetails.KEY_PREVIEW_CARD_IDS, itemBundle.previewCardIds as ArrayList<String>)
        activity.startActivity(intent)
    }

    fun openPreviewCardsView(activity: Activity, previewCardIds: ArrayList<String>, bundleId: String){
        val intent = Intent(activity, ActivityPreviewCardContainerBase::class.java)
        intent.putExtra(ActivityPreviewCardContainerBase.KEY_PREVIEW_CARD_IDS, previewCardIds)
        intent.putExtra(ActivityPreviewCardContainerBase.KEY_BUNDLE_ID, bundleId)
        activity.startActivity(intent)
    }

    fun openMultiCardCreationView(activity: Activity, path: String){
        val intent = Intent(activity, ActivityMultiCardCreation::class.java)
        intent.putExtra(ActivityMultiCardCreation.KEY_PATH, path)
        activity.startActivity(intent)
    }

    fun openCardList(activity: Activity, deck: Deck) {
        SmartFlashCardsApplication.setCurrentlySelectedDeck(activity, deck)
        val intent = Intent(activity, ActivityCardsList::class.java)
        // The deck type is always "ARCHIVED_DECKS" here, under the same "FRAGMENT_DECK_TYPE" key
        // that openDeckView uses, whatever deck is passed.
        intent.putExtra("FRAGMENT_DECK_TYPE", "ARCHIVED_DECKS")
        activity.startActivity(intent)
    }

    fun openHome(activity: Activity, screenFocusId: String) {
        val intent = Intent(activity, ActivityDecksHome::class.java)
        // CLEAR_TASK together with NEW_TASK clears the current task and starts home at its root,
        // so Back from home does not return to the calling screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or
                Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
        intent.putExtra(ActivityDecksHome.KEY_SCREEN_NEED_TO_FOCUS, screenFocusId)
        activity.startActivity(intent)
    }

    /**
     * Starts home exactly as openHome does, and also passes deckId under
     * KEY_DECK_ID_CLICKED_FROM_STORE.
     */
    fun openHomeWithAutoScroll(activity: Activity, screenFocusId: String, deckId: String){
        val intent = Intent(activity, ActivityDecksHome::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or
                Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
        intent.putExtra(ActivityDecksHome.KEY_SCREEN_NEED_TO_FOCUS, screenFocusId)
        intent.putExtra(ActivityDecksHome.KEY_DECK_ID_CLICKED_FROM_STORE, deckId)
        activity.startActivity(intent)
    }


    /**
     * Filled on first use by either keyboard helper from whichever activity calls first, then kept
     * in this singleton for the life of the process.
     */
    var inputMethodManager: InputMethodManager? = null

    /**
    * Method used to hide the keyboard for current activity
    * @param activity current activity
    */
    fun hideSoftKeyboard(activity: Activity) {
        // Without a focused view there is no window token to pass, so the method does nothing when
        // no view has focus.
        var view = activity.currentFocus
        if (view != null) {
            if (inputMethodManager == null) {
                inputMethodManager =
                    activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            }
            inputMethodManager?.let {
                // A flags value of 0 hides the keyboard with no extra conditions.
                it.hideSoftInputFromWindow(view.windowToken, 0)
            }
        }
    }

    /**
     * Method used to show the keyboard for current activity
     * @param activity current activity
     */
    fun showSoftKeyboard(activity: Activity) {
        var view = activity.currentFocus
        if (view != null) {
            if (inputMethodManager == null) {
                inputMethodManager =
                    activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            }
            inputMethodManager?.let {
                // This toggles rather than forces, so a call while the keyboard is already shown
                // hides it, and no view with focus means nothing happens.
                it.toggleSoftInputFromWindow(view.windowToken,
                    InputMethodManager.SHOW_IMPLICIT,0)
            }
        }
    }


    /**
     * show custom Toast message for few seconds
     */
    fun showCustomToast(activity: Activity, message: String, duration: Int) {
    // inflate the layout over view
        val inflater = activity.layoutInflater
        // A null root means the layout's root layout parameters are not applied and the view is
        // not attached anywhere.
        val layout = inflater.inflate(
            R.layout.toast_custom,
            null
        )
        val textViewMessage = layout.findViewById<TextView>(R.id.textViewMessage)
        // creates Toast object
        val toast = Toast(activity)
        // duration goes straight to Toast, so callers pass Toast.LENGTH_SHORT or
        // Toast.LENGTH_LONG.
        toast.duration = duration
        toast.view = layout
        textViewMessage.text = message
        toast.show()

    }


    /**
     * show custom Toast message for few seconds
     */
    fun showCustomToastCoins(activity: Activity, noOfCoins: String, message: String,
    durationInMillis: Long) {
        // inflate the layout over view
        val inflater = activity.layoutInflater
        val layout = inflater.inflate(
            R.layout.toast_custom_coins,activity.findViewById<ViewGroup>
        (R.id.constraintLayoutContainer))
    val textViewNoOfCoins = layout.findViewById<TextView>(R.id.textViewNoOfCoins)
    val textViewMessage = layout.findViewById<TextView>(R.id.textViewCoinsMessage)
    // creates Toast object
    val toast = Toast(activity)
    // The toast itself is short; the count-down below shows it again and again so that it stays up
    // for about durationInMillis.
    toast.duration = Toast.LENGTH_SHORT
    toast.view = layout
    textViewNoOfCoins.text = noOfCoins
    textViewMessage.text = message
    toast.show()

    // For example, durationInMillis 5000 gives a 4000 ms timer that calls show() about once a
    // second and once more at the end. A value of 1000 or less gives a timer of zero or less,
    // which finishes at once and shows the toast one more time.
    val toastCountDown = object : CountDownTimer(durationInMillis - 1000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            toast.show()
        }

        override fun onFinish() {
            toast.show()
        }
    }
    toastCountDown.start()

    }

    fun startMatchingGame(activity: Activity, coinsFromKeepPractice: Int){
        // An empty card list only shows a "No cards to play" toast and starts no game.
        val cards = CardController.getQuestionsForMatchingGame(activity)
        if (cards.isEmpty()) {
            showCustomToast(activity, "No cards to play", Toast.LENGTH_LONG)
        } else{
            activity?.let {
                val intent = Intent(it, MGMainActivity::class.java)
                // The list is passed as Serializable, so its runtime type must implement
                // Serializable.
                intent.putExtra(MGMainActivity.KEY_CARD_LIST, cards as Serializable)
                // The !! means that a missing selected deck or a null title throws
                // NullPointerException here, before the game starts.
                intent.putExtra(MGMainActivity.KEY_DECK_TITLE,
                    SmartFlashCardsApplication.getCurrentlySelectedDeck(activity)?.title!!)
                intent.putExtra(MGMainActivity.KEY_DECK_ID,
                    SmartFlashCardsApplication.getCurrentlySelectedDeck(activity)?.id)
                intent.putExtra(MGMainActivity.KEY_NO_COINS_FROM_KEEP_PRACTICE
                , coinsFromKeepPractice)
                // Started for a result under MGMainActivity.ACTIVITY_REQUEST_CODE, so the caller
                // must handle that code to read the game's outcome.
                it.startActivityForResult(intent, MGMainActivity.ACTIVITY_REQUEST_CODE)
            }
        }
    }

}
