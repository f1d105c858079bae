/*
 * Turns user actions in the flash card app into Firebase Analytics events, with one method per
 * event. Every event method builds a new Bundle and fills it with string parameters. Most of them
 * add a shared block of context: the current user from FCUserController, the environment from
 * FlashCards, the time zone and time stamps from DateTimeUtils, and the TalkBack state from
 * AccessibilityUtil. Each then adds fields about its deck, card or store item and logs the Bundle
 * under a fixed event name. The helpers at the end (getCardType, getDeckType, getDeckCategory,
 * getDeckAuthor, fromUnixTime) turn model objects into the labels these events send. No state is
 * kept between calls, and within one method a later putString on the same key replaces the earlier
 * value.
 */
package com.dratetia.smartflashcards.analytics

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log

import com.google.firebase.analytics.FirebaseAnalytics
import com.dratetia.sfcapi.FlashCards
import com.dratetia.sfcapi.cont.FCUserController
import com.dratetia.sfcapi.db.models.card.Card
import com.dratetia.sfcapi.db.models.deck.Deck
import com.dratetia.sfcapi.inapp.IABRecord
import com.dratetia.sfcapi.models.decks.FCDeck
import com.dratetia.smartflashcards.model.store.ItemBundle
import com.dratetia.smartflashcards.model.store.ItemProduct
import com.dratetia.smartflashcards.practice.PracticeCard
import com.dratetia.smartflashcards.util.bl.BLCommon
import com.dratetia.smartflashcards.util.bl.DateTimeUtils
import com.dratetia.smartflashcards.view.utils.AccessibilityUtil

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Class used to deal with Analytics events.
 */

object SFCAnalyticsManager {
    /**
     * Log tag used by the catch blocks that write a failed event build to Logcat instead of
     * letting the exception reach the caller.
     */
    const val TAG = "SFC Analytics"
    /**
     * TIME_SPENT_ZERO fills time_spent for events that measure no time.
     */
    const val TIME_SPENT_ZERO = "0"
    /**
     * Placeholder sent when a value is absent, for example a deck without a book author.
     * fromUnixTime also returns it when an exam date cannot be parsed. A few methods write the
     * same text as a literal instead of using this field.
     */
    val notSet = "not set"
    /**
     * Sent as card_id by pushCardCreateEvent when the card was created offline, in place of the
     * card's own id.
     */
    val offline = "offline"

    /**
     * time stamp format.
     */
    val timeFormat = "yyyy-MM-dd"



    /**
     * push login event.
     * @param context the context.
     * @param username username.
     * @param status status of the login.
     */
    fun pushLoginEvent(context: Context, username: String, status: String) {
        // The login event carries a smaller set of fields than the others: it has no time zone,
        // time stamp or accessibility fields. Both event_label and user_id come from the username
        // argument rather than from FCUserController, so the caller decides which id is recorded.
        val params = Bundle()
        params.putString("event_category", "App Operation")
        params.putString("event_action", "User Login")
        params.putString("event_label", username)
        params.putString("user_id", username)
        params.putString("login_status", status)
        params.putString("screen_view", "Login View")
        params.putString("env", FlashCards.getAnalyticsEnvironment())
        // getInstance returns the shared FirebaseAnalytics object for the app. logEvent queues the
        // event under this name, and the Bundle keys become its parameters.
        FirebaseAnalytics.getInstance(context).logEvent("user_login", params)
    }



    /**
     * push add exam date event.
     * @param context the context.
     * @param deck the deck.
     * @param noOfPointsForEvent the coins earned.
     * @param dateAddedPath the path from which the exam date was added.
     */
    fun addExamDate(context: Context, deck: Deck?, noOfPointsForEvent: String?, dateAddedPath: String) {
        // A null deck ends the call with nothing logged. The rest of the method is not inside a
        // try, so an exception from a helper or from the Activity cast below goes back to the
        // caller.
        deck ?: return
        val params: Bundle = Bundle()
        params.putString("event_category", "Deck Actions")
        params.putString("event_action", "Add Exam Date")
        params.putString("user_id", FCUserController.getCurrentUserId());
        // coins_earned is passed through as the caller's nullable string. No number formatting or
        // default is applied here.
        params.putString("coins_earned", noOfPointsForEvent)
        // getDeckType gives "Expert" for an expert deck and "My" otherwise. For example, a
        // user-made deck is sent as deck_type "My".
        params.putString("deck_type", getDeckType(deck))
        params.putString("deck_id", deck.id)
        params.putString("deck_title", deck.title)
        // When the deck has no book, or the book has no author, the elvis falls back to notSet, so
        // author is never null in this event.
        params.putString("author", deck.book?.bookAuthor ?: notSet)
        params.putString("category", getDeckCategory(deck))
        // exam_date reads deck.examDate as a millisecond count in the device's default time zone
        // and formats it as yyyy-MM-dd. A missing or non-numeric value becomes notSet rather than
        // failing the event.
        params.putString("exam_date", fromUnixTime(deck.examDate, timeFormat))
        params.putString("date_added_path", dateAddedPath)
        params.putString("screen_view", "Deck Create View")
        params.putString("time_spent", TIME_SPENT_ZERO)
        params.putString("user_time_zone_local_time", DateTimeUtils.getCurrentDateTimeTimeZoneForAnalytics())
        params.putString("user_time_zone_offset_num", DateTimeUtils.getTimeZoneForAnalytics())
        params.putString("product_module_id", deck.id)
        params.putString("product_module_name", deck.title)
        // Precondition: context must be an Activity. Any other Context type makes the cast throw
        // ClassCastException, and here nothing catches it.
        params.putString("accessibility_mode", AccessibilityUtil.isTalkBackEnabledYesOrNo(context as Activity?))
        // time_stamp comes from getCurrentTimeForAnalytics. This is set only once here, so no
        // earlier value is replaced.
        params.putString("time_stamp", DateTimeUtils.getCurrentTimeForAnalytics())
        params.putString("env", FlashCards.getAnalyticsEnvironment())
        FirebaseAnalytics.getInstance(context).logEvent("add_exam_date", params)
    }

    /**
     * push snake bar session progress event.
     * @param context the context
     * @param deck the deck
     * @param ansTotal the no. of answered cards.
     * @param ansCorrectly the no. of correctly answered cards.
     * @param ansIncorrectly the no. of incorrectly answered cards.
     * @param progress overall progress.
     * @param timeSpend time spent.
     */
    fun pushSessionProgress(
        context: Context,
        deck: Deck?,
        ansTotal: String,
        ansCorrectly: String,
        ansIncorrectly: String,
        progress: String,
        timeSpend: String
    ) {
        // Returns without logging for a null deck. The count and progress arguments are already
        // strings, so the caller chooses their format, for example "10", "7", "3".
        deck ?: return
        // Everything after the null check, including the Activity cast, runs inside this try. Any
        // failure drops the event and writes only a log line under TAG.
        try {
            val params = Bundle()
            params.putString("event_category", "Progress")
            params.putString("event_action", "Session Progress")
            params.putString("user_id", FCUserController.getCurrentUserId())
            params.putString("deck_id", deck.id)
            params.putString("deck_title", deck.title)
            // The caller's progress string goes out as is under progress_state. The same key is
            // filled from SFCAnalyticsEvent in pushScreenView.
            params.putString("progress_state", progress)
            params.putString("no_of_cards_answered", ansTotal)
            params.putString("cards_ans_correctly", ansCorrectly)
            params.putString("cards_ans_incorrectly", ansIncorrectly)
            params.putString("exam_date", fromUnixTime(deck.examDate, timeFormat))
            params.putString("screen_view", "Summary View")
            params.putString("env", FlashCards.getAnalyticsEnvironment())
            params.putString(
                "user_time_zone_local_time",
                DateTimeUtils.getCurrentDateTimeTimeZoneForAnalytics()
            )
            params.putString("user_time_zone_offset_num", DateTimeUtils.getTimeZoneForAnalytics())
            params.putString("product_module_id", deck.id)
            params.putString("product_module_name", deck.title)
            params.putString(
                "accessibility_mode",
                AccessibilityUtil.isTalkBackEnabledYesOrNo(context as Activity?)
            )
            params.putString(
                "author",
                deck.book?.bookAuthor ?: notSet
            )
            params.putString("time_stamp", DateTimeUtils.getCurrentTimeForAnalytics())
            params.putString("time_spent", timeSpend)
            // session_progress carries the caller's time_spent instead of TIME_SPENT_ZERO, unlike
            // most single-action events.
            FirebaseAnalytics.getInstance(context).logEvent("session_progress", params)
        } catch (e: Exception) {
            // A failure anywhere in building or logging the event ends up here. It is reported to
            // Logcat only, so the calling screen carries on.
            Log.e(TAG, e.localizedMessage)
        }
    }

    /**
     * push card seen event.
     * @param context the context
     * @param deck the deck instance
     * @param card the card instance
     * @param mode the mode in which the card is viewed
     */
    fun pushCardSeenEvent(context: Context, deck: Deck?, card: Card, mode: String) {
        // Only the deck is checked for null. card is a non-null parameter, so its id and question
        // can be read directly.
        deck ?: return
        try {
            val params = Bundle()
            // getCardType is worked out before the Bundle is filled. A card with creator fields
            // Auto, Mobile and Gdrive is labelled "Auto-create file upload"; any other card gets
            // its three creator fields joined by dashes.
            val cardType = getCardType(card)
            params.putString("event_category", "Card Actions")
            params.putString("event_action", "Card Seen")
            params.putString("user_id", FCUserController.getCurrentUserId())
            params.putString("card_id", card.id)
            // If the card has no question, the safe call yields null and card_format is stored
            // with a null value instead of being left out.
            params.putString("card_format", card.question?.actualType)
            params.putString("card_type", cardType)
            params.putString("deck_id", deck.id)
            params.putString("deck_title", deck.title)
            params.putString("exam_date", fromUnixTime(deck.examDate, timeFormat))
            // source and card_content come from the question's prompt type and prompt text. Both
            // are null when the question is missing.
            params.putString("source", card.question?.promptType)
            params.putString("card_content", card.question?.prompt)
            params.putString("mode", mode)
            params.putString("screen_view", "View Cards View")
            params.putString("category", getDeckCategory(deck))
            // expert_state is "Expert" for expert decks and "User" otherwise. Note that deck_type
            // in other events uses "My" for the same case.
            if (deck.isExpert) params.putString(
                "expert_state",
                "Expert"
            ) else params.putString("expert_state", "User")
            params.putString("env", FlashCards.getAnalyticsEnvironment())
            params.putString(
                "user_time_zone_local_time",
                DateTimeUtils.getCurrentDateTimeTimeZoneForAnalytics()
            )
            params.putString("user_time_zone_offset_num", DateTimeUtils.getTimeZoneForAnalytics())
            params.putString("product_module_id", deck.id)
            params.putString("product_module_name", deck.title)
            params.putString(
                "accessibility_mode",
                AccessibilityUtil.isTalkBackEnabledYesOrNo(context as Activity?)
            )
            params.putString(
                "author",
                deck.book?.bookAuthor ?: notSet
            )
            params.putString("time_stamp", DateTimeUtils.getCurrentTimeForAnalytics())
            params.putString("time_spent", TIME_SPENT_ZERO)
            FirebaseAnalytics.getInstance(context).logEvent("card_seen", params)
        } catch (e: Exception) {
            Log.e(TAG, e.localizedMessage)
        }
    }

    /**
     * push screen view event.
     * @param context the context.
     * @param screenName the screen name.
     * @param event SFCAnalyticsEvent object.
     */
    fun pushScreenView(context: Context, screenName: String, event: SFCAnalyticsEvent) {
       // Flag set to 1 when the event has no deck. It then drives the deliberate
       // NullPointerException in the try block below.
       var nullPointerException = 0

        val params = Bundle()
        params.putString("screen_view", screenName)
        params.putString("user_id", FCUserController.getCurrentUserId())
        params.putString("login_status",  "success")
        // progress_state, answer counts, source, keyword, mode and answered_status are copied
        // straight from the SFCAnalyticsEvent. Fields the caller did not fill reach the Bundle as
        // whatever the event object holds.
        params.putString("progress_state", event.progressState)
        params.putString("cards_ans_correctly", event.cardsCorrect)
        params.putString("cards_ans_incorrectly", event.cardsIncorrect)
        params.putString("source", event.source)
        params.putString("keyword", event.keyword)
        params.putString("mode", event.mode)
        params.putString("answered_status", event.ansStatus)
        // notif_state is derived from event.isEnabled, so every screenView event carries "Enable"
        // or "Disable", even on screens unrelated to notifications.
        if (event.isEnabled) params.putString("notif_state", "Enable") else params.putString(
            "notif_state",
            "Disable"
        )
        try {
            // expertState is null when event.deck is null, because the safe call stops there.
            val expertState: Boolean? = event.deck?.isExpert
            when {
                // With no deck, expert_state is left out of the Bundle entirely and only the flag
                // is set. With a deck, expert_state is "Expert" or "User".
                expertState == null -> nullPointerException = 1
                expertState -> params.putString("expert_state", "Expert")
                else -> params.putString("expert_state", "User")
            }
            // For a missing deck, this exception is thrown on purpose and caught just below.
            // BLCommon.handleException therefore records the case, and then the method goes on and
            // still logs the screen view.
            if (nullPointerException == 1) throw NullPointerException()

        } catch (e: Exception) {
            // The exception is handed to the app's shared exception handler instead of Log.e.
            // Execution then continues, so the event is still sent.
            BLCommon.handleException(e)
        }

        // Unlike most deck events, a missing deck does not stop this one. deck_id and deck_title
        // are stored as null values.
        params.putString("deck_id", event.deck?.id)
        params.putString("deck_title", event.deck?.title)
        // exam_date is formatted only when both the deck and its examDate exist. Otherwise the let
        // block is skipped and null is stored.
        params.putString("exam_date", event.deck?.examDate?.let {
            fromUnixTime(
                it,
                timeFormat
            )
        })
        // getCardType(null) returns "NS", so a screen view without a card still gets a card_type
        // value.
        params.putString("card_type", getCardType(event.card))
        params.putString("card_id", event.card?.id)
        // The takeIf re-checks a question the safe call already proved non-null, so card_format is
        // simply the question's actualType, or null when there is no card or question.
        params.putString("card_format", event.card?.question?.takeIf { event.card?.question!=null }?.actualType)
        params.putString("card_content", event.card?.question?.prompt)
        params.putString("env", FlashCards.getAnalyticsEnvironment())
        // This event is named in camelCase ("screenView"), unlike the snake_case names used by
        // every other method here.
        FirebaseAnalytics.getInstance(context).logEvent("screenView", params)
    }

    /**
     * push matching game summary event.
     * @param context the context
     * @param deck the deck instance
     * @param noOfCoins no of coins gained.
     */
    fun pushMatchingGameSummaryEvent(context: Context, deck: Deck?, noOfCoins: Int) {
        // Returns for a null deck. Everything else is inside a try, so a failed cast or helper
        // call is only logged.
        deck ?: return
        try {
            val params = Bundle()
            params.putString("event_category", "Matching Game")
            params.putString("event_action", "Matching Game Summary")
            params.putString("deck_title", deck.title)
            // Two author keys are sent. deck_author uses getDeckAuthor, which gives "NA" for any
            // non-expert deck. author, set further down, uses the book author or notSet whatever
            // the deck type.
            params.putString("deck_author", getDeckAuthor(deck))
            params.putString("category", getDeckCategory(deck))
            params.putString("deck_id", deck.id)
            // deck_type is written inline here as "Expert" or "User". getDeckType would give "My"
            // for a non-expert deck, so the two matching game events differ from other deck events
            // on this key.
            if (deck.isExpert) params.putString("deck_type", "Expert") else params.putString(
                "deck_type",
                "User"
            )
            params.putString("exam_date", fromUnixTime(deck.examDate, timeFormat))
            params.putString("user_id", FCUserController.getCurrentUserId())
            params.putString("screen_view", "Matching Game Summary View")
            // The integer coin count is sent as its decimal string. For example, 15 becomes "15".
            params.putString("coins_earned", noOfCoins.toString())
            params.putString("env", FlashCards.getAnalyticsEnvironment())
            params.putString(
                "user_time_zone_local_time",
                DateTimeUtils.getCurrentDateTimeTimeZoneForAnalytics()
            )
            params.putString("user_time_zone_offset_num", DateTimeUtils.getTimeZoneForAnalytics())
            params.putString("product_module_id", deck.id)
            params.putString("product_module_name", deck.title)
            params.putString(
                "accessibility_mode",
                AccessibilityUtil.isTalkBackEnabledYesOrNo(context as Activity?)
            )
            params.putString(
                "author",
                deck.book?.bookAuthor ?: notSet
            )
            params.putString("time_stamp", DateTimeUtils.getCurrentTimeForAnalytics())
            params.putString("time_spent", TIME_SPENT_ZERO)
            // mg_summary differs from mg_click by its screen view and the coins_earned field.
            FirebaseAnalytics.getInstance(context).logEvent("mg_summary", params)
        } catch (e: Exception) {
            Log.e(TAG, e.localizedMessage)
        }
    }

    /**
     * push matching game click event.
     * @param context the context
     * @param deck the deck instance
     */
    fun pushMatchingGameClickEvent(context: Context, deck: Deck?) {
        // Builds the same deck field set as pushMatchingGameSummaryEvent, minus coins_earned, and
        // logs it as mg_click. It also returns silently for a null deck.
        deck ?: return
        try {
            val params = Bundle()
            params.putString("event_category", "Matching Game")
            params.putString("event_action", "Matching Game Click")
            params.putString("deck_title", deck.title)
            params.putString("deck_author", getDeckAuthor(deck))
            params.putString("category", getDeckCategory(deck))
            params.putString("deck_id", deck.id)
            if (deck.isExpert) params.putString("deck_type", "Expert") else params.putString(
                "deck_type",
                "User"
            )
            params.putString("exam_date", fromUnixTime(deck.examDate, timeFormat))
            params.putString("user_id", FCUserController.getCurrentUserId())
            params.putString("screen_view", "Matching Game View")
            params.putString("env", FlashCards.getAnalyticsEnvironment())
            params.putString(
                "user_time_zone_local_time",
                DateTimeUtils.getCurrentDateTimeTimeZoneForAnalytics()
            )
            params.putString("user_time_zone_offset_num", DateTimeUtils.getTimeZoneForAnalytics())
            params.putString("product_module_id", deck.id)
            params.putString("product_module_name", deck.title)
            params.putString(
                "accessibility_mode",
                AccessibilityUtil.isTalkBackEnabledYesOrNo(context as Activity?)
            )
            params.putString(
                "author",
                deck.book?.bookAuthor ?: notSet
            )
            params.putString("time_stamp", DateTimeUtils.getCurrentTimeForAnalytics())
            params.putString("time_spent", TIME_SPENT_ZERO)
            // The event name mg_click separates a start of the matching game from its summary.
            FirebaseAnalytics.getInstance(context).logEvent("mg_click", params)
        } catch (e: Exception) {
            Log.e(TAG, e.localizedMessage)
        }
    }

    /**
     * push open coins tracker click event.
     * @param context to be used by analytics to set the context.
     * @param todayCoins coins earned today.
     * @param totalCoins total coins earned.
     * @param timeSpent time spent.
     */
    fun pushOpenCoinsTracker(context: Context, todayCoins: Int, totalCoins: Int, timeSpent: String) {
        // Not tied to a deck, so there is no null check. Deck-related keys are filled with "not
        // applicable" further down.
        try {
            val params = Bundle()
            params.putString("event_category", "Coins Tracker")
            params.putString("event_action", "Open tracker")
            params.putString("user_id", FCUserController.getCurrentUserId())
            params.putString("screen_view", "Coins Tracker")
            // Bundle keeps one value per key. This UTC time_stamp is replaced at the end of the
            // method, so the event sends the analytics local time.
            params.putString(
                "time_stamp",
                DateTimeUtils.getCurrentUTCDateTimeAsString()
            )
            params.putString("env", FlashCards.getAnalyticsEnvironment())
            // time_spent is the caller's string, not TIME_SPENT_ZERO, because opening the tracker
            // is timed by the caller.
            params.putString("time_spent", timeSpent)
            // Today's and total coin counts go out as decimal strings. For example, 5 and 120
            // become "5" and "120".
            params.putString("coins_earned_today", todayCoins.toString())
            params.putString("total_coins_earned", totalCoins.toString())
            params.putString(
                "user_time_zone_local_time",
                DateTimeUtils.getCurrentDateTimeTimeZoneForAnalytics()
            )
            params.putString("user_time_zone_offset_num", DateTimeUtils.getTimeZoneForAnalytics())
            // The product and author keys use the literal "not applicable" instead of notSet, so
            // reports for these fields show a different placeholder from the deck-less store
            // events.
            params.putString("product_module_id", "not applicable")
            params.putString("product_module_name", "not applicable")
            params.putString(
                "accessibility_mode",
                AccessibilityUtil.isTalkBackEnabledYesOrNo(context as Activity?)
            )
            params.putString("author", "not applicable")
            params.putString("time_stamp", DateTimeUtils.getCurrentTimeForAnalytics())
            FirebaseAnalytics.getInstance(context).logEvent("coins_tracker_open", params)
        } catch (e: Exception) {
            Log.e(TAG, e.localizedMessage)
        }
    }

    /**
     * push view redeem options in coins tracker click event.
     * @param context to be used by analytics to set the context.
     * @param todayCoins coins earned today.
     * @param totalCoins total coins earned.
     */
    fun pushViewRedeemCoinsTracker(context: Context, todayCoins: Int, totalCoins: Int) {
        // Deck-independent like pushOpenCoinsTracker, but with a different screen view and action,
        // and with a zero time_spent.
        try {
            val params = Bundle()
            params.putString("event_category", "Coins Tracker")
            params.putString("event_action", "View Redeem Options")
            params.putString("user_id", FCUserController.getCurrentUserId())
            params.putString("screen_view", "Skin Redeem View")
            // The Bundle holds one value per key, so this UTC time_stamp is replaced by the
            // getCurrentTimeForAnalytics value written just before logging. The later value is the
            // one sent.
            params.putString("time_stamp", DateTimeUtils.getCurrentUTCDateTimeAsString())
            params.putString("env", FlashCards.getAnalyticsEnvironment())
            params.putString("coins_earned_today", todayCoins.toString())
            params.putString("total_coins_earned", totalCoins.toString())
            params.putString(
                "user_time_zone_local_time",
                DateTimeUtils.getCurrentDateTimeTimeZoneForAnalytics()
            )
            params.putString("user_time_zone_offset_num", DateTimeUtils.getTimeZoneForAnalytics())
            params.putString("product_module_id", "not applicable")
            params.putString("product_module_name", "not applicable")
            params.putString(
                "accessibility_mode",
                AccessibilityUtil.isTalkBackEnabledYesOrNo(context as Activity?)
            )
            params.putString("author", "not applicable")
            params.putString("time_stamp", DateTimeUtils.getCurrentTimeForAnalytics())
            // Viewing redeem options is sent with TIME_SPENT_ZERO, while opening the tracker
            // carries a measured time.
            params.putString("time_spent", TIME_SPENT_ZERO)
            FirebaseAnalytics.getInstance(context).logEvent("coins_tracker_view_redeem", params)
        } catch (e: Exception) {
            Log.e(TAG, e.localizedMessage)
        }
    }

    /**
     * push apply skin in coins tracker click event.
     * @param context to be used by analytics to set the context.
     * @param deck deck
     * @param timeSpend time spend
     * @param coinCost cost of coins
     */
    fun pushApplySkinClickEvent(context: Context, deck: Deck?, timeSpend: String, coinCost: String) {
        // Returns for a null deck. Deck fields use the shared helpers: deck_author from
        // getDeckAuthor, category from getDeckCategory, deck_type from getDeckType.
        deck ?: return
        try {
            val params = Bundle()
            params.putString("event_category", "Coins Tracker")
            params.putString("event_action", "Apply Skin")
            params.putString("user_id", FCUserController.getCurrentUserId())
            params.putString("deck_id", deck.id)
            params.putString("deck_title", deck.title)
            params.putString("deck_author", getDeckAuthor(deck))
            params.putString("category", getDeckCategory(deck))
            params.putString("deck_type", getDeckType(deck))
            params.putString("screen_view", "Skin Applied View")
            // Bundle keeps one value per key. This UTC time_stamp is replaced by
            // getCurrentTimeForAnalytics() further down; the event carries the later value.
            params.putString("time_stamp", DateTimeUtils.getCurrentUTCDateTimeAsString())
            params.putString("time_spent", timeSpend)
            params.putString("env", FlashCards.getAnalyticsEnvironment())
            params.putString("coin_cost", coinCost)
            // A deck without a preference throws here. The catch below turns that into a log line,
            // so no coins_tracker_apply_skin event is sent for such a deck.
            if (deck.preference == null) throw NullPointerException("deck preference is null")
            // The earlier check makes the !! safe at this point, and skin_name is the skin
            // recorded in the deck's preference.
            params.putString("skin_name", deck.preference!!.skin)
            params.putString(
                "user_time_zone_local_time",
                DateTimeUtils.getCurrentDateTimeTimeZoneForAnalytics()
            )
            params.putString("user_time_zone_offset_num", DateTimeUtils.getTimeZoneForAnalytics())
            params.putString("product_module_id", deck.id)
            params.putString("product_module_name", deck.title)
            params.putString(
                "accessibility_mode",
                AccessibilityUtil.isTalkBackEnabledYesOrNo(context as Activity?)
            )
            params.putString(
                "author",
                deck.book?.bookAuthor ?: notSet
            )
            params.putString("time_stamp", DateTimeUtils.getCurrentTimeForAnalytics())
            FirebaseAnalytics.getInstance(context).logEvent("coins_tracker_apply_skin", params)
        } catch (e: Exception) {
            Log.e(TAG, e.localizedMessage)
        }
    }

    /**
     *
     * push practice end click event.
     *
     * @param context the context
     * @param deck the deck instance
     * @param noOfCoins no. of coins received
     */
    fun pushPracticeEnd(context: Context, deck: Deck?, noOfCoins: Int) {
        // Returns for a null deck. No try is used, so a failed Activity cast propagates to the
        // caller.
        deck ?: return
        val params = Bundle()
        params.putString("event_category", "Practice Now")
        params.putString("event_action", "Practice End")
        params.putString("user_id", FCUserController.getCurrentUserId())
        params.putString("deck_id", deck.id)
        params.putString("deck_title", deck.title)
        params.putString("deck_author", getDeckAuthor(deck))
        // This event uses the key deck_category for the category, while most other events use
        // category.
        params.putString("deck_category", getDeckCategory(deck))
        params.putString("deck_type", getDeckType(deck))
        params.putString("exam_date", fromUnixTime(deck.examDate, timeFormat))
        // Replaced by the getCurrentTimeForAnalytics value written near the end, because a Bundle
        // keeps only the last value per key.
        params.putString("time_stamp", DateTimeUtils.getCurrentUTCDateTimeAsString())
        params.putString("screen_view", "Practice View")
        // coins_earned is the integer coin count as a string. For example, 0 becomes "0".
        params.putString("coins_earned", noOfCoins.toString())
        params.putString("env", FlashCards.getAnalyticsEnvironment())
        params.putString(
            "user_time_zone_local_time",
            DateTimeUtils.getCurrentDateTimeTimeZoneForAnalytics()
        )
        params.putString("user_time_zone_offset_num", DateTimeUtils.getTimeZoneForAnalytics())
        params.putString("product_module_id", deck.id)
        params.putString("product_module_name", deck.title)
        params.putString(
            "accessibility_mode",
            AccessibilityUtil.isTalkBackEnabledYesOrNo(context as Activity?)
        )
        params.putString(
            "author",
            deck.book?.bookAuthor ?: notSet
        )
        params.putString("time_stamp", DateTimeUtils.getCurrentTimeForAnalytics())
        // The end of practice is sent with TIME_SPENT_ZERO. The measured session time is sent by
        // pushPracticeSummary instead.
        params.putString("time_spent", TIME_SPENT_ZERO)
        FirebaseAnalytics.getInstance(context).logEvent("practice_end", params)
    }

    /**
     *
     * push practice_summary click event.
     * @param context the context
     * @param deck the deck instance
     * @param ansTotal ans total
     * @param ansCorrectly ans correct
     * @param ansIncorrectly ans incorrect
     * @param progress progress
     * @param timeSpend time spend
     * @param noOfCoins total coins earned
     */
    fun pushPracticeSummary(
        context: Context,
        deck: Deck?,
        ansTotal: String,
        ansCorrectly: String,
        ansIncorrectly: String,
        progress: String,
        timeSpend: String,
        noOfCoins: Int
    ) {
        // Returns for a null deck. The whole build is in a try, so a failure is logged and no
        // practice_summary event is sent.
        deck ?: return
        try {
            val params = Bundle()
            params.putString("event_category", "Practice Now")
            params.putString("event_action", "Summary Screen")
            params.putString("user_id", FCUserController.getCurrentUserId())
            params.putString("deck_id", deck.id)
            params.putString("deck_title", deck.title)
            params.putString("deck_author", getDeckAuthor(deck))
            params.putString("category", getDeckCategory(deck))
            params.putString("deck_type", getDeckType(deck))
            // Replaced by the getCurrentTimeForAnalytics value written just before logging. The
            // Bundle keeps only the last time_stamp.
            params.putString("time_stamp", DateTimeUtils.getCurrentUTCDateTimeAsString())
            params.putString("progress_state", progress)
            params.putString("no_of_cards_answered", ansTotal)
            params.putString("cards_ans_correctly", ansCorrectly)
            params.putString("cards_ans_incorrectly", ansIncorrectly)
            // Coins go under total_coins_earned here, not coins_earned as in pushPracticeEnd.
            // Reports must read both keys to combine the two events.
            params.putString("total_coins_earned", noOfCoins.toString())

            params.putString("exam_date", fromUnixTime(deck.examDate, timeFormat))
            params.putString("time_spent", timeSpend)
            params.putString("screen_view", "Summary View")
            params.putString("env", FlashCards.getAnalyticsEnvironment())
            params.putString(
                "user_time_zone_local_time",
                DateTimeUtils.getCurrentDateTimeTimeZoneForAnalytics()
            )
            params.putString("user_time_zone_offset_num", DateTimeUtils.getTimeZoneForAnalytics())
            params.putString("product_module_id", deck.id)
            params.putString("product_module_name", deck.title)
            params.putString(
                "accessibility_mode",
                AccessibilityUtil.isTalkBackEnabledYesOrNo(context as Activity?)
            )
            params.putString(
                "author",
                deck.book?.bookAuthor ?: notSet
            )
            params.putString("time_stamp", DateTimeUtils.getCurrentTimeForAnalytics())
            FirebaseAnalytics.getInstance(context).logEvent("practice_summary", params)
        } catch (e: Exception) {
            Log.e(TAG, e.localizedMessage)
        }
    }


    /**
     * push set exam date and time click event.
     * @param context the context
     * @param deck the deck instance
     * @param noOfPointsForEvent the coins earned
     */
    fun pushSetExamDateAndTime(context: Context, deck: Deck?, noOfPointsForEvent: String?) {
        // Returns for a null deck. deck_id and product_module_id are sent as notSet, while
        // deck_title and product_module_name carry the real title.
        deck ?: return
        val params = Bundle()
        params.putString("event_category", "Deck Actions")
        params.putString("event_action", "Set Exam Date and Time")
        params.putString("user_id", FCUserController.getCurrentUserId())
        params.putString("deck_id", notSet)
        params.putString("deck_title", deck.title)
        params.putString("exam_date", fromUnixTime(deck.examDate, timeFormat))
        params.putString("screen_view", "Deck Create View")
        params.putString("env", FlashCards.getAnalyticsEnvironment())
        params.putString("category", getDeckCategory(deck))
        // coins_earned is the caller's nullable string, passed through unchanged as in
        // addExamDate.
        params.putString("coins_earned", noOfPointsForEvent)
        params.putString(
            "user_time_zone_local_time",
            DateTimeUtils.getCurrentDateTimeTimeZoneForAnalytics()
        )
        params.putString("user_time_zone_offset_num", DateTimeUtils.getTimeZoneForAnalytics())
        params.putString("product_module_id", notSet)
        params.putString("product_module_name", deck.title)
        params.putString(
            "accessibility_mode",
            AccessibilityUtil.isTalkBackEnabledYesOrNo(context as Activity?)
        )
        params.putString(
            "author",
            deck.book?.bookAuthor ?: notSet
        )
        params.putString("time_stamp", DateTimeUtils.getCurrentTimeForAnalytics())
        params.putString("time_spent", TIME_SPENT_ZERO)
        FirebaseAnalytics.getInstance(context).logEvent("set_exam_date_and_time", params)
    }


    /**
     * push practice now click event.
     * @param context the context
     * @param deck the deck instance
     */
    fun pushPracticeNowClick(context: Context, deck: Deck?) {
        // Returns for a null deck. The event carries deck identity and context fields but no exam
        // date, and time_spent is zero.
        deck ?: return
        val params = Bundle()
        params.putString("event_category", "Practice Now")
        params.putString("event_action", "Practice Now Click")
        params.putString("user_id", FCUserController.getCurrentUserId())
        params.putString("deck_id", deck.id)
        params.putString("deck_title", deck.title)
        params.putString("screen_view", "Deck Dashboard View")
        params.putString("env", FlashCards.getAnalyticsEnvironment())
        params.putString("category", getDeckCategory(deck))
        params.putString(
            "user_time_zone_local_time",
            DateTimeUtils.getCurrentDateTimeTimeZoneForAnalytics()
        )
        params.putString("user_time_zone_offset_num", DateTimeUtils.getTimeZoneForAnalytics())
        params.putString("product_module_id", deck.id)
        params.putString("product_module_name", deck.title)
        params.putString(
            "accessibility_mode", AccessibilityUtil.isTalkBackEnabledYesOrNo(context as Activity?)
        )
        params.putString(
            "author",
            deck.book?.bookAuthor ?: notSet
        )
        params.putString("time_stamp", DateTimeUtils.getCurrentTimeForAnalytics())
        params.putString("time_spent", TIME_SPENT_ZERO)
        FirebaseAnalytics.getInstance(context).logEvent("practice_now_click", params)
    }

    /**
     * push card edit save event.
     * @param context the context.
     * @param card the card instance
     * @param deck the deck instance
     * @param timeSpent the time spent
     */
    fun pushCardEditSaveEvent(context: Context, card: Card?, deck: Deck?, timeSpent: String) {
        // Both card and deck must be non-null. Either one missing returns at once with nothing
        // logged.
        card ?: return
        deck ?: return
        try {
            // The card type is worked out before the Bundle is built. Inside the try, any failure
            // from here on is caught and logged.
            val cardType = getCardType(card)
            val params = Bundle()
            params.putString("event_category", "Card Actions")
            params.putString("event_action", "Card Edit Save")
            params.putString("user_id", FCUserController.getCurrentUserId())
            params.putString("card_id", card.id)
            // card is already known non-null here, so the safe calls and takeIf only guard a
            // missing question. card_format is then null.
            params.putString(
                "card_format",
                card?.question?.takeIf { card?.question!=null }?.actualType
            )
            params.putString("card_type", cardType)
            params.putString("deck_id", deck.id)
            params.putString("deck_title", deck.title)
            // time_spent is the caller's measured editing time.
            params.putString("time_spent", timeSpent)
            params.putString("screen_view", "Edit Manual Cards View")
            params.putString("env", FlashCards.getAnalyticsEnvironment())
            params.putString(
                "user_time_zone_local_time",
                DateTimeUtils.getCurrentDateTimeTimeZoneForAnalytics()
            )
            params.putString("user_time_zone_offset_num", DateTimeUtils.getTimeZoneForAnalytics())
            params.putString("product_module_id", deck.id)
            params.putString("product_module_name", deck.title)
            params.putString(
                "accessibility_mode",
                AccessibilityUtil.isTalkBackEnabledYesOrNo(context as Activity?)
            )
            params.putString(
                "author",
                deck.book?.bookAuthor ?: notSet
            )
            params.putString("time_stamp", DateTimeUtils.getCurrentTimeForAnalytics())
            FirebaseAnalytics.getInstance(context).logEvent("card_edit_save", params)
        } catch (e: Exception) {
            Log.e(TAG, e.localizedMessage)
        }
    }

    /**
     * push card delete save event.
     * @param context the context.
     * @param card the card instance
     * @param deck the deck instance
     */
    fun pushCardDeleteSaveEvent(context: Context, card: Card?, deck: Deck?) {
        // Returns if card or deck is null. This event sends no time zone, accessibility or time
        // fields, so context is not cast to Activity and is used only to reach FirebaseAnalytics.
        card ?: return
        deck ?: return
        try {
            val cardType = getCardType(card)
            val params = Bundle()
            params.putString("event_category", "Card Actions")
            params.putString("event_action", "Card Archive")
            params.putString("user_id", FCUserController.getCurrentUserId())
            params.putString("card_id", card.id)
            params.putString(
                "card_format",
                card?.question?.takeIf { card?.question!=null }?.actualType
            )
            params.putString("card_type", cardType)
            params.putString("deck_id", deck.id)
            params.putString("deck_title", deck.title)
            params.putString("screen_view", "Cards list View")
            params.putString("category", getDeckCategory(deck))
            params.putString("env", FlashCards.getAnalyticsEnvironment())
            // Sent with event_action "Card Archive" under the name card_delete_save.
            // pushCardArchiveEvent logs its own card_archive event separately.
            FirebaseAnalytics.getInstance(context).logEvent("card_delete_save", params)
        } catch (e: Exception) {
            Log.e(TAG, e.localizedMessage)
        }
    }

    /**
     * push view archive deck preview click event.
     * @param context the context
     * @param deck the deck
     */
    fun pushArchiveCardPreviewEvent(context: Context, deck: Deck?) {
        // Returns for a null deck. There is no deck_id key, but product_module_id carries deck.id.
        // The event has no time_stamp or time_spent.
        deck ?: return
        val params = Bundle()
        params.putString("event_category", "Card Actions")
        params.putString("event_action", "Archive Card Preview")
        params.putString("user_id", FCUserController.getCurrentUserId())
        params.putString("deck_title", deck.title)
        params.putString("deck_type", getDeckType(deck))
        params.putString(
            "author",
            deck.book?.bookAuthor ?: notSet
        )
        params.putString("category", getDeckCategory(deck))
        params.putString(
            "user_time_zone_local_time",
            DateTimeUtils.getCurrentDateTimeTimeZoneForAnalytics()
        )
        params.putString("user_time_zone_offset_num", DateTimeUtils.getTimeZoneForAnalytics())
        params.putString("product_module_id", deck.id)
        params.putString("product_module_name", deck.title)
        params.putString("screen_view", "Archive Card Preview Screen")
        params.putString("env", FlashCards.getAnalyticsEnvironment())
        params.putString(
            "accessibility_mode", AccessibilityUtil.isTalkBackEnabledYesOrNo(context as Activity?)
        )
        // No try is used, so a non-Activity context at the cast above stops the call with
        // ClassCastException before this line.
        FirebaseAnalytics.getInstance(context).logEvent("archive_card_preview", params)
    }

    /**
     * push card complete event.
     * @param context the context
     * @param deck the deck instance
     * @param practiceCard the practice card instance.
     * @param timeSpend the time spend
     */
    fun pushCardCompleteEvent(
        context: Context,
        deck: Deck?,
        practiceCard: PracticeCard,
        timeSpend: String
    ) {
        // Returns for a null deck. The card comes from the PracticeCard wrapper, which is checked
        // on the next line.
        deck ?: return
        val params = Bundle()
        // Precondition: practiceCard.card must be set. If it is null, a NullPointerException is
        // thrown before anything is logged. Nothing here catches it, so the caller sees it.
        val cardType = practiceCard.card?.let { getCardType(it) } ?: throw NullPointerException()
        params.putString("event_category", "Card Actions")
        params.putString("event_action", "Card Complete")
        params.putString("user_id", FCUserController.getCurrentUserId())
        // Because the line above already rejected a null card, the takeIf checks always pass.
        // These values come from the card and its question, and are null only when the question is
        // missing.
        params.putString("card_id", practiceCard.card?.takeIf { practiceCard.card!=null }?.id)
        params.putString(
            "card_format",
            practiceCard.card?.takeIf { practiceCard.card!=null }?.question?.takeIf { practiceCard.card?.question!=null }?.actualType
        )
        params.putString("card_type", cardType)
        params.putString("deck_id", deck.id)
        params.putString("deck_title", deck.title)
        params.putString("exam_date", fromUnixTime(deck.examDate, timeFormat))
        params.putString(
            "source",
            practiceCard.card?.takeIf { practiceCard.card!=null }?.question?.takeIf { practiceCard.card?.question!=null }?.promptType
        )
        params.putString(
            "card_content",
            practiceCard.card?.takeIf { practiceCard.card!=null }?.question?.takeIf { practiceCard.card?.question!=null }?.prompt
        )
        // answered_status is the PracticeCard's own status value, whatever form the practice flow
        // stores it in.
        params.putString("answered_status", practiceCard.status)
        params.putString("time_spent", timeSpend)
        params.putString("screen_view", "Practice View")
        params.putString("category", getDeckCategory(deck))
        if (deck.isExpert) params.putString(
            "expert_state",
            "Expert"
        ) else params.putString("expert_state", "User")
        params.putString("env", FlashCards.getAnalyticsEnvironment())
        params.putString(
            "user_time_zone_local_time",
            DateTimeUtils.getCurrentDateTimeTimeZoneForAnalytics()
        )
        params.putString("user_time_zone_offset_num", DateTimeUtils.getTimeZoneForAnalytics())
        params.putString("product_module_id", deck.id)
        params.putString("product_module_name", deck.title)
        params.putString(
            "accessibility_mode",
            AccessibilityUtil.isTalkBackEnabledYesOrNo(context as Activity?)
        )
        params.putString(
            "author",
            deck.book?.bookAuthor ?: notSet
        )
        params.putString("time_stamp", DateTimeUtils.getCurrentTimeForAnalytics())
        // card_complete carries the caller's time_spent for this card rather than a zero.
        FirebaseAnalytics.getInstance(context).logEvent("card_complete", params)
    }


    /**
     * push time spend with summary event.
     * @param context the context
     * @param deck the deck instance.
     * @param ansTotal the no answered cards.
     * @param ansCorrectly the no. of answered correct cards.
     * @param ansIncorrectly the no. of answered incorrect cards.
     * @param progress the overall progress
     * @param timeSpend the time spend.
     */
    fun pushTimeInSummary(
        context: Context,
        deck: Deck?,
        ansTotal: String,
        ansCorrectly: String,
        ansIncorrectly: String,
        progress: String,
        timeSpend: String
    ) {
        // Returns for a null deck. The fields mirror pushSessionProgress plus category, but
        // without a try, so failures reach the caller.
        deck ?: return
        val params = Bundle()
        params.putString("event_category", "Practice Now")
        params.putString("event_action", "Time Spent with Summary")
        params.putString("user_id", FCUserController.getCurrentUserId())
        params.putString("deck_id", deck.id)
        params.putString("deck_title", deck.title)
        params.putString("progress_state", progress)
        params.putString("no_of_cards_answered", ansTotal)
        params.putString("cards_ans_correctly", ansCorrectly)
        params.putString("cards_ans_incorrectly", ansIncorrectly)
        params.putString("exam_date", fromUnixTime(deck.examDate, timeFormat))
        params.putString("screen_view", "Summary View")
        params.putString("env", FlashCards.getAnalyticsEnvironment())
        params.putString("category", getDeckCategory(deck))
        params.putString(
            "user_time_zone_local_time",
            DateTimeUtils.getCurrentDateTimeTimeZoneForAnalytics()
        )
        params.putString("user_time_zone_offset_num", DateTimeUtils.getTimeZoneForAnalytics())
        params.putString("product_module_id", deck.id)
        params.putString("product_module_name", deck.title)
        // Unlike the nullable casts elsewhere, this one is to a non-null Activity. Since context
        // is a non-null Context, the effect is the same: any non-Activity context throws
        // ClassCastException.
        params.putString(
            "accessibility_mode", AccessibilityUtil.isTalkBackEnabledYesOrNo(context as Activity)
        )
        params.putString(
            "author",
            deck.book?.bookAuthor ?: notSet
        )
        params.putString("time_stamp", DateTimeUtils.getCurrentTimeForAnalytics())
        params.putString("time_spent", timeSpend)
        // time_in_summary carries the caller's time_spent, the time spent on the summary.
        FirebaseAnalytics.getInstance(context).logEvent("time_in_summary", params)
    }

    /**
     * push notify me button click event.
     * @param context the context.
     * @param deck the deck
     * @param isEnabled the notify me value saved
     */
    fun pushNotifyMeToggle(context: Context, deck: Deck?, isEnabled: Boolean) {
        // No null check on deck. A null deck still produces a notify_me_toggle event, with null
        // deck_id and product fields, author notSet and category "NA".
        val params = Bundle()
        params.putString("event_category", "Deck Actions")
        params.putString("event_action", "Notify Me Toggle")
        params.putString("user_id", FCUserController.getCurrentUserId())
        // The safe call stores a null value rather than skipping the key when deck is null.
        params.putString("deck_id", deck?.id)
        if (isEnabled) params.putString("notif_state", "Enable") else params.putString(
            "notif_state",
            "Disable"
        )
        params.putString("env", FlashCards.getAnalyticsEnvironment())
        // getDeckCategory returns "NA" for a null deck and for any non-expert deck. Only expert
        // decks send their subject id.
        params.putString("category", getDeckCategory(deck))
        params.putString(
            "user_time_zone_local_time",
            DateTimeUtils.getCurrentDateTimeTimeZoneForAnalytics()
        )
        params.putString("user_time_zone_offset_num", DateTimeUtils.getTimeZoneForAnalytics())
        params.putString("product_module_id", deck?.id)
        params.putString("product_module_name", deck?.title)
        params.putString(
            "accessibility_mode", AccessibilityUtil.isTalkBackEnabledYesOrNo(context as Activity?)
        )
        params.putString(
            "author",
            deck?.book?.bookAuthor ?: notSet
        )
        params.putString("time_stamp", DateTimeUtils.getCurrentTimeForAnalytics())
        params.putString("time_spent", TIME_SPENT_ZERO)
        FirebaseAnalytics.getInstance(context).logEvent("notify_me_toggle", params)
    }

    /**
     * push select category click event.
     * @param context the context
     * @param category the category
     */
    fun pushSelectCategoryEvent(context: Context, category: String) {
        // A store event with no deck. category is the caller's string, not derived through
        // getDeckCategory.
        val params = Bundle()
        params.putString("event_category", "Deck Store")
        params.putString("event_action", "Select Category")
        params.putString("user_id", FCUserController.getCurrentUserId())
        params.putString("category", category)
        params.putString("env", FlashCards.getAnalyticsEnvironment())
        params.putString(
            "user_time_zone_local_time",
            DateTimeUtils.getCurrentDateTimeTimeZoneForAnalytics()
        )
        params.putString("user_time_zone_offset_num", DateTimeUtils.getTimeZoneForAnalytics())
        // These placeholders are written as the literal "not set", the same text held by notSet.
        params.putString("product_module_id", "not set")
        params.putString("product_module_name", "not set")
        params.putString(
            "accessibility_mode", AccessibilityUtil.isTalkBackEnabledYesOrNo(context as Activity)
        )
        params.putString("author", "not set")
        params.putString("time_stamp", DateTimeUtils.getCurrentTimeForAnalytics())
        params.putString("time_spent", TIME_SPENT_ZERO)
        FirebaseAnalytics.getInstance(context).logEvent("select_category", params)
    }

    /**
     * push search category click event.
     * @param context the context
     * @param keyword the search keyword
     */
    fun pushSearchCategoryEvent(context: Context, keyword: String) {
        // The search keyword is sent as typed by the caller. No deck is involved.
        val params = Bundle()
        params.putString("event_category", "Deck Store")
        params.putString("event_action", "Search Category Decks")
        params.putString("user_id", FCUserController.getCurrentUserId())
        params.putString("keyword", keyword)
        params.putString("env", FlashCards.getAnalyticsEnvironment())
        // Passing null makes getDeckCategory return "NA", so this event's category is always "NA".
        params.putString("category", getDeckCategory(null))
        params.putString(
            "user_time_zone_local_time",
            DateTimeUtils.getCurrentDateTimeTimeZoneForAnalytics()
        )
        params.putString("user_time_zone_offset_num", DateTimeUtils.getTimeZoneForAnalytics())
        params.putString("product_module_id", notSet)
        params.putString("product_module_name", notSet)
        params.putString(
            "accessibility_mode", AccessibilityUtil.isTalkBackEnabledYesOrNo(context as Activity?)
        )
        params.putString("author", notSet)
        params.putString("time_stamp", DateTimeUtils.getCurrentTimeForAnalytics())
        params.putString("time_spent", TIME_SPENT_ZERO)
        FirebaseAnalytics.getInstance(context).logEvent("search_category", params)
    }

    /**
     * push purchase expert deck click event.
     * @param context the context
     * @param itemProduct the item product deck
     */
    fun pushPurchaseExpertDeck(context: Context, itemProduct: ItemProduct) {
        // Built from the store's ItemProduct rather than a Deck. Title, localized price and
        // category come from it directly.
        val params = Bundle()
        params.putString("event_category", "Deck Store")
        params.putString("event_action", "Purchase Expert Deck")
        params.putString("user_id", FCUserController.getCurrentUserId())
        params.putString("deck_title", itemProduct.title)
        // price is the item's localized price string, so its format follows the store listing.
        params.putString("price", itemProduct.localizePrice)
        params.putString("env", FlashCards.getAnalyticsEnvironment())
        params.putString("category", itemProduct.category)
        params.putString(
            "user_time_zone_local_time",
            DateTimeUtils.getCurrentDateTimeTimeZoneForAnalytics()
        )
        params.putString("user_time_zone_offset_num", DateTimeUtils.getTimeZoneForAnalytics())
        params.putString("product_module_id", itemProduct.id)
        params.putString("product_module_name", itemProduct.title)
        params.putString(
            "accessibility_mode", AccessibilityUtil.isTalkBackEnabledYesOrNo(context as Activity)
        )
        // author falls back to notSet when the product has no book author. This matches the elvis
        // form used for deck events.
        if (itemProduct.bookAuthor == null) {
            params.putString("author", notSet)
        } else {
            params.putString("author", itemProduct.bookAuthor)
        }
        params.putString("time_stamp", DateTimeUtils.getCurrentTimeForAnalytics())
        params.putString("time_spent", TIME_SPENT_ZERO)
        FirebaseAnalytics.getInstance(context).logEvent("purchase_expert_deck", params)
    }

    /**
     * push expert deck purchase gamification
     * @param context the context
     * @param record the purchase record
     * @param coinsEarned the no. of coins earned
     */
    fun pushExpertDeckPurchaseGamification(
        context: Context,
        record: IABRecord,
        coinsEarned: Int
    ) {
        // Records a completed expert deck purchase from an IABRecord. deck_id takes
        // record.parentID, while product_module_id takes record.id, so the two keys can hold
        // different ids.
        val params = Bundle()
        params.putString("event_category", "Deck Store")
        params.putString("event_action", "Expert Deck Purchase")
        params.putString("user_id", FCUserController.getCurrentUserId())
        params.putString("deck_id", record.parentID)
        // deck_author is the raw record.author and can be null. The author key further down falls
        // back to notSet.
        params.putString("deck_author", record.author)
        params.putString("deck_title", record.title)
        params.putString("category", record.subject)
        params.putString("coins_earned", coinsEarned.toString())
        params.putString("env", FlashCards.getAnalyticsEnvironment())
        // Replaced by the getCurrentTimeForAnalytics value written just before logging, so the UTC
        // string is not what the event carries.
        params.putString("time_stamp", DateTimeUtils.getCurrentUTCDateTimeAsString())
        params.putString("screen_view", "Purchase Deck View")
        params.putString(
            "user_time_zone_local_time",
            DateTimeUtils.getCurrentDateTimeTimeZoneForAnalytics()
        )
        params.putString("user_time_zone_offset_num", DateTimeUtils.getTimeZoneForAnalytics())
        params.putString("product_module_id", record.id)
        params.putString("product_module_name", record.title)
        params.putString(
            "accessibility_mode", AccessibilityUtil.isTalkBackEnabledYesOrNo(context as Activity?)
        )
        if (record.author == null) {
            params.putString("author", notSet)
        } else {
            params.putString("author", record.author)
        }
        params.putString("time_stamp", DateTimeUtils.getCurrentTimeForAnalytics())
        params.putString("time_spent", TIME_SPENT_ZERO)
        FirebaseAnalytics.getInstance(context).logEvent("expert_deck_purchase_gamification", params)
    }

    /**
     * push bundle purchase gamification click event.
     * @param context the context.
     * @param record the purchase record
     * @param coinsEarned the coins earned.
     */
    fun pushBundlePurchaseGamification(
        context: Context,
        record: IABRecord,
        coinsEarned: Int
    ) {
        // Same shape as the expert deck gamification event, but record.parentID goes under
        // bundle_id and the title under bundle_title.
        val params = Bundle()
        params.putString("event_category", "Deck Store")
        params.putString("event_action", "Bundle Purchase")
        params.putString("user_id", FCUserController.getCurrentUserId())
        params.putString("bundle_id", record.parentID)
        params.putString("deck_author", record.author)
        params.putString("bundle_title", record.title)
        params.putString("category", record.subject)
        params.putString("coins_earned", coinsEarned.toString())
        params.putString("env", FlashCards.getAnalyticsEnvironment())
        // Replaced by the later getCurrentTimeForAnalytics value, because a Bundle keeps only the
        // last write per key.
        params.putString("time_stamp", DateTimeUtils.getCurrentUTCDateTimeAsString())
        params.putString("screen_view", "Purchase Bundle View")
        params.putString(
            "user_time_zone_local_time",
            DateTimeUtils.getCurrentDateTimeTimeZoneForAnalytics()
        )
        params.putString("user_time_zone_offset_num", DateTimeUtils.getTimeZoneForAnalytics())
        params.putString("product_module_id", record.id)
        params.putString("product_module_name", record.title)
        params.putString(
            "accessibility_mode", AccessibilityUtil.isTalkBackEnabledYesOrNo(context as Activity?)
        )
        if (record.author == null) {
            params.putString("author", notSet)
        } else {
            params.putString("author", record.author)
        }
        params.putString("time_stamp", DateTimeUtils.getCurrentTimeForAnalytics())
        params.putString("time_spent", TIME_SPENT_ZERO)
        FirebaseAnalytics.getInstance(context).logEvent("bundle_purchase_gamification", params)
    }

    /**
     * push purchase bundle click event.
     * @param context the context
     * @param itemProduct the bundle.
     */
    fun pushPurchaseBundle(context: Context, itemProduct: ItemProduct) {
        // Bundle purchases send notSet for the product_module fields. pushPurchaseExpertDeck sends
        // the item's id and title there.
        val params = Bundle()
        params.putString("event_category", "Deck Store")
        params.putString("event_action", "Purchase Bundle")
        params.putString("user_id", FCUserController.getCurrentUserId())
        params.putString("bundle_title", itemProduct.title)
        params.putString("price", itemProduct.localizePrice)
        params.putString("env", FlashCards.getAnalyticsEnvironment())
        params.putString("category", itemProduct.category)
        params.putString(
            "user_time_zone_local_time",
            DateTimeUtils.getCurrentDateTimeTimeZoneForAnalytics()
        )
        params.putString("user_time_zone_offset_num", DateTimeUtils.getTimeZoneForAnalytics())
        params.putString("product_module_id", notSet)
        params.putString("product_module_name", notSet)
        params.putString(
            "accessibility_mode", AccessibilityUtil.isTalkBackEnabledYesOrNo(context as Activity)
        )
        if (itemProduct.bookAuthor == null) {
            params.putString("author", notSet)
        } else {
            params.putString("author", itemProduct.bookAuthor)
        }
        params.putString("time_stamp", DateTimeUtils.getCurrentTimeForAnalytics())
        params.putString("time_spent", TIME_SPENT_ZERO)
        FirebaseAnalytics.getInstance(context).logEvent("purchase_bundle", params)
    }

    /**
     * push skip tutorial click event.
     * @param context the context
     * @param index the tutorial page number seen when skip tutorial clicked.
     */
    fun pushSkipTutorial(context: Context, index: String) {
        // The page number is prefixed with "Page ". For example, index "3" is sent as page_index
        // "Page 3".
        val params = Bundle()
        params.putString("event_category", "Welcome Tutorial")
        params.putString("event_action", "Press Skip Welcome Tutorial")
        params.putString("user_id", FCUserController.getCurrentUserId())
        params.putString("page_index", "Page $index")
        params.putString("env", FlashCards.getAnalyticsEnvironment())
        params.putString(
            "user_time_zone_local_time",
            DateTimeUtils.getCurrentDateTimeTimeZoneForAnalytics()
        )
        params.putString("user_time_zone_offset_num", DateTimeUtils.getTimeZoneForAnalytics())
        params.putString("product_module_id", notSet)
        params.putString("product_module_name", notSet)
        params.putString(
            "accessibility_mode", AccessibilityUtil.isTalkBackEnabledYesOrNo(context as Activity)
        )
        params.putString("author", notSet)
        params.putString("time_stamp", DateTimeUtils.getCurrentTimeForAnalytics())
        params.putString("time_spent", TIME_SPENT_ZERO)
        FirebaseAnalytics.getInstance(context).logEvent("skip_welcome_tutorial", params)
    }

    /**
     * push done tutorial click event.
     * @param context the context.
     */
    fun pushDoneTutorial(context: Context) {
        // Marks finishing the welcome tutorial. It carries only user, environment and context
        // fields, with notSet placeholders for product and author.
        val params = Bundle()
        params.putString("event_category", "Welcome Tutorial")
        params.putString("event_action", "Press Done Welcome Tutorial")
        params.putString("user_id", FCUserController.getCurrentUserId())
        params.putString("env", FlashCards.getAnalyticsEnvironment())
        params.putString(
            "user_time_zone_local_time",
            DateTimeUtils.getCurrentDateTimeTimeZoneForAnalytics()
        )
        params.putString("user_time_zone_offset_num", DateTimeUtils.getTimeZoneForAnalytics())
        params.putString("product_module_id", notSet)
        params.putString("product_module_name", notSet)
        params.putString(
            "accessibility_mode", AccessibilityUtil.isTalkBackEnabledYesOrNo(context as Activity)
        )
        params.putString("author", notSet)
        params.putString("time_stamp", DateTimeUtils.getCurrentTimeForAnalytics())
        params.putString("time_spent", TIME_SPENT_ZERO)
        FirebaseAnalytics.getInstance(context).logEvent("press_done_welcome_tutorial", params)
    }

    /**
     * push view tutorial page.
     * @param context the context
     * @param index the page number of the tutorial page seen
     * @param time time spent
     */
    fun pushViewTutorialPage(context: Context, index: String, time: String) {
        // One event per tutorial page viewed. page_index is formatted as in pushSkipTutorial, and
        // time_spent is the caller's time on that page.
        val params = Bundle()
        params.putString("event_category", "Welcome Tutorial")
        params.putString("event_action", "Welcome Tutorial Page View")
        params.putString("user_id", FCUserController.getCurrentUserId())
        params.putString("page_index", "Page $index")
        // time_spent is the caller's string. This method never writes TIME_SPENT_ZERO.
        params.putString("time_spent", time)
        params.putString("env", FlashCards.getAnalyticsEnvironment())
        params.putString(
            "user_time_zone_local_time",
            DateTimeUtils.getCurrentDateTimeTimeZoneForAnalytics()
        )
        params.putString("user_time_zone_offset_num", DateTimeUtils.getTimeZoneForAnalytics())
        params.putString("product_module_id", notSet)
        params.putString("product_module_name", notSet)
        params.putString(
            "accessibility_mode", AccessibilityUtil.isTalkBackEnabledYesOrNo(context as Activity)
        )
        params.putString("author", notSet)
        params.putString("time_stamp", DateTimeUtils.getCurrentTimeForAnalytics())
        FirebaseAnalytics.getInstance(context).logEvent("welcome_tutorial_page_view", params)
    }

    /**
     * push card are archive or unarchive event.
     * @param context the context.
     * @param deck the deck instance.
     * @param card the card instance.
     * @param redirectedFrom the screen the user came from.
     * @param isNeedToArchive true for archive, false for unarchive.
     */
    fun pushCardArchiveEvent(context: Context, deck: Deck?, card: Card, redirectedFrom: String, isNeedToArchive: Boolean) {
        // Returns for a null deck. The card is non-null. The try turns any failure, including a
        // non-Activity context, into a log line.
        deck ?: return
        try {
            val cardType = getCardType(card)
            val params = Bundle()
            params.putString("event_category", "Archive")
            // One method covers both directions. isNeedToArchive true gives "Card Archive", false
            // gives "Card Unarchive".
            if (isNeedToArchive) params.putString(
                "event_action",
                "Card Archive"
            ) else params.putString("event_action", "Card Unarchive")
            params.putString("user_id", FCUserController.getCurrentUserId())
            params.putString("exam_date", fromUnixTime(deck.examDate, timeFormat))
            params.putString("screen_view", "Cards list View")
            params.putString("card_id", card.id)
            params.putString(
                "card_format",
                card?.question?.takeIf { card?.question!=null }?.actualType
            )
            params.putString("card_type", cardType)
            params.putString(
                "card_content",
                card?.question?.takeIf { card?.question!=null }?.prompt
            )
            params.putString("deck_title", deck.title)
            params.putString("deck_id", deck.id)
            params.putString("env", FlashCards.getAnalyticsEnvironment())
            params.putString(
                "source",
                card?.question?.takeIf { card?.question!=null }?.promptType
            )
            // redirect_from is the caller's name for the screen the user came from, sent
            // unchanged.
            params.putString("redirect_from", redirectedFrom)
            params.putString("category", getDeckCategory(deck))
            params.putString(
                "user_time_zone_local_time",
                DateTimeUtils.getCurrentDateTimeTimeZoneForAnalytics()
            )
            params.putString("user_time_zone_offset_num", DateTimeUtils.getTimeZoneForAnalytics())
            params.putString("product_module_id", deck.id)
            params.putString("product_module_name", deck.title)
            params.putString(
                "author",
                deck.book?.bookAuthor ?: notSet
            )
            params.putString(
                "accessibility_mode",
                AccessibilityUtil.isTalkBackEnabledYesOrNo(context as Activity?)
            )
            params.putString("time_stamp", DateTimeUtils.getCurrentTimeForAnalytics())
            params.putString("time_spent", TIME_SPENT_ZERO)
            // Archive and unarchive share the event name card_archive, so reports must split them
            // by event_action.
            FirebaseAnalytics.getInstance(context).logEvent("card_archive", params)
        } catch (e: Exception) {
            Log.e(TAG, e.localizedMessage)
        }
    }

    /**
     * push browse more decks click event.
     * @param context the context
     * @param view the current screen view
     */
    fun pushBrowseMoreDecksEvent(context: Context, view: String) {
        val params = Bundle()
        params.putString("event_category", "Deck Store")
        params.putString("event_action", "Browse Decks")
        params.putString("user_id", FCUserController.getCurrentUserId())
        params.putString("screen_view", "Expert Decks Home View")
        params.putString("redirect_from", view)
        params.putString("env", FlashCards.getAnalyticsEnvironment())
        params.putString("category", getDeckCategory(null))
        params.putString(
            "user_time_zone_local_time",
            DateTimeUtils.getCurrentDateTimeTimeZoneForAnalytics()
        )
        params.putString("user_time_zone_offset_num", DateTimeUtils.getTimeZoneForAnalytics())
        params.putString("product_module_id", notSet)
        params.putString("product_module_name", notSet)
        params.putString(
            "accessibility_mode", AccessibilityUtil.isTalkBackEnabledYesOrNo(context as Activity?)
        )
        params.putString("author", notSet)
        params.putString("time_stamp", DateTimeUtils.getCurrentTimeForAnalytics())
        params.putString("time_spent", TIME_SPENT_ZERO)
        FirebaseAnalytics.getInstance(context).logEvent("browse_more_decks", params)
    }

    /**
     * push already auto card creation in a deck.
     * @param context the context.
     * @param deck deck instance.
     * @param noOfCardsCreated the no. of cards created
     * @param fileType the file type. ex: pdf,jpg,txt,png,...
     */
    fun pushAutoCardCreateUploadEvent(
        context: Context, deck: Deck?, noOfCardsCreated: Int,
        fileType: String
    ) {
        // Returns for a null deck. Failures here go to BLCommon.handleException rather than Log.e.
        deck ?: return
        try {
            val params = Bundle()
            params.putString("event_category", "Card Actions")
            params.putString("event_action", "Auto Card Create")
            params.putString("user_id", FCUserController.getCurrentUserId())
            params.putString("deck_id", deck.id)
            // putInt stores a real integer, unlike the string counts used by most events. For
            // example, 12 cards is sent as the number 12, not "12".
            params.putInt("no_of_cards_created", noOfCardsCreated)
            params.putString("file_type", fileType)
            params.putString("deck_title", deck.title)
            params.putString("screen_view", "File Upload View")
            params.putString("env", FlashCards.getAnalyticsEnvironment())
            params.putString("category", getDeckCategory(deck))
            params.putString(
                "user_time_zone_local_time",
                DateTimeUtils.getCurrentDateTimeTimeZoneForAnalytics()
            )
            params.putString("user_time_zone_offset_num", DateTimeUtils.getTimeZoneForAnalytics())
            params.putString("product_module_id", deck.id)
            params.putString("product_module_name", deck.title)
            params.putString(
                "accessibility_mode",
                AccessibilityUtil.isTalkBackEnabledYesOrNo(context as Activity?)
            )
            params.putString(
                "author",
                deck.book?.bookAuthor ?: notSet
            )
            params.putString("time_stamp", DateTimeUtils.getCurrentTimeForAnalytics())
            params.putString("time_spent", TIME_SPENT_ZERO)
            FirebaseAnalytics.getInstance(context).logEvent("auto_card_create_upload", params)
        } catch (e: Exception) {
            // Routed to the shared exception handler instead of Logcat, so this event's failures
            // are reported the same way as in pushScreenView.
            BLCommon.handleException(e)
        }
    }

    /**
     * push search expert deck event.
     * @param context the context.
     * @param keyword search keyword.
     */
    fun pushSearchExpertDeckEvent(context: Context, keyword: String) {
        // Logged under the name find_more_decks although the action is "Search Expert Decks".
        // Category is always "NA" because no deck is passed.
        val params = Bundle()
        params.putString("event_category", "Deck Store")
        params.putString("event_action", "Search Expert Decks")
        params.putString("user_id", FCUserController.getCurrentUserId())
        params.putString("keyword", keyword)
        params.putString("category", getDeckCategory(null))
        params.putString("screen_view", "Search Expert Deck View")
        params.putString(
            "user_time_zone_local_time",
            DateTimeUtils.getCurrentDateTimeTimeZoneForAnalytics()
        )
        params.putString("user_time_zone_offset_num", DateTimeUtils.getTimeZoneForAnalytics())
        params.putString("product_module_id", notSet)
        params.putString("product_module_name", notSet)
        params.putString(
            "accessibility_mode", AccessibilityUtil.isTalkBackEnabledYesOrNo(context as Activity?)
        )
        params.putString("author", notSet)
        params.putString("time_stamp", DateTimeUtils.getCurrentTimeForAnalytics())
        params.putString("time_spent", TIME_SPENT_ZERO)
        params.putString("env", FlashCards.getAnalyticsEnvironment())
        FirebaseAnalytics.getInstance(context).logEvent("find_more_decks", params)
    }

    /**
     * push buy new decks click event.
     * @param context the context
     * @param deck instance of the deck.
     */
    fun pushBuyNewDecksEvent(context: Context, deck: FCDeck) {
        // Takes an FCDeck, not a Deck, and sends only identity, screen and environment fields.
        // There is no Activity cast, so any Context works.
        val params = Bundle()
        params.putString("event_category", "Deck Actions")
        params.putString("event_action", "Buy New Decks")
        params.putString("user_id", FCUserController.getCurrentUserId())
        params.putString("deck_id", deck.id)
        params.putString("deck_title", deck.title)
        params.putString("screen_view", "Search Expert Deck View")
        params.putString("env", FlashCards.getAnalyticsEnvironment())
        FirebaseAnalytics.getInstance(context).logEvent("buy_new_decks", params)
    }

    /**
     * push card create event.
     * @param context the context
     * @param card instance of the card.
     * @param deck instance of the deck.
     * @param isOffline is in offline mode.
     * @param timeSpent the time spent
     */
    fun pushCardCreateEvent(
        context: Context, card: Card, deck: Deck?, isOffline: Boolean,
        timeSpent: String
    ) {
        // Returns for a null deck. card is non-null, and the try catches any failure while
        // building or logging.
        deck ?: return
        try {
            val cardType = getCardType(card)
            // Offline-created cards have their id replaced by the offline marker. For example,
            // with isOffline true, card_id is "offline" whatever card.id holds.
            val cardId = if (isOffline) offline else card.id.toString()
            val params = Bundle()
            params.putString("event_category", "Card Actions")
            params.putString("event_action", "Manual Card Create")
            params.putString("user_id", FCUserController.getCurrentUserId())
            params.putString("card_id", cardId)
            params.putString(
                "card_format",
                card?.question?.takeIf { card?.question!=null }?.actualType
            )
            params.putString("card_type", cardType)
            params.putString("deck_id", deck.id)
            params.putString("deck_title", deck.title)
            params.putString(
                "source",
                card?.question?.takeIf { card?.question!=null }?.promptType
            )
            params.putString("exam_date", fromUnixTime(deck.examDate, timeFormat))
            params.putString(
                "card_content",
                card?.question?.takeIf { card?.question!=null }?.prompt
            )
            // login_status is the fixed value "success" rather than a looked-up state.
            params.putString("login_status", "success")
            params.putString("screen_view", "Create Manual Cards View")
            params.putString("category", getDeckCategory(deck))
            params.putString("env", FlashCards.getAnalyticsEnvironment())
            params.putString(
                "user_time_zone_local_time",
                DateTimeUtils.getCurrentDateTimeTimeZoneForAnalytics()
            )
            params.putString("user_time_zone_offset_num", DateTimeUtils.getTimeZoneForAnalytics())
            params.putString("product_module_id", deck.id)
            params.putString("product_module_name", deck.title)
            params.putString(
                "accessibility_mode",
                AccessibilityUtil.isTalkBackEnabledYesOrNo(context as Activity?)
            )
            params.putString(
                "author",
                deck.book?.bookAuthor ?: notSet
            )
            params.putString("time_stamp", DateTimeUtils.getCurrentTimeForAnalytics())
            params.putString("time_spent", timeSpent)
            FirebaseAnalytics.getInstance(context).logEvent("manual_card_create", params)
        } catch (e: Exception) {
            Log.e(TAG, e.localizedMessage)
        }
    }

    /**
     * push multiple card create event.
     * @param context the context
     * @param deck instance of the deck.
     * @param cardCount no. of cards created.
     * @param path the card creation path.
     * @param timeSpent the time spent
     */
    fun pushMultipleCardCreateEvent(
        context: Context, deck: Deck?, cardCount: Int,
        path: String, timeSpent: String
    ) {
        // Returns for a null deck. It logs one event for a batch of cards created together, tagged
        // with the caller's creation path.
        deck ?: return
        try {
            val params = Bundle()
            params.putString("event_category", "Card Actions")
            params.putString("event_action", "Multiple Card Create")
            params.putString("user_id", FCUserController.getCurrentUserId())
            params.putString("deck_id", deck.id)
            params.putString("deck_title", deck.title)
            params.putString("card_creation_path", path)
            // card_count is stored with putInt as a numeric parameter, as no_of_cards_created is
            // in pushAutoCardCreateUploadEvent.
            params.putInt("card_count", cardCount)
            params.putString(
                "user_time_zone_local_time",
                DateTimeUtils.getCurrentDateTimeTimeZoneForAnalytics()
            )
            params.putString("user_time_zone_offset_num", DateTimeUtils.getTimeZoneForAnalytics())
            params.putString("product_module_id", deck.id)
            params.putString("product_module_name", deck.title)
            params.putString(
                "accessibility_mode",
                AccessibilityUtil.isTalkBackEnabledYesOrNo(context as Activity?)
            )
            params.putString(
                "author",
                deck.book?.bookAuthor ?: notSet
            )
            params.putString("time_stamp", DateTimeUtils.getCurrentTimeForAnalytics())
            params.putString("time_spent", timeSpent)
            params.putString("screen_view", "Create Multiple Cards View")
            params.putString("category", getDeckCategory(deck))
            params.putString("env", FlashCards.getAnalyticsEnvironment())
            FirebaseAnalytics.getInstance(context).logEvent("multiple_card_create", params)
        } catch (e: Exception) {
            Log.e(TAG, e.localizedMessage)
        }
    }

    /**
     * push card expand click event.
     * @param context the context
     * @param deck the deck instance.
     * @param isCorrect whether the expanded card was answered correctly.
     */
    fun pushCardExpandEvent(context: Context, deck: Deck?, isCorrect: Boolean) {
        // Returns for a null deck. The shared fields are filled first, and event_category,
        // event_action and the event name are chosen at the end by isCorrect.
        deck ?: return
        val params = Bundle()
        params.putString("user_id", FCUserController.getCurrentUserId())
        params.putString("deck_id", deck.id)
        params.putString("deck_title", deck.title)
        params.putString("exam_date", fromUnixTime(deck.examDate, timeFormat))
        params.putString("screen_view", "Summary Review View")
        params.putString("env", FlashCards.getAnalyticsEnvironment())
        params.putString("category", getDeckCategory(deck))
        params.putString(
            "user_time_zone_local_time",
            DateTimeUtils.getCurrentDateTimeTimeZoneForAnalytics()
        )
        params.putString("user_time_zone_offset_num", DateTimeUtils.getTimeZoneForAnalytics())
        params.putString("product_module_id", deck.id)
        params.putString("product_module_name", deck.title)
        params.putString(
            "accessibility_mode", AccessibilityUtil.isTalkBackEnabledYesOrNo(context as Activity)
        )
        params.putString(
            "author",
            deck.book?.bookAuthor ?: notSet
        )
        params.putString("time_stamp", DateTimeUtils.getCurrentTimeForAnalytics())
        params.putString("time_spent", TIME_SPENT_ZERO)
        // Both branches use the category "Card Actions". Only the action text and the event name
        // differ, giving correct_expanded or incorrect_expanded.
        if (isCorrect) {
            params.putString("event_category", "Card Actions")
            params.putString("event_action", "Correct Card Expand")
            FirebaseAnalytics.getInstance(context).logEvent("correct_expanded", params)
        } else {
            params.putString("event_category", "Card Actions")
            params.putString("event_action", "Incorrect Card Expand")
            FirebaseAnalytics.getInstance(context).logEvent("incorrect_expanded", params)
        }
    }

    /**
     * push card review event.
     * @param context the context
     * @param deck the deck instance
     * @param card the card instance
     * @param isCorrect is correct
     * @param timeSpend time spend.
     */
    fun pushCardReviewEvent(
        context: Context,
        deck: Deck?,
        card: Card,
        isCorrect: Boolean,
        timeSpend: String
    ) {
        // Returns for a null deck. The SFCAnalyticsEvent created here is given an answer status in
        // the branches below, but no event is logged from it in this method.
        deck ?: return
        val sfcAnalyticsEvent = SFCAnalyticsEvent()
        try {
            val params = Bundle()
            // getCardType runs inside the try, so any failure from here on is caught and logged.
            val cardType = getCardType(card)
            params.putString("user_id", FCUserController.getCurrentUserId())
            params.putString("card_id", card.id)
            params.putString(
                "card_format",
                card?.question?.takeIf { card?.question!=null }?.actualType
            )
            params.putString("card_type", cardType)
            params.putString("deck_id", deck.id)
            params.putString("deck_title", deck.title)
            params.putString("exam_date", fromUnixTime(deck.examDate, timeFormat))
            params.putString(
                "source",
                card?.question?.takeIf { card?.question!=null }?.promptType
            )
            params.putString(
                "card_content",
                card?.question?.takeIf { card?.question!=null }?.prompt
            )
            params.putString("time_spent", timeSpend)
            params.putString("screen_view", "Summary Review View")
            params.putString("env", FlashCards.getAnalyticsEnvironment())
            params.putString("category", getDeckCategory(deck))
            params.putString(
                "user_time_zone_local_time",
                DateTimeUtils.getCurrentDateTimeTimeZoneForAnalytics()
            )
            params.putString("user_time_zone_offset_num", DateTimeUtils.getTimeZoneForAnalytics())
            params.putString("product_module_id", deck.id)
            params.putString("product_module_name", deck.title)
            params.putString(
                "accessibility_mode",
                AccessibilityUtil.isTalkBackEnabledYesOrNo(context as Activity?)
            )
            params.putString(
                "author",
                deck.book?.bookAuthor ?: notSet
            )
            params.putString("time_stamp", DateTimeUtils.getCurrentTimeForAnalytics())
            // isCorrect picks both the action text and the event name: correct_reviewed or
            // incorrect_reviewed.
            if (isCorrect) {
                params.putString("event_category", "Card Actions")
                params.putString("event_action", "Correct Card Review")
                FirebaseAnalytics.getInstance(context).logEvent("correct_reviewed", params)
                sfcAnalyticsEvent.ansStatus = "correct"
            } else {
                params.putString("event_category", "Card Actions")
                params.putString("event_action", "Incorrect Card Review")
                FirebaseAnalytics.getInstance(context).logEvent("incorrect_reviewed", params)
                sfcAnalyticsEvent.ansStatus = "incorrect"
            }
        } catch (e: Exception) {
            Log.e(TAG, e.localizedMessage)
        }
    }

    /**
     * push deck delete click event.
     * @param context current context.
     * @param deck the deck instance
     * @param screen the screen type from which the deck delete option invoked. Values are my or archive.
     */
    fun pushDeckDeleteEvent(context: Context, deck: Deck?, screen: String) {
        // currentScreen stays an empty string unless screen is exactly "my" or "archive".
        var currentScreen = ""
        // equals here is case-sensitive, so "My" or "Archive" matches neither branch and leaves
        // the screen view empty.
        if (screen.equals("my")) currentScreen =
            "My Decks Home View" else if (screen.equals("archive")) currentScreen =
            "Archive Deck Home View"
        // The deck check comes after the screen mapping, which has no effect when deck is null,
        // since the method returns before any event is built.
        deck ?: return
        val params = Bundle()
        params.putString("event_category", "Deck Actions")
        params.putString("event_action", "Delete Deck")
        params.putString("user_id", FCUserController.getCurrentUserId())
        params.putString("deck_title", deck.title)
        params.putString("env", FlashCards.getAnalyticsEnvironment())
        // deck_path is "Active" for "my" and "Archived" for "archive". For any other screen value
        // the key is left out.
        if (screen.equals("my")) params.putString(
            "deck_path",
            "Active"
        ) else if (screen.equals("archive")) params.putString("deck_path", "Archived")
        params.putString(
            "user_time_zone_local_time",
            DateTimeUtils.getCurrentDateTimeTimeZoneForAnalytics()
        )
        params.putString("user_time_zone_offset_num", DateTimeUtils.getTimeZoneForAnalytics())
        params.putString("product_module_id", deck.id)
        params.putString("product_module_name", deck.title)
        params.putString(
            "accessibility_mode", AccessibilityUtil.isTalkBackEnabledYesOrNo(context as Activity?)
        )
        // For an unrecognised screen argument, screen_view is sent as the empty string.
        params.putString("screen_view", currentScreen)
        FirebaseAnalytics.getInstance(context).logEvent("deck_delete_new", params)
    }

    /**
     * push card are delete click event.
     * @param context the context.
     * @param deck the deck instance.
     * @param card the card instance.
     * @param screen the current screen
     */
    fun pushCardDeleteEvent(
        context: Context,
        deck: Deck?,
        card: Card, screen: String
    ) {
        // Returns for a null deck. card_path is the caller's screen string, sent as is.
        deck ?: return
        val params = Bundle()
        params.putString("event_category", "Card Actions")
        params.putString("event_action", "Delete Card")
        params.putString("user_id", FCUserController.getCurrentUserId())
        params.putString("deck_title", deck.title)
        params.putString("env", FlashCards.getAnalyticsEnvironment())
        params.putString("card_path", screen)
        params.putString(
            "user_time_zone_local_time",
            DateTimeUtils.getCurrentDateTimeTimeZoneForAnalytics()
        )
        params.putString("user_time_zone_offset_num", DateTimeUtils.getTimeZoneForAnalytics())
        params.putString("product_module_id", deck.id)
        params.putString("product_module_name", deck.title)
        // The non-null Activity cast is outside any try, so a non-Activity context throws to the
        // caller before card_delete is logged.
        params.putString(
            "accessibility_mode", AccessibilityUtil.isTalkBackEnabledYesOrNo(context as Activity)
        )
        FirebaseAnalytics.getInstance(context).logEvent("card_delete", params)
    }

    /**
     * push deck archive event.
     * @param context the context.
     * @param deck deck instance.
     */
    fun pushDeckArchiveEvent(context: Context, deck: Deck?) {
        // Returns for a null deck. The screen view is inferred from the deck type, not passed by
        // the caller.
        deck ?: return
        val currentScreen: String
        // Expert decks are reported from "Expert Decks Home View" and all others from "My Decks
        // Home View".
        currentScreen =
            if (deck.isExpert) "Expert Decks Home View" else "My Decks Home View"
        val params = Bundle()
        params.putString("event_category", "Archive")
        params.putString("event_action", "Archive Deck")
        params.putString("user_id", FCUserController.getCurrentUserId())
        params.putString("deck_id", deck.id)
        params.putString("deck_title", deck.title)
        params.putString("screen_view", currentScreen)
        params.putString("category", getDeckCategory(deck))
        params.putString("env", FlashCards.getAnalyticsEnvironment())
        params.putString(
            "user_time_zone_local_time",
            DateTimeUtils.getCurrentDateTimeTimeZoneForAnalytics()
        )
        params.putString("user_time_zone_offset_num", DateTimeUtils.getTimeZoneForAnalytics())
        params.putString("product_module_id", deck.id)
        params.putString("product_module_name", deck.title)
        params.putString(
            "accessibility_mode", AccessibilityUtil.isTalkBackEnabledYesOrNo(context as Activity?)
        )
        params.putString(
            "author",
            deck.book?.bookAuthor ?: notSet
        )
        params.putString("time_stamp", DateTimeUtils.getCurrentTimeForAnalytics())
        params.putString("time_spent", TIME_SPENT_ZERO)
        FirebaseAnalytics.getInstance(context).logEvent("deck_archive", params)
    }

    /**
     * push Restore deck event.
     * @param context the context.
     * @param deck deck instance
     */
    fun pushDeckRestoreEvent(context: Context, deck: Deck?) {
        // Returns for a null deck. Restores are always reported from the archive screen.
        deck ?: return
        val params = Bundle()
        params.putString("event_category", "Archive")
        params.putString("event_action", "Restore Deck")
        params.putString("user_id", FCUserController.getCurrentUserId())
        params.putString("deck_id", deck.id)
        params.putString("deck_title", deck.title)
        params.putString("screen_view", "Archive Deck Home View")
        params.putString("category", getDeckCategory(deck))
        params.putString("env", FlashCards.getAnalyticsEnvironment())
        params.putString(
            "user_time_zone_local_time",
            DateTimeUtils.getCurrentDateTimeTimeZoneForAnalytics()
        )
        params.putString("user_time_zone_offset_num", DateTimeUtils.getTimeZoneForAnalytics())
        params.putString("product_module_id", deck.id)
        params.putString("product_module_name", deck.title)
        params.putString(
            "accessibility_mode", AccessibilityUtil.isTalkBackEnabledYesOrNo(context as Activity?)
        )
        params.putString(
            "author",
            deck.book?.bookAuthor ?: notSet
        )
        params.putString("time_stamp", DateTimeUtils.getCurrentTimeForAnalytics())
        params.putString("time_spent", TIME_SPENT_ZERO)
        FirebaseAnalytics.getInstance(context).logEvent("deck_restore", params)
    }

    /**
     * push deck Seen event.
     * @param context the context.
     * @param deck deck instance
     * @param timeSpent time spent
     */
    fun pushDeckSeenEvent(context: Context, deck: Deck?, timeSpent: String) {
        // Returns for a null deck. time_spent is the caller's time on the deck dashboard.
        deck ?: return
        val params = Bundle()
        params.putString("event_category", "Deck Actions")
        params.putString("event_action", "Deck Seen")
        params.putString("user_id", FCUserController.getCurrentUserId())
        params.putString("deck_id", deck.id)
        params.putString("deck_title", deck.title)
        params.putString("exam_date", fromUnixTime(deck.examDate, timeFormat))
        params.putString("screen_view", "Deck Dashboard View")
        params.putString("env", FlashCards.getAnalyticsEnvironment())
        params.putString("category", getDeckCategory(deck))
        params.putString(
            "user_time_zone_local_time",
            DateTimeUtils.getCurrentDateTimeTimeZoneForAnalytics()
        )
        params.putString("user_time_zone_offset_num", DateTimeUtils.getTimeZoneForAnalytics())
        params.putString("product_module_id", deck.id)
        params.putString("product_module_name", deck.title)
        params.putString(
            "accessibility_mode", AccessibilityUtil.isTalkBackEnabledYesOrNo(context as Activity)
        )
        params.putString(
            "author",
            deck.book?.bookAuthor ?: notSet
        )
        params.putString("time_stamp", DateTimeUtils.getCurrentTimeForAnalytics())
        params.putString("time_spent", timeSpent)
        FirebaseAnalytics.getInstance(context).logEvent("deck_seen", params)
    }

    /**
     * push deck select event.
     * @param context the context.
     * @param deck deck instance
     * @param source where the deck was selected from
     */
    fun pushDeckSelectEvent(context: Context, deck: Deck?, source: String) {
        // Returns for a null deck. source is the caller's label for where the deck was picked.
        deck ?: return
        val params = Bundle()
        params.putString("event_category", "Deck Actions")
        params.putString("event_action", "Deck Select")
        params.putString("user_id", FCUserController.getCurrentUserId())
        params.putString("deck_id", deck.id)
        params.putString("deck_title", deck.title)
        params.putString("exam_date", fromUnixTime(deck.examDate, timeFormat))
        params.putString("source", source)
        params.putString("screen_view", "My Decks Home View")
        params.putString("env", FlashCards.getAnalyticsEnvironment())
        params.putString("category", getDeckCategory(deck))
        params.putString(
            "user_time_zone_local_time",
            DateTimeUtils.getCurrentDateTimeTimeZoneForAnalytics()
        )
        params.putString("user_time_zone_offset_num", DateTimeUtils.getTimeZoneForAnalytics())
        params.putString("product_module_id", deck.id)
        params.putString("product_module_name", deck.title)
        params.putString(
            "accessibility_mode", AccessibilityUtil.isTalkBackEnabledYesOrNo(context as Activity)
        )
        params.putString(
            "author",
            deck.book?.bookAuthor ?: notSet
        )
        params.putString("time_stamp", DateTimeUtils.getCurrentTimeForAnalytics())
        params.putString("time_spent", TIME_SPENT_ZERO)
        FirebaseAnalytics.getInstance(context).logEvent("deck_select", params)
    }

    /**
     * get card type based on card creation.
     * @param card the card
     * @return card type string.
     */
    fun getCardType(card: Card?): String {
        // A null card gives "NS". Otherwise the label comes from the card's creator type, platform
        // and source.
        return if (card != null) {
            // All three checks are exact, case-sensitive matches. Only Auto, Mobile and Gdrive
            // together give "Auto-create file upload". Any other mix, for example Manual, Web and
            // Editor, gives "Manual-Web-Editor".
            if (card.creatoredType
                    .equals("Auto", ignoreCase = false) && card.creatorPlatform
                    .equals("Mobile", ignoreCase = false) && card.creatoredSource
                    .equals("Gdrive", ignoreCase = false)
            ) "Auto-create file upload" else card.creatoredType + "-" + card.creatorPlatform + "-" + card
                .creatoredSource
        } else { "NS"
        }
    }

    /**
     * get the deck type.
     * @param deck the deck
     * @return deck type.
     */
    fun getDeckType(deck: Deck?): String {
        // A null deck gives "NA", an expert deck "Expert", and any other deck "My".
        return if (deck != null && deck.isExpert) {
            "Expert"
        } else if (deck != null && !deck.isExpert) {
            "My"
        } else {
            "NA"
        }
    }

    /**
     * get deck category.
     * @param deck the deck instance
     * @return category
     */
    fun getDeckCategory(deck: Deck?): String {
        // Only expert decks report a category, their subjectId as a string. Non-expert and null
        // decks give "NA".
        return if (deck != null && deck.isExpert) {
            deck.subjectId.toString()
        } else {
            "NA"
        }
    }

    /**
     * get deck author.
     * @param deck the deck instance
     * @return the book author of an expert deck, otherwise NA
     */
    fun getDeckAuthor(deck: Deck?): String {
        return if (deck != null && deck.isExpert) {
            // book?.bookAuthor is nullable, and toString on a nullable value gives the text
            // "null". So an expert deck without a book or author reports "null", not notSet.
            // Non-expert and null decks give "NA".
            deck.book?.bookAuthor.toString()
        } else {
            "NA"
        }
    }

    /**
     * format a millisecond time stamp, or return notSet if it can't be parsed.
     */
    private fun fromUnixTime(timeStamp: String?, targetFormat: String): String {
        // The caller's string is parsed as milliseconds since the epoch and formatted in the
        // device's default time zone. For example, "86400000" becomes "1970-01-02" on a UTC
        // device.
        var result: String
        try {
            // Locale.US keeps the digits and separators in the pattern ASCII, whatever the device
            // language.
            val formatter = SimpleDateFormat(targetFormat, Locale.US)
            val calendar = Calendar.getInstance()
            // A null timeStamp fails at !! and a non-numeric one at toLong. Both land in the catch
            // below.
            calendar.timeInMillis = timeStamp!!.toLong()
            result = formatter.format(calendar.time)
        } catch (e: Exception) {
            // Any parse or format failure gives notSet, so callers never get an exception or an
            // empty date from this helper.
            result = notSet
        }
        return result
    }

    /**
     * Push purchase attempt
     * @param context the context
     * @param itemProduct the deck or bundle being purchased
     */
    fun pushPurchaseAttempt(context: Context, itemProduct: ItemProduct) {
        // The item is classed by its runtime type: an ItemBundle is reported as "Bundle", and any
        // other ItemProduct as "Deck".
        val type = if (itemProduct is ItemBundle) "Bundle" else "Deck"
        val params = Bundle()
        params.putString("event_category", "Deck Store")
        params.putString("event_action", "Purchase")
        params.putString("purchase_id", itemProduct.id)
        params.putString("purchase_type", type)
        params.putString("user_id", FCUserController.getCurrentUserId())
        params.putString("env", FlashCards.getAnalyticsEnvironment())
        params.putString(
            "user_time_zone_local_time",
            DateTimeUtils.getCurrentDateTimeTimeZoneForAnalytics()
        )
        params.putString(
            "user_time_zone_offset_num",
            DateTimeUtils.getTimeZoneForAnalytics()
        )
        // Here product_module_id repeats purchase_id, the item's id, for both decks and bundles.
        // pushPurchaseBundle sends notSet for it instead.
        params.putString("product_module_id", itemProduct.id)
        params.putString("product_module_name", itemProduct.title)
        params.putString(
            "accessibility_mode", AccessibilityUtil.isTalkBackEnabledYesOrNo((context as Activity))
        )
        FirebaseAnalytics.getInstance(context).logEvent("purchase_attempt", params)
    }
}
