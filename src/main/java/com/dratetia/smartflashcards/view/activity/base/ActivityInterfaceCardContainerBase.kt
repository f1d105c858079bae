package com.dratetia.smartflashcards.view.activity.base

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.dratetia.sfcapi.db.SyncManager
import com.dratetia.sfcapi.db.models.card.Card
import com.dratetia.smartflashcards.R
import com.dratetia.smartflashcards.SmartFlashCardsApplication
import com.dratetia.smartflashcards.analytics.SFCAnalyticsManager
import com.dratetia.smartflashcards.conf.Constants
import com.dratetia.smartflashcards.cont.CardController
import com.dratetia.smartflashcards.util.bl.NetworkUtils
import com.dratetia.smartflashcards.view.custom.InterfaceCardContainerBase
import com.dratetia.smartflashcards.view.fragment.FragmentCardViewRoot
import com.dratetia.smartflashcards.view.utils.CardKind

import kotlinx.android.synthetic.main.activity_card_container_base.*

import java.util.ArrayList

/**
 * Base activity used to page through a deck's cards, one FragmentCardViewRoot per card. The card
 * list's filter, sort and tapped position come in the intent (Constants.KEY_FILTER_BY, KEY_SORT_BY,
 * KEY_POSITION); the subclass loads the cards with that filter and sort and hands them to
 * populateCards, so the pager opens on the tapped card.
 */
abstract class ActivityInterfaceCardContainerBase : AppCompatActivity(), InterfaceCardContainerBase, ViewPager.OnPageChangeListener {

    private var cardRootFragments = ArrayList<FragmentCardViewRoot>()
    private var mMenu: Menu? = null
    private var selectedPosition: Int = 0
    private var cards: ArrayList<Card> = ArrayList<Card>()
    /**
     * Deck type of the list the cards come from. Cards of an archived deck are only viewed: the
     * list hides their options, and so does this screen.
     */
    private var fragmentType: String? = null

    var selectedFilterByOption: Int = CardController.FILTER_BY_UNARCHIVED_CARDS
    var selectedSortByOption: Int = CardController.SORT_BY_LAST_MODIFIED

    /**
     * Called when activity is called first time
     *
     * @param savedInstanceState Saved instance of the activity if one is saved
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_card_container_base)
        initValues()
        initUI()
        onViewLoad()
    }

    /**
     * Reads the card list's options: the subclass reads the filter and sort after super.onCreate.
     */
    fun initValues() {
        selectedPosition = intent.getIntExtra(Constants.KEY_POSITION, 0)
        selectedFilterByOption = intent.getIntExtra(Constants.KEY_FILTER_BY, CardController.FILTER_BY_UNARCHIVED_CARDS)
        selectedSortByOption = intent.getIntExtra(Constants.KEY_SORT_BY, CardController.SORT_BY_LAST_MODIFIED)
    }

    /**
     * Initialize the UI
     */
    private fun initUI() {
        setSupportActionBar(toolbar)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close_black_24dp)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        viewPagerCards.adapter = CardViewPagerAdapter(supportFragmentManager)
        viewPagerCards.addOnPageChangeListener(this)
        viewPagerCards.setPageTransformer(true, ZoomOutPageTransformer())
    }

    inner class CardViewPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        override fun getCount(): Int {
            return cardRootFragments.size
        }

        override fun getItem(position: Int): Fragment {
            return cardRootFragments[position]
        }

        // Rebuilds the pages on every notifyDataSetChanged, so cards given later are shown.
        override fun getItemPosition(item: Any): Int {
            return PagerAdapter.POSITION_NONE
        }
    }

    /**
     * Shows the given cards, opening at the position the intent carried.
     *
     * @param cards Cards to page through, in the list's order
     * @param fragmentType Deck type of the list ("ARCHIVED_DECKS" hides the card options)
     */
    open fun populateCards(cards: ArrayList<Card>, fragmentType: String?) {
        this.cards = cards
        this.fragmentType = fragmentType
        cardRootFragments.clear()
        for (card in cards) {
            val fragment = FragmentCardViewRoot()
            val bundle = Bundle()
            bundle.putParcelable(Constants.KEY_CARD, card)
            fragment.arguments = bundle
            cardRootFragments.add(fragment)
        }
        viewPagerCards.adapter?.notifyDataSetChanged()
        progressbarLoading.visibility = View.GONE

        // The list may have changed since the tap (a sync); the first card is shown then.
        if (selectedPosition >= cards.size) {
            selectedPosition = 0
        }
        viewPagerCards.setCurrentItem(selectedPosition, false)
        // The counter is 1-based: the third of 10 cards shows "3 / 10".
        supportActionBar?.title = "${selectedPosition + 1} / ${cards.size}"
        showCardOptions(selectedPosition)
        onDataSetChanged()
    }

    override fun onPageSelected(position: Int) {
        supportActionBar?.title = "${position + 1} / ${cards.size}"
        selectedPosition = position
        showCardOptions(position)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    /**
     * Updates the menu for the card at the given position, with the card list's rules: nothing for
     * an archived deck's cards; archive for cards not archived yet; edit for short-answer cards
     * made on mobile and not archived (the expert menu has no edit).
     */
    fun showCardOptions(position: Int) {
        if (cards.size <= position) {
            return
        }
        val card = cards[position]
        val isViewOnly = fragmentType == "ARCHIVED_DECKS"
        mMenu?.findItem(R.id.archive)?.isVisible = !isViewOnly && !card.archived
        mMenu?.findItem(R.id.edit)?.isVisible = !isViewOnly && !card.archived &&
                card.creatorPlatform == "Mobile" && card.question?.kind == CardKind.CARD_KIND_SHORT_ANSWER
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val deck = SmartFlashCardsApplication.getCurrentlySelectedDeck(this)
        if (deck?.isExpert == true) {
            menuInflater.inflate(R.menu.menu_card_view_expert, menu)
        } else {
            menuInflater.inflate(R.menu.menu_card_view_active, menu)
        }
        mMenu = menu
        // Viewing earns no coins, and cards are deleted from the card list.
        mMenu?.findItem(R.id.action_points)?.isVisible = false
        mMenu?.findItem(R.id.delete)?.isVisible = false
        showCardOptions(selectedPosition)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Archives the card on screen, then tells the subclass. Needs a connection, as in the card
     * list; offline only the error dialog is shown.
     */
    private fun archiveCard() {
        val deck = SmartFlashCardsApplication.getCurrentlySelectedDeck(this)
        if (cards.size <= selectedPosition || deck == null) {
            return
        }
        if (NetworkUtils.isNetworkConnected(this)) {
            val card = cards[selectedPosition]
            SFCAnalyticsManager.pushCardArchiveEvent(this, deck, card, "View Cards", true)
            SyncManager.archiveOrRestoreCard(this@ActivityInterfaceCardContainerBase, deck.id!!, card, true, deck.isExpert)
            mMenu?.findItem(R.id.archive)?.isVisible = false
            mMenu?.findItem(R.id.edit)?.isVisible = false
            onArchiveCard()
        } else {
            NetworkUtils.showNetworkErrorDialog(this, getString(R.string.dialog_archive_card_network_error_message))
        }
    }

    /**
     * Called when any of the menu item is selected
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        val id = item?.itemId
        if (id == android.R.id.home) {
            finish()
        } else if (id == R.id.archive) {
            archiveCard()
        } else if (id == R.id.edit && cards.size > selectedPosition) {
            onEditCard(cards[selectedPosition])
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onViewLoad() {
    }

    override fun onDataSetChanged() {
    }
}
