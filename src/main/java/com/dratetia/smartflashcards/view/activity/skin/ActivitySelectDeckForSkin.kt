/*
 * Lets the user pick one deck, from an expert-decks tab or a my-decks tab, to receive the skin
 * passed in from the previous screen, and applies it through the sync layer. setSelectedPosition
 * and setSelectedDeck are the public entry points for recording a choice, and the activity keeps
 * at most one list position across both tabs. The Next button checks connectivity, asks for
 * confirmation when the deck already has a skin, and then passes an updated copy of the deck to
 * SyncManager.updateDeck. Completion arrives as a SyncFinishEventDeckUpdate on the event bus,
 * which is only received between onResume and onPause; the handler records coins and analytics,
 * stores which tab the deck came from, and finishes.
 */
package com.dratetia.smartflashcards.view.activity.skin

import android.os.Bundle
import android.os.Parcelable
import android.view.MenuItem
import android.widget.Button
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.dratetia.authlib.utils.NetworkUtils
import com.dratetia.sfcapi.cont.FCCoinController
import com.dratetia.sfcapi.cont.FCUserController
import com.dratetia.sfcapi.db.FCDatabase
import com.dratetia.sfcapi.db.SyncManager
import com.dratetia.sfcapi.db.eventbus.BusManager
import com.dratetia.sfcapi.db.models.coin.CoinOffline
import com.dratetia.sfcapi.db.models.deck.Deck
import com.dratetia.sfcapi.models.busmangerpublisher.SyncFinishEventDeckUpdate
import com.dratetia.sfcapi.util.bl.BLCommon
import com.dratetia.smartflashcards.R
import com.dratetia.smartflashcards.adapter.skin.PagerAdapterDeckSkins
import com.dratetia.smartflashcards.analytics.SFCAnalyticsManager
import com.dratetia.smartflashcards.analytics.TaskTimerController
import com.dratetia.smartflashcards.util.bl.SharedPreferenceHelper
import com.dratetia.smartflashcards.view.activity.ActivityDecksHome
import com.dratetia.smartflashcards.view.fragment.FragmentSkinExpertDecks
import com.dratetia.smartflashcards.view.fragment.FragmentSkinMyDecks
import com.dratetia.smartflashcards.view.utils.UIUtils
import com.squareup.otto.Subscribe

class ActivitySelectDeckForSkin : AppCompatActivity() {

    var mDeck: Deck? = null
    private lateinit var fragmentSkinExpertDecks: FragmentSkinExpertDecks
    private lateinit var fragmentSkinMyDecks: FragmentSkinMyDecks
    private lateinit var viewPager: ViewPager
    private lateinit var pagerAdapterDeckSkins: PagerAdapterDeckSkins
    /**
     * Null means nothing is selected in that list; setSelectedPosition keeps at most one of the
     * two positions non-null.
     */
    private var listSelectedPositionMyDecks: Int? = null
    private var listSelectedPositionExpertDecks: Int? = null
    private var activeTab: Int? = null
    /**
     * Set in initUI, from the launching intent on a fresh start or from the saved bundle after
     * recreation.
     */
    private var selectedSkin: String = ""
    private var selectedDeck: Deck? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_deck_for_skin)
        initUI(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Null positions are saved as -1, and initUI maps -1 back to null on restore, so -1 cannot
        // stand for a real position.
        listSelectedPositionMyDecks?.let { outState.putInt(MY_DECKS_POSITION, it) } ?: outState.putInt(MY_DECKS_POSITION, -1)
        listSelectedPositionExpertDecks?.let { outState.putInt(EXPERT_DECKS_POSITION, it) } ?: outState.putInt(EXPERT_DECKS_POSITION, -1)
        // Only written when non-null; initUI always assigns a tab first, so the key is normally
        // present.
        activeTab?.let { outState.putInt(ACTIVE_TAB, it) }
        outState.putString(SELECTED_SKIN, selectedSkin)
        outState.putParcelable(SELECTED_DECK, selectedDeck)
    }

    /**
     * Closing via the home (close icon) button ends the screen, but the item is still passed on to
     * the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both fragments are lateinit and are only created in setupViewPager, which onCreate
        // reaches through initUI.
        fragmentSkinExpertDecks.resetPosition(null)
        fragmentSkinMyDecks.resetPosition(null)
    }

    private fun initUI(savedInstanceState: Bundle?) {
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        toolbar.title = getString(R.string.screen_select_deck_for_skin)
        this.setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close_black_24dp)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        viewPager = findViewById(R.id.viewPagerSelectDeckForSkin)
        setupViewPager(viewPager)
        val tabs: TabLayout = findViewById(R.id.tabLayoutSelectDeckForSkin)
        tabs.setupWithViewPager(viewPager)

        // Tab indices follow the order in setupViewPager: index 0 is expert decks, index 1 is my
        // decks.
        if (intent.getStringExtra(ActivityDecksHome.ACTIVE_VIEW_FOR_SKIN) == ActivityDecksHome.MY_DECK_ACTIVE_FOR_SKIN) {
            activeTab = 1
            tabs.getTabAt(1)?.select()
        } else {
            activeTab = 0
        }
        if (savedInstanceState != null) {
            listSelectedPositionMyDecks = if (savedInstanceState.getInt(MY_DECKS_POSITION, -1) != -1) {
                savedInstanceState.getInt(MY_DECKS_POSITION)
            } else {
                null
            }

            listSelectedPositionExpertDecks = if (savedInstanceState.getInt(EXPERT_DECKS_POSITION, -1) != -1) {
                savedInstanceState.getInt(EXPERT_DECKS_POSITION)
            } else {
                null
            }

            // The saved tab value itself is not read back; its presence only triggers the button
            // state, which is enabled when either list position was restored, for example a saved
            // my-decks position of 3 enables it.
            if (savedInstanceState.getInt(ACTIVE_TAB, -1) != -1) {
                //if tab is selected and has been selected a deck, enable button
                if (listSelectedPositionMyDecks == null && listSelectedPositionExpertDecks == null) {
                    doEnableButton(false)
                } else {
                    doEnableButton(true)
                }
            }
            if (savedInstanceState.getString(SELECTED_SKIN) != null) {
                selectedSkin = savedInstanceState.getString(SELECTED_SKIN)!!
            }

            if (savedInstanceState.getParcelable<Parcelable>(SELECTED_DECK) != null) {
                selectedDeck = savedInstanceState.getParcelable(SELECTED_DECK)
            }
        } else {
            // A fresh start requires the launching intent to carry the skin; a missing extra
            // throws here.
            selectedSkin = intent.getStringExtra(ActivitySelectSkin.SELECTED_SKIN)!!
        }

        val btnNext: Button = findViewById(R.id.button_activity_select_deck_next)
        btnNext.setOnClickListener {
            // The checks run in order: without a network only a toast is shown, and the
            // confirmation dialog appears only when a connection exists and the deck already has a
            // skin.
            if (!NetworkUtils.isNetworkConnected(this)) {
                UIUtils.showCustomToast(this, getString(R.string.select_skin_next_button_text_network_unavailable),
                        Toast.LENGTH_LONG)
            } else if (deckAlreadyHasSkin()) {
                showDialog()
            } else {
                updateDeckSkin()
            }
        }
    }

    /**
     * Requires a selected deck with a non-null preference, otherwise the !! calls throw; changes
     * go onto the object returned by copy(), and the result is reported later through
     * onSyncFinishedDeckUpdate.
     */
    private fun updateDeckSkin() {
        val deck = selectedDeck?.copy()
        deck?.updatedAt = BLCommon.getCurrentServerTimeCalculated()
        deck?.preference!!.skin = selectedSkin
        SyncManager.updateDeck(this, deck!!)
    }

    /**
     * No selected deck yields false, so the dialog is skipped and updateDeckSkin is called
     * directly.
     */
    private fun deckAlreadyHasSkin(): Boolean {
        selectedDeck?.let {
            if (it.preference!!.skin != null) {
                return true
            }
        }
        return false
    }

    fun setSelectedDeck(deck: Deck) {
        this.selectedDeck = deck
    }

    /**
     * Only the positive button applies the skin; the negative button has no listener and just
     * dismisses, leaving the deck unchanged.
     */
    private fun showDialog() {
        AlertDialog.Builder(this)
                .setMessage(getString(R.string.select_skin_dialog_deck_already_has_skin))
                .setPositiveButton(getString(R.string.select_skin_dialog_deck_already_has_button_txt_positive))
                { _, _ -> run {updateDeckSkin()} }
                .setNegativeButton(getString(R.string.select_skin_dialog_deck_already_has_button_txt_negative), null)
                .show()
    }

    private fun setupViewPager(viewPager: ViewPager) {
        pagerAdapterDeckSkins = PagerAdapterDeckSkins(supportFragmentManager)

        fragmentSkinExpertDecks = FragmentSkinExpertDecks()
        fragmentSkinMyDecks = FragmentSkinMyDecks()

        // The order of these two calls sets the tab order that initUI and activeTab rely on.
        pagerAdapterDeckSkins.addFragment(fragmentSkinExpertDecks, getString(R.string.screen_title_expert_decks))
        pagerAdapterDeckSkins.addFragment(fragmentSkinMyDecks, getString(R.string.screen_title_my_decks))
        viewPager.adapter = pagerAdapterDeckSkins
    }

    /**
     * The button is looked up again on each call, so this works from any caller once the layout is
     * set.
     */
    fun doEnableButton(isEnable: Boolean) {
        val button: Button = findViewById(R.id.button_activity_select_deck_next)
        button.isEnabled = isEnable

    }

    /**
     * Selecting a position in one list clears the other list's stored position and resets that
     * fragment, so at most one deck across both tabs is marked; a null position clears only the
     * named list, and an unknown fragment name changes nothing.
     */
    fun setSelectedPosition(position: Int?, fragmentName: String) {
        if (fragmentName == FragmentSkinMyDecks.FRAGMENT_NAME) {
            if (position != null) {
                listSelectedPositionMyDecks = position
                listSelectedPositionExpertDecks = null
                fragmentSkinMyDecks.setSelectedPosition(position)
                fragmentSkinExpertDecks.resetPosition(null)
            } else {
                listSelectedPositionMyDecks = null
                fragmentSkinMyDecks.setSelectedPosition(null)
            }

        } else if (fragmentName == FragmentSkinExpertDecks.FRAGMENT_NAME) {
            if (position != null) {
                listSelectedPositionExpertDecks = position
                listSelectedPositionMyDecks = null
                fragmentSkinExpertDecks.setSelectedPosition(position)
                fragmentSkinMyDecks.resetPosition(null)
            } else {
                listSelectedPositionExpertDecks = null
                fragmentSkinExpertDecks.setSelectedPosition(null)
            }
        }
    }

    /**
     * Otto delivers this only while the activity is registered between onResume and onPause, so a
     * sync that finishes while paused does not reach it.
     */
    @Subscribe
    fun onSyncFinishedDeckUpdate(event: SyncFinishEventDeckUpdate) {
        // Records the coin event for applying a skin for the current user before the analytics
        // push and finish.
        FCCoinController.saveCoins(this, FCDatabase.getAInstance(this@ActivitySelectDeckForSkin), CoinOffline.EVENT_APPLY_SKIN, true, FCUserController.getCurrentUserId().toString())
        // The elapsed time is read from the apply-skin task timer, which this call also removes.
        SFCAnalyticsManager.pushApplySkinClickEvent(this, selectedDeck,
                TaskTimerController.getSpendTimeAndRemoveTimer(TaskTimerController.TASK_OPEN_APPLY_SKIN), 200.toString())
        // Requires selectedDeck to be set; the stored value tells which list the chosen deck
        // belonged to, expert or my decks.
        if (selectedDeck!!.isExpert) {
            SharedPreferenceHelper.setSharedPreferenceString(this,
                    ACTIVE_FRAGMMENT_FROM_SKIN, ACTIVE_FRAGMMENT_FROM_SKIN_EXPERT_DECKS)
        } else {
            SharedPreferenceHelper.setSharedPreferenceString(this,
                    ACTIVE_FRAGMMENT_FROM_SKIN, ACTIVE_FRAGMMENT_FROM_SKIN_MY_DECKS)
        }
        // The skin screen below is told through this result.
        setResult(RESULT_OK)
        // Finishing here also runs onPause and onDestroy, which unregister from the bus and reset
        // both fragments' positions.
        finish()
    }

    override fun onResume() {
        super.onResume()
        // Registration is paired with onPause, so the subscriber is active only while this screen
        // is in the foreground.
        BusManager.register(this)
    }

    override fun onPause() {
        super.onPause()
        BusManager.unregister(this)
    }

    /**
     * These values are the bundle keys for saved state and the shared-preference key and values
     * written after a successful skin update.
     */
    companion object {
        var MY_DECKS_POSITION = "MY_DECKS_POSITION"
        var EXPERT_DECKS_POSITION = "EXPERT_DECKS_POSITION"
        var ACTIVE_TAB = "ACTIVE_TAB"
        var ACTIVE_FRAGMMENT_FROM_SKIN = "ACTIVE_FRAGMMENT_FROM_SKIN"
        var ACTIVE_FRAGMMENT_FROM_SKIN_MY_DECKS = "ACTIVE_FRAGMMENT_FROM_SKIN_MY_DECKS"
        var ACTIVE_FRAGMMENT_FROM_SKIN_EXPERT_DECKS = "ACTIVE_FRAGMMENT_FROM_SKIN_EXPERT_DECKS"
        var SELECTED_SKIN = "SELECTED_SKIN"
        var SELECTED_DECK = "SELECTED_DECK"
    }
}
