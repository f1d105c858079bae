/*
 * Hosts the deck home screen, where a bottom navigation bar swaps five fragments into one
 * container and sets a toolbar title for each tab. The screen also holds a coins dashboard panel,
 * a tutorial bubble and an unviewed-deck badge on the first navigation item. onCreate reads intent
 * extras and any saved bundle into fields and builds the fragments. It then sets up the UI, which
 * picks the tab from selectedViewId and restores the dashboard, the bubble and any pending delete
 * dialog. The activity subscribes to an event bus for archive, restore, delete, deck-open and
 * skin-close events and responds with toasts or navigation. A Realm change listener on all Deck
 * objects keeps the badge count current, and onDestroy unregisters from the bus, removes the
 * listener and closes Realm.
 */
package com.dratetia.smartflashcards.view.activity

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.dratetia.sfcapi.cont.FCCoinController
import com.dratetia.sfcapi.cont.FCUserController
import com.dratetia.sfcapi.db.FCDatabase
import com.dratetia.sfcapi.db.SyncManager
import com.dratetia.sfcapi.db.eventbus.BusManager
import com.dratetia.sfcapi.db.models.deck.Deck
import com.dratetia.sfcapi.models.busmangerpublisher.SyncFinishEventDeckArchiveRestore
import com.dratetia.sfcapi.models.busmangerpublisher.SyncFinishEventDeckDelete
import com.dratetia.smartflashcards.R
import com.dratetia.smartflashcards.analytics.SFCAnalyticsManager
import com.dratetia.smartflashcards.analytics.TaskTimerController
import com.dratetia.smartflashcards.inapp.BillingController
import com.dratetia.smartflashcards.util.bl.BLCommon
import com.dratetia.smartflashcards.util.bl.BLCommonEvents
import com.dratetia.smartflashcards.util.bl.NetworkUtils
import com.dratetia.smartflashcards.util.bl.SharedPreferenceHelper
import com.dratetia.smartflashcards.util.ui.SwipeDetector
import com.dratetia.smartflashcards.view.activity.skin.ActivitySelectDeckForSkin
import com.dratetia.smartflashcards.view.activity.skin.ActivitySelectSkin
import com.dratetia.smartflashcards.view.fragment.FragmentArchivedDecks
import com.dratetia.smartflashcards.view.fragment.FragmentBrowse
import com.dratetia.smartflashcards.view.fragment.FragmentExpertDecks
import com.dratetia.smartflashcards.view.fragment.FragmentMyDecks
import com.dratetia.smartflashcards.view.fragment.FragmentSettings
import com.dratetia.smartflashcards.view.utils.UIUtils
import com.squareup.otto.Subscribe

import io.realm.Realm
import io.realm.RealmResults

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_decks_home.*
import kotlinx.android.synthetic.main.item_pink_dot_count.view.*

class ActivityDecksHome : AppCompatActivity(), FragmentExpertDecks.FragmentExpertDecksListener {

    // Taken from the intent extra, overridden by saved state, and cleared when the tip's got-it
    // text is tapped; it is saved and restored across recreation.
    var isNeedToShowTutorialBubble: Boolean = false
    // True while the coins panel is open; it is saved on recreation so initCoinsDashBoard can
    // reopen the panel.
    var isCoinsDashBoardShowing: Boolean = false
    // Pending delete confirmation: it is set together with the three fields below when the dialog
    // opens and reset when YES or NO is tapped, so a rotation with the dialog open replays it from
    // the saved bundle.
    var isNeedToShowDeleteDeckAlertDialog = false
    var deckDeleteDialogMsg: String = ""
    var deckDeleteDeck: Deck? = null
    var deckDeleteScreen: String = ""
    var pushNotificationDeckId: String? = null
    // Menu item id of the current tab, written by setView and read by goToSkinActivity and
    // onSaveInstanceState; it defaults to the expert decks tab.
    var selectedViewId = R.id.navigationExpertDecks
    // Decimal string of a menu item id from the intent; when present it replaces the default tab
    // and forces the bar's highlight in initUI.
    var screenNeedToFocusForceFully: String? = null
    // Passed once to the expert decks fragment in initFragments and then cleared.
    var deckIdClickedFromStore: String? = null

    /**
     * to load deck from store to deck tab
     */
    override fun loadDeckStore() {

        // setView only swaps the fragment and title, so the bar's selected item is set as well to
        // keep the highlight on the browse tab.
        setView(R.id.navigationBrowse)
        bottomNavigationView.selectedItemId = R.id.navigationBrowse
    }

    // Each tab tap closes the coins panel first, and taps on browse also send an analytics event.
    // The Boolean from setView tells the bar whether to mark the item selected; unknown ids return
    // false.
    private val mOnNavigationItemSelectedListener = BottomNavigationView.OnNavigationItemSelectedListener { item ->
        showHideCoinsDashboard(false)
        if (item.itemId == R.id.navigationBrowse) {
            SFCAnalyticsManager.pushBrowseMoreDecksEvent(this@ActivityDecksHome, "Tab View")
        }
        return@OnNavigationItemSelectedListener setView(item.itemId)
    }

    // The five fragments are created once in initFragments and reused, so switching back to a tab
    // puts the same instance into the container.
    lateinit var mFragmentExpertDecks: Fragment

    lateinit var mFragmentBrowse: Fragment

    lateinit var mFragmentMyDecks: Fragment

    lateinit var mFragmentArchivedDecks: Fragment

    lateinit var mFragmentSettings: Fragment

    // Set in initUI to the first navigation item view, because inflate with attachToRoot true
    // returns the parent. setPinkBadgeCount finds the badge's text and dot inside it.
    lateinit var pinkBadge: View

    // Opened in newDecksAddedRealmListener and closed in onDestroy.
    var realm: Realm? = null

    // Held in a field so its change listener stays registered until onDestroy removes it.
    var observedDecks: RealmResults<Deck>? = null

    var mMenu: Menu? = null

    // Bundle key for selectedViewId.
    val SELECTED_VIEW_ID = "SELECTED_VIEW_ID"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_decks_home)
        // Paired with the unregister call in onDestroy.
        BusManager.register(this)
        // initValues must run first, because initFragments reads deckIdClickedFromStore and initUI
        // reads selectedViewId, the bubble flag and the delete dialog state.
        initValues(savedInstanceState)
        initFragments()
        initUI()
        // Relies on pushNotificationDeckId, which initValues leaves null when restoring from a
        // saved bundle, so a rotation does not reopen the deck.
        loadDeckForPushNotificationDeckId()
        // Exceptions from the purchase restore go to BLCommon.handleException so the rest of
        // onCreate still runs.
        try {
            BillingController.restoreFailedPurchases(this@ActivityDecksHome)
        } catch (e: Exception) {
            BLCommon.handleException(e)
        }
        // Runs last, after isCoinsDashBoardShowing has been restored, so the panel reopens if it
        // was open before recreation.
        initCoinsDashBoard()
    }

    fun initCoinsDashBoard() {
        // The panel is hidden first, and the final call below reapplies the saved state.
        constraintLayout_coinsDashboard.visibility = ConstraintLayout.GONE
        constraintLayoutAwardsButtonContainer.setOnClickListener {
            showHideCoinsDashboard(true)
        }
        imageViewCloseCoinsDashboard.setOnClickListener {
            showHideCoinsDashboard(false)
        }
        // Swiping the panel upward closes it, like the close icon.
        val swipeListener = SwipeDetector(constraintLayout_coinsDashboard)
        swipeListener.setOnSwipeListener(object : SwipeDetector.onSwipeEvent {
            override fun SwipeEventDetected(v: View, swipeType: SwipeDetector.SwipeTypeEnum) {
                if (swipeType == SwipeDetector.SwipeTypeEnum.BOTTOM_TO_TOP) {
                    showHideCoinsDashboard(false)
                }
            }
        })
        // After recreation with the panel open, this reopens it with fresh totals and starts the
        // open timer again.
        showHideCoinsDashboard(isCoinsDashBoardShowing)
    }


    /**
     * show or hide coins dashBoard
     */
    fun showHideCoinsDashboard(isNeedToVisible: Boolean) {
        if (isNeedToVisible) {
            // Opening starts a timer that the hide branch reads and removes when it reports the
            // session.
            TaskTimerController.startTimer(TaskTimerController.TASK_OPEN_COINS_TRACKER)
            constraintLayout_coinsDashboard.visibility = ConstraintLayout.VISIBLE
            // Totals are read from the database on each opening, using the current user id as a
            // string.
            val coinSummary = FCCoinController.getCoinsSummary(this@ActivityDecksHome, FCDatabase.getAInstance(this@ActivityDecksHome), FCUserController.currentUserId.toString())
            textViewCoinsToday.text = coinSummary.todayCoins.toString()
            textViewCoinsTotal.text = coinSummary.totalCoins.toString()
            isCoinsDashBoardShowing = true
            // Button state is reset on every opening before the two checks below: the button is
            // hidden when total coins are zero or less, and disabled with a notice when offline.
            buttonRedeemCoins.isEnabled = true
            buttonRedeemCoins.visibility = Button.VISIBLE
            textviewRedeemCoinsNwtworkConnectivity.visibility = TextView.GONE
            if (coinSummary.totalCoins <= 0) {
                buttonRedeemCoins.visibility = Button.GONE
            }
            if (!NetworkUtils.isNetworkConnected(this@ActivityDecksHome)) {
                buttonRedeemCoins.isEnabled = false
                textviewRedeemCoinsNwtworkConnectivity.visibility = TextView.VISIBLE
            }
            // The click checks connectivity again because the network may drop while the panel
            // stays open; when online it reports the totals and opens skin selection. The listener
            // is replaced on each opening, so it uses the totals read at that time.
            buttonRedeemCoins.setOnClickListener {
                if (!NetworkUtils.isNetworkConnected(this@ActivityDecksHome)) {
                    val msg = getString(R.string.select_skin_network_error)
                    UIUtils.showCustomToast(this@ActivityDecksHome, msg, Toast.LENGTH_SHORT)
                    return@setOnClickListener
                }
                SFCAnalyticsManager.pushViewRedeemCoinsTracker(this@ActivityDecksHome, coinSummary.todayCoins, coinSummary.totalCoins)
                goToSkinActivity()
            }
        } else {
            // Analytics are sent only when the panel was actually open, so hiding an already
            // hidden panel, as every tab switch does, reports nothing and leaves the timer alone.
            constraintLayout_coinsDashboard.visibility = ConstraintLayout.GONE
            if (isCoinsDashBoardShowing) {
                val coinSummary = FCCoinController.getCoinsSummary(this@ActivityDecksHome, FCDatabase.getAInstance(this@ActivityDecksHome), FCUserController.currentUserId.toString())
                SFCAnalyticsManager.pushOpenCoinsTracker(this@ActivityDecksHome, coinSummary.todayCoins, coinSummary.totalCoins, TaskTimerController.getSpendTimeAndRemoveTimer(TaskTimerController.TASK_OPEN_COINS_TRACKER))
            }
            isCoinsDashBoardShowing = false
        }
    }

    companion object {
        /**
         * Keys for intent extras and saved-state entries, plus the values passed to the skin
         * screen to say which deck tab was active.
         */
        val KEY_IS_NEED_TO_SHOW_TUTORIAL_BUBBLE = "KEY_BUBBLE"
        val KEY_IS_COINS_DASHBOARD_SHOWING = "KEY_COINS"
        val KEY_IS_DECK_DELETE_ALERT_DIALOG_SHOW = "KEY_DECK_DELETE_ALERT_DIALOG"
        val KEY_IS_DECK_DELETE_DIALOG_MSG = "KEY_DECK_DELETE_DIALOG_MSG"
        val KEY_IS_DECK_DELETE_DECK = "KEY_DECK_DELETE_DECK"
        val KEY_IS_DECK_DELETE_SCREEN = "KEY_DECK_DELETE_SCREEN"
        val KEY_SCREEN_NEED_TO_FOCUS = "KEY_FOCUS"
        val ACTIVE_VIEW_FOR_SKIN = "ACTIVE_VIEW_FOR_SKIN"
        val MY_DECK_ACTIVE_FOR_SKIN = "MY_DECK_ACTIVE_FOR_SKIN"
        val EXPERT_DECK_ACTIVE_FOR_SKIN = "EXPERT_DECK_ACTIVE_FOR_SKIN"
        val KEY_DECK_ID_CLICKED_FROM_STORE = "KEY_DECK_ID_CLICKED_FROM_STORE"
    }

    /**
     * open skin selection for the active deck tab
     */
    private fun goToSkinActivity() {
        // The expert and My Decks tabs map to their skin values; any other tab sends an empty
        // string.
        var activeViewForSkin = ""
        when (selectedViewId) {
            R.id.navigationExpertDecks -> {
                activeViewForSkin = EXPERT_DECK_ACTIVE_FOR_SKIN
            }
            R.id.navigationMyDecks -> {
                activeViewForSkin = MY_DECK_ACTIVE_FOR_SKIN
            }
        }
        val intent = Intent(this, ActivitySelectSkin::class.java)
        intent.putExtra(ACTIVE_VIEW_FOR_SKIN, activeViewForSkin)
        startActivity(intent)
    }

    /**
     * archive restore success event
     * @param event event
     */
    @Subscribe
    fun archiveRestoreCompleted(event: SyncFinishEventDeckArchiveRestore) {
        // Shows a success or server error toast for archive or restore; an operation other than
        // these two shows no toast.
        if (event.operation == SyncFinishEventDeckArchiveRestore.OPERATION_ARCHIVE) {
            if (event.isSuccessful) {
                val msg = getString(R.string.dialog_message_deck_archive_success)
                UIUtils.showCustomToast(this@ActivityDecksHome, msg, Toast.LENGTH_SHORT)
            } else {
                val msg = getString(R.string.server_error_message)
                UIUtils.showCustomToast(this@ActivityDecksHome, msg, Toast.LENGTH_SHORT)
            }
        } else if (event.operation == SyncFinishEventDeckArchiveRestore.OPERATION_RESTORE) {
            if (event.isSuccessful) {
                val msg = getString(R.string.dialog_message_deck_restore_success)
                UIUtils.showCustomToast(this@ActivityDecksHome, msg, Toast.LENGTH_SHORT)
            } else {
                val msg = getString(R.string.server_error_message)
                UIUtils.showCustomToast(this@ActivityDecksHome, msg, Toast.LENGTH_SHORT)
            }
        }
        // The badge is recounted after every archive or restore event, whatever its result.
        setPinkBadgeCount()
    }

    /**
     * deck delete result event
     * @param event event
     */
    @Subscribe
    fun deckDeleteCompleted(event: SyncFinishEventDeckDelete) {
        // Only a toast is shown; unlike the archive and restore handler, this one does not recount
        // the badge.
        if (event.isSuccessful) {
            val msg = getString(R.string.dialog_message_deck_delete_success)
            UIUtils.showCustomToast(this@ActivityDecksHome, msg, Toast.LENGTH_SHORT)
        } else {
            val msg = getString(R.string.dialog_message_deck_delete_failed)
            UIUtils.showCustomToast(this@ActivityDecksHome, msg, Toast.LENGTH_SHORT)
        }
    }

    /**
     * On events for open Deck and skin close
     */
    @Subscribe
    fun onEvent(event: String) {
        // Receives every String posted on the bus and acts only on these two values. Opening a
        // deck just hides the coins panel, without the analytics that showHideCoinsDashboard would
        // send.
        if (event == BLCommonEvents.EVENT_OPEN_A_DECK) {
            constraintLayout_coinsDashboard.visibility = ConstraintLayout.GONE
        } else if (event == ActivitySelectSkin.BM_SKIN_CLOSE) {
            // After a skin is added, the panel is closed and the stored fragment name picks which
            // tab to reopen home on, passing the tab id as a decimal string. If the preference
            // holds neither value, no navigation happens.
            val msg = getString(R.string.skin_successfuly_added_msg)
            UIUtils.showCustomToast(this, msg, Toast.LENGTH_SHORT)
            showHideCoinsDashboard(false)
            val activeFragment = SharedPreferenceHelper.getSharedPreferenceString(this, ActivitySelectDeckForSkin.ACTIVE_FRAGMMENT_FROM_SKIN, "")
            if (activeFragment == ActivitySelectDeckForSkin.ACTIVE_FRAGMMENT_FROM_SKIN_EXPERT_DECKS) {
                UIUtils.openHome(this@ActivityDecksHome, "" + R.id.navigationExpertDecks)
            } else if (activeFragment == ActivitySelectDeckForSkin.ACTIVE_FRAGMMENT_FROM_SKIN_MY_DECKS) {
                UIUtils.openHome(this@ActivityDecksHome, "" + R.id.navigationMyDecks)
            }
        }
    }

    /**
     * load deck for push notification deck id
     */
    fun loadDeckForPushNotificationDeckId() {
        // Set only on a fresh start, as initValues shows. An id with no matching deck shows a
        // toast and the screen stays on home.
        if (pushNotificationDeckId != null) {
            val deck = FCDatabase.getAInstance(this@ActivityDecksHome).getDeck(pushNotificationDeckId!!)
            if (deck != null) {
                UIUtils.openDeckView(this@ActivityDecksHome, deck, "MY_DECKS")
            } else {
                val msg = "Deck not found"
                Toast.makeText(this@ActivityDecksHome, msg, Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onRestart() {
        super.onRestart()
    }

    /**
     * initialize values
     */
    fun initValues(savedInstanceState: Bundle?) {
        // Intent extras are read first, and when a saved bundle exists its values replace them.
        isNeedToShowTutorialBubble = intent.getBooleanExtra(KEY_IS_NEED_TO_SHOW_TUTORIAL_BUBBLE, false)
        // Read only on a fresh start, so a deck from a push notification opens once and not after
        // each recreation.
        pushNotificationDeckId = if (savedInstanceState == null) intent.getStringExtra(MainActivity.KEY_PUSH_NOTIFICATION_DECK_ID) else null
        screenNeedToFocusForceFully = intent.getStringExtra(KEY_SCREEN_NEED_TO_FOCUS)
        deckIdClickedFromStore = intent.getStringExtra(KEY_DECK_ID_CLICKED_FROM_STORE)
        if (screenNeedToFocusForceFully != null) {
            // Parsed as a decimal integer and used as the starting tab id.
            selectedViewId = Integer.parseInt(screenNeedToFocusForceFully!!)
        }
        // Saved state wins over the intent: if the intent asked for the browse tab but the user
        // switched to settings before rotating, settings is restored.
        if (savedInstanceState != null) {
            isNeedToShowTutorialBubble = savedInstanceState.getBoolean(KEY_IS_NEED_TO_SHOW_TUTORIAL_BUBBLE, false)
            isCoinsDashBoardShowing = savedInstanceState.getBoolean(KEY_IS_COINS_DASHBOARD_SHOWING, false)
            selectedViewId = savedInstanceState.getInt(SELECTED_VIEW_ID)
            isNeedToShowDeleteDeckAlertDialog = savedInstanceState.getBoolean(KEY_IS_DECK_DELETE_ALERT_DIALOG_SHOW)
            deckDeleteDialogMsg = savedInstanceState.getString(KEY_IS_DECK_DELETE_DIALOG_MSG)
            deckDeleteDeck = savedInstanceState.getParcelable(KEY_IS_DECK_DELETE_DECK)
            deckDeleteScreen = savedInstanceState.getString(KEY_IS_DECK_DELETE_SCREEN)
        }
    }

    // Everything initValues reads from the bundle is written here, including the Deck as a
    // Parcelable, so a delete dialog that was open at rotation can be rebuilt.
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(SELECTED_VIEW_ID, selectedViewId)
        outState.putBoolean(KEY_IS_NEED_TO_SHOW_TUTORIAL_BUBBLE, isNeedToShowTutorialBubble)
        outState.putBoolean(KEY_IS_COINS_DASHBOARD_SHOWING, isCoinsDashBoardShowing)
        outState.putBoolean(KEY_IS_DECK_DELETE_ALERT_DIALOG_SHOW, isNeedToShowDeleteDeckAlertDialog)
        outState.putString(KEY_IS_DECK_DELETE_DIALOG_MSG, deckDeleteDialogMsg)
        outState.putParcelable(KEY_IS_DECK_DELETE_DECK, deckDeleteDeck)
        outState.putString(KEY_IS_DECK_DELETE_SCREEN, deckDeleteScreen)
        Log.e("TEST", "onSaveInstanceState")
        Log.e("TEST", "onSaveInstanceState-Value-" + isNeedToShowTutorialBubble)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        // Runs after onCreate and writes the same three values that initValues already read from
        // this bundle; it does not call setView again.
        selectedViewId = savedInstanceState!!.getInt(SELECTED_VIEW_ID)
        isNeedToShowTutorialBubble = savedInstanceState.getBoolean(KEY_IS_NEED_TO_SHOW_TUTORIAL_BUBBLE)
        isCoinsDashBoardShowing = savedInstanceState.getBoolean(KEY_IS_COINS_DASHBOARD_SHOWING)
        Log.e("TEST", "onRestoreInstanceState")
    }

    /**
     * init fragments
     */
    private fun initFragments() {
        // The store deck id reaches only this first fragment instance, and clearing it afterwards
        // keeps it from being passed again.
        mFragmentExpertDecks = FragmentExpertDecks.newInstance(deckIdClickedFromStore)
        deckIdClickedFromStore = null
        mFragmentMyDecks = FragmentMyDecks.newInstance()
        mFragmentArchivedDecks = FragmentArchivedDecks.newInstance()
        mFragmentSettings = FragmentSettings.newInstance()
        mFragmentBrowse = FragmentBrowse.newInstance()
    }

    /**
     * initialize the ui
     */
    private fun initUI() {
        // The title starts as expert decks, and setView below replaces it with the selected tab's
        // title.
        toolbar.findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.screen_title_expert_decks)
        toolbar.findViewById<TextView>(R.id.toolbar_title).contentDescription = getString(R.string.screen_title_expert_decks)
        setSupportActionBar(toolbar)
        bottomNavigationView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)
        // The bottom navigation's first child is its menu view, and that view's first child is the
        // first tab's item view; the badge layout is attached inside it.
        val menuView = bottomNavigationView.getChildAt(0) as BottomNavigationMenuView
        val itemView = menuView.getChildAt(0) as BottomNavigationItemView
        pinkBadge = LayoutInflater.from(this)
                .inflate(R.layout.item_pink_dot_count, itemView, true)
        // Must follow the inflate above, because setPinkBadgeCount uses pinkBadge.
        setPinkBadgeCount()
        // Only a forced screen moves the bar's highlight; otherwise setView alone shows the
        // fragment for selectedViewId, which may have been restored after rotation.
        if (screenNeedToFocusForceFully != null) {
            bottomNavigationView.selectedItemId = selectedViewId
        }
        setView(selectedViewId)
        constraintLayout_tip.visibility = ConstraintLayout.GONE
        // Dismissing the tip clears the flag so the tip is not shown again after rotation or in
        // onConfigurationChanged.
        textView_gotIt.setOnClickListener {
            constraintLayout_tip.visibility = ConstraintLayout.GONE
            isNeedToShowTutorialBubble = false
        }
        showBubble()
        newDecksAddedRealmListener()
        showAlertDialogAfterScreenRotate()
    }

    /**
     * show alert dialog after screen rotate
     */
    fun showAlertDialogAfterScreenRotate() {
        // Rebuilds the delete confirmation from the saved fields when a dialog was pending at
        // recreation. YES deletes through SyncManager and logs analytics, and both buttons clear
        // the pending state.
        if (isNeedToShowDeleteDeckAlertDialog) {
            // The dialog is not cancelable, so the pending state is cleared only by one of its two
            // buttons.
            val builder = AlertDialog.Builder(this@ActivityDecksHome)
                    .setMessage(deckDeleteDialogMsg)
                    .setPositiveButton("YES") { dialog, which ->
                        SyncManager.deleteDeck(this@ActivityDecksHome, deckDeleteDeck!!)
                        SFCAnalyticsManager.pushDeckDeleteEvent(this@ActivityDecksHome, deckDeleteDeck, deckDeleteScreen)
                        isNeedToShowDeleteDeckAlertDialog = false
                        deckDeleteDeck = null
                        deckDeleteDialogMsg = ""
                        deckDeleteScreen = ""
                    }
                    .setNegativeButton("NO") { dialog, which ->
                        isNeedToShowDeleteDeckAlertDialog = false
                        deckDeleteDeck = null
                        deckDeleteDialogMsg = ""
                        deckDeleteScreen = ""
                    }
                    .setCancelable(false)
            builder.show()

        }
    }

    /**
     * set pink badge count for new deck , that not viewed
     */
    fun setPinkBadgeCount() {
        // Counts the current user's expert decks whose isDeckViewed is false. For example, 3
        // unviewed decks show "3" with the dot visible, while none clears the text and hides the
        // dot.
        val decks = FCDatabase.getAInstance(this).getExpertDecks(FCUserController.currentUserId.toString())
        val newDecks = ArrayList<Deck>()
        for (deck in decks) {
            if (!deck.isDeckViewed) {
                newDecks.add(deck)
            }
        }
        if (newDecks.size > 0) {
            pinkBadge.textViewPinkDotCount.text = newDecks.size.toString()
            pinkBadge.imageViewPinkDotCount.visibility = View.VISIBLE
        } else {
            pinkBadge.textViewPinkDotCount.text = null
            pinkBadge.imageViewPinkDotCount.visibility = View.GONE
        }
    }

    /**
     * new decks added realm listener
     */
    fun newDecksAddedRealmListener() {
        // Listens on all Deck objects, not only expert ones, so any deck change triggers a full
        // recount.
        realm = Realm.getDefaultInstance()
        observedDecks = realm!!.where(Deck::class.java).findAll()
        observedDecks!!.addChangeListener { objects ->
            setPinkBadgeCount()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        Log.e("TEST", "onConfigurationChange")
        // The arrow position is recomputed because the screen width used in showBubble changes
        // with orientation.
        showBubble()
    }

    /**
     * Populate the container with the fragment passed as input
     *
     * @param fragment fragment
     * @param title    title
     */
    private fun populateView(fragment: Fragment?, title: String) {
        // A null fragment does nothing. Otherwise the current fragment in the container is
        // replaced by this one with an open transition.
        if (fragment != null) {
            toolbar_title.text = title
            toolbar_title.contentDescription = title
            val fm = supportFragmentManager
            val ft = fm.beginTransaction()
            ft.replace(R.id.container, fragment, fragment.tag)
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            ft.commit()
        }
    }

    // Same as populateView, but it commits with commitAllowingStateLoss, which does not throw when
    // called after the state has been saved.
    private fun populateViewWithLossState(fragment: Fragment?, title: String) {
        if (fragment != null) {
            toolbar_title.text = title
            toolbar_title.contentDescription = title
            val fm = supportFragmentManager
            val ft = fm.beginTransaction()
            ft.replace(R.id.container, fragment, fragment.tag)
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            ft.commitAllowingStateLoss()
        }
    }

    /**
     * set view
     *
     * @param itemID itemID
     * @return true if the item was handled
     */
    private fun setView(itemID: Int): Boolean {
        val frag: Fragment?
        val title: String
        // The awards button is hidden first and shown again only in the expert and My Decks cases
        // below.
        constraintLayoutAwardsButtonContainer.visibility = ConstraintLayout.GONE
        // selectedViewId is updated even for an unknown id; in that case false is returned and no
        // fragment is shown.
        selectedViewId = itemID
        when (itemID) {
            R.id.navigationExpertDecks -> {
                constraintLayoutAwardsButtonContainer.visibility = ConstraintLayout.VISIBLE
                frag = mFragmentExpertDecks
                title = getString(R.string.screen_title_expert_decks)
                populateView(frag, title)
                return true
            }
            R.id.navigationMyDecks -> {
                constraintLayoutAwardsButtonContainer.visibility = ConstraintLayout.VISIBLE
                frag = mFragmentMyDecks
                title = getString(R.string.screen_title_my_decks)
                populateView(frag, title)
                return true
            }
            R.id.navigationArchived -> {
                frag = mFragmentArchivedDecks
                title = getString(R.string.screen_title_archived)
                populateView(frag, title)
                return true
            }
            R.id.navigationBrowse -> {
                frag = mFragmentBrowse
                title = getString(R.string.screen_title_browse)
                populateView(frag, title)
                return true
            }
            R.id.navigationSettings -> {
                frag = mFragmentSettings
                title = getString(R.string.screen_title_settings)
                populateView(frag, title)
                return true
            }
            else -> return false
        }
    }

    /**
     * show tutorial bubble
     */
    fun showBubble() {
        // Places the tip's arrow under a bottom navigation item, keeping the tip INVISIBLE while
        // the position is computed and making it visible afterwards.
        if (isNeedToShowTutorialBubble) {
            constraintLayout_tip.visibility = ConstraintLayout.INVISIBLE
            val bottomNavMinWidth = resources.getDimension(R.dimen.design_bottom_navigation_item_max_width)
            val margin = resources.getDimension(R.dimen.design_bottom_navigation_margin)
            // availableWidth is four item widths. When the screen is wider, the arrow goes at
            // availableWidth plus half an item, half the leftover width and the margin, minus half
            // the arrow. With a 168 px item, a 1080 px screen, a 20 px arrow and no margin, that
            // gives 672 + 84 + 204 - 10 = 950. On a narrower screen it sits at seven eighths of
            // the width minus half the arrow, so 600 px gives 75 + 450 - 10 = 515.
            val availableWidth = bottomNavMinWidth * 4
            val displayMetrics = resources.displayMetrics
            val pixelDifference = displayMetrics.widthPixels - availableWidth
            val triangleWidth = resources.getDimension(R.dimen.triangle_width)
            var screenWidth = displayMetrics.widthPixels.toFloat()
            val padding8 = displayMetrics.widthPixels.toFloat() / 8
            var triangleX = padding8 + displayMetrics.widthPixels.toFloat() * 3 / 4 - triangleWidth / 2
            if (screenWidth > availableWidth) {
                triangleX = availableWidth + bottomNavMinWidth / 2 - triangleWidth / 2 + pixelDifference / 2 + margin
            }
            imageView_triangle.x = triangleX
            constraintLayout_tip.visibility = ConstraintLayout.VISIBLE
        }
    }

    // Reverses the setup from onCreate: bus unregistration, listener removal, then closing Realm.
    override fun onDestroy() {
        super.onDestroy()
        BusManager.unregister(this)
        observedDecks?.removeAllChangeListeners()
        observedDecks = null
        realm?.close()
        realm = null
    }

    /**
     * showDeckDeleteAlertDialog
     * @param dialogMsg dialogMsg
     * @param deck deck
     * @param screen screen
     */
    fun showDeckDeleteAlertDialog(dialogMsg:String,deck: Deck, screen: String){
        // State is stored before the dialog opens so onSaveInstanceState can persist it and
        // showAlertDialogAfterScreenRotate can rebuild it, and both buttons reset it. The YES
        // branch deletes the deck passed in as the parameter.
        isNeedToShowDeleteDeckAlertDialog = true
        deckDeleteDialogMsg = dialogMsg
        deckDeleteDeck = deck
        deckDeleteScreen = screen
        val builder = AlertDialog.Builder(this)
                .setMessage(dialogMsg)
                .setPositiveButton("YES") { dialog, which ->
                    SyncManager.deleteDeck(this@ActivityDecksHome, deck)
                    SFCAnalyticsManager.pushDeckDeleteEvent(this@ActivityDecksHome, deck, screen)
                    isNeedToShowDeleteDeckAlertDialog = false
                    deckDeleteDeck = null
                    deckDeleteDialogMsg = ""
                    deckDeleteScreen = ""
                }
                .setNegativeButton("NO") { dialog, which ->
                    isNeedToShowDeleteDeckAlertDialog = false
                    deckDeleteDeck = null
                    deckDeleteDialogMsg = ""
                    deckDeleteScreen = ""
                }
                .setCancelable(false)
        builder.show()
    }

}
