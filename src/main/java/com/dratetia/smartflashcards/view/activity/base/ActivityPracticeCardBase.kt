/*
 * Runs a practice session as a swipeable pager with one fragment per due card, letting the user
 * advance only one card past the last answered one. Subclasses supply the cards through
 * populateCards and are notified through the open hooks promptFinishPractice and finishPractice.
 * Each answer goes through onCardAnswered, which awards coins for correct answers, widens the
 * swipeable range and asks to finish after the last card. selectedPosition, lastPosition and
 * swipableCount are shared by the paging, answering, keyboard and archiving paths. The toolbar
 * menu is inflated according to whether the selected deck is expert, and it hosts the coin counter
 * that animates on each award.
 */
package com.dratetia.smartflashcards.view.activity.base

import android.content.Context
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.dratetia.alespacedrepetition.service.PLAService
import com.dratetia.matchinggame.UtilAnimateScore
import com.dratetia.sfcapi.cont.FCCoinController
import com.dratetia.sfcapi.cont.FCUserController
import com.dratetia.sfcapi.db.FCDatabase
import com.dratetia.sfcapi.db.SyncManager
import com.dratetia.sfcapi.db.models.card.Card
import com.dratetia.sfcapi.db.models.coin.CoinOffline
import com.dratetia.sfcapi.db.models.coin.KeepPracticeHistory
import com.dratetia.smartflashcards.R
import com.dratetia.smartflashcards.SmartFlashCardsApplication
import com.dratetia.smartflashcards.analytics.SFCAnalyticsManager
import com.dratetia.smartflashcards.conf.Constants
import com.dratetia.smartflashcards.util.bl.BLCommon
import com.dratetia.smartflashcards.util.bl.NetworkUtils
import com.dratetia.smartflashcards.view.custom.InterfaceCardContainerBase
import com.dratetia.smartflashcards.view.fragment.FragmentPracticeCardViewRoot
import com.dratetia.smartflashcards.view.utils.UIUtils

import kotlinx.android.synthetic.main.activity_card_container_base.*

import java.util.ArrayList

/**
 * Base activity class used to view all cards
 */
abstract class ActivityPracticeCardBase : AppCompatActivity(), InterfaceCardContainerBase, ViewPager.OnPageChangeListener {

    /**
     * Pager pages, parallel by index to cards; appended to in populateCards and indexed by
     * selectedPosition when a card is answered or archived.
     */
    private var cardRootFragments = ArrayList<FragmentPracticeCardViewRoot>()
    /**
     * Kept from onCreateOptionsMenu so item visibility can be changed later; it stays null until
     * the menu is created, and the toggles in showCardOptions then do nothing.
     */
    private var mMenu: Menu? = null
    private var selectedPosition: Int = 0
    private var cards: ArrayList<Card> = ArrayList<Card>()
    /**
     * Number of pages the adapter reports, starting at one so only the first card can be seen
     * until it is answered.
     */
    private var swipableCount: Int = 1
    /**
     * Index of the newest page as of the last answer; -1 means nothing has been answered, so
     * onCardVisible(0) still counts the first card as new.
     */
    private var lastPosition = -1
    /**
     * Bound from the points action view the first time the menu is created; showPoints skips
     * updates while it is null.
     */
    private var pointsView: TextView? = null
    private var imageViewStarStart: ImageView? = null
    private var imageViewStarEnd: ImageView? = null
    protected var totalNoOfCoins: Int = 0

    private var hasSampleDeckSelected = false
    private var isCurrentCardAnswered = false
    /**
     * Flag telling whether keep practice coins have to be handled
     */
    private var isNeedToHandleKeepPracticeCoins = false

    companion object {
        /**
         * Intent extra key read as a boolean in initValues; when absent it defaults to false.
         */
        val KEY_IS_NEED_TO_HANDLE_KEEP_PRACTICE_COINS: String = "KeepPracticeCoins"
    }

    /**
     * Called when activity is called first time
     *
     * @param savedInstanceState Saved instance of the activity if one is saved
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_card_container_base)
        // initValues must run first because handleCoinsRelatedToKeepPractice reads the flag it
        // loads from the intent, and the pager has to be set up in initUI before onViewLoad.
        initValues()
        handleCoinsRelatedToKeepPractice()
        initUI()
        onViewLoad()
    }

    /**
     * Method use to initialize the value
     */
    fun initValues() {
        totalNoOfCoins = 0
        hasSampleDeckSelected = BLCommon.hasSampleDeckSelected(this)
        // Only this intent flag decides whether keep-practice coins are considered, and it is read
        // once per creation.
        isNeedToHandleKeepPracticeCoins = intent.getBooleanExtra(KEY_IS_NEED_TO_HANDLE_KEEP_PRACTICE_COINS, false)
    }

    /**
     * Method to handle taking keep practice coins
     */
    fun handleCoinsRelatedToKeepPractice() {
        if (isNeedToHandleKeepPracticeCoins && !BLCommon.hasSampleDeckSelected(this)) {
            // Coins are given only if the controller reports that the currently selected deck is
            // eligible for the flashcard keep-practice event.
            if (FCCoinController.isEligibleForKeepPracticeCoins(FCDatabase.getAInstance(this), SmartFlashCardsApplication.getCurrentlySelectedDeck(this)?.id.toString(), KeepPracticeHistory.EVENT_KEEP_PRACTICE_FLASHCARD)) {
                val coins = FCCoinController.getCoinsForEvent(CoinOffline.EVENT_SUMMARY_PRACTICE_KEEP, FCDatabase.getAInstance(this))
                // Assigned rather than added, so the session counter starts at the keep-practice
                // award; initValues has just reset it to 0.
                totalNoOfCoins = coins
                UIUtils.showCustomToastCoins(this, "+$coins coins  ", "You chose to continue practicing. Nice job!", 3000)
                // Save coins
                FCCoinController.saveCoins(this, FCDatabase.getAInstance(this), CoinOffline.EVENT_SUMMARY_PRACTICE_KEEP, false, FCUserController.currentUserId.toString())
                //save keep practice event history
                val currentSelectedDeck = SmartFlashCardsApplication.getCurrentlySelectedDeck(this)
                // The event is recorded in history only after the coins are saved, and it uses the
                // same deck id string as the eligibility check.
                FCCoinController.saveKeepPracticeHistory(FCDatabase.getAInstance(this), currentSelectedDeck?.id.toString(), KeepPracticeHistory.EVENT_KEEP_PRACTICE_FLASHCARD)
            }
        }
    }

    /**
     * Initialize the UI
     */
    private fun initUI() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        // The toolbar has to become the support action bar before supportActionBar can be given
        // the close icon and up navigation.
        setSupportActionBar(toolbar)
        //assign icon
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close_black_24dp)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val adapter = CardViewPagerAdapter(supportFragmentManager)
        viewPagerCards.adapter = adapter
        // Keeps up to 20 pages on each side of the current one alive.
        viewPagerCards.offscreenPageLimit = 20
        viewPagerCards.addOnPageChangeListener(this)
        //hide loader
        progressbarLoading.visibility = View.GONE
        viewPagerCards.setPageTransformer(true, ZoomOutPageTransformer())
    }

    inner class CardViewPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        override fun getCount(): Int {
            if (cardRootFragments.size > 0) {
                // Exposing only swipableCount pages, not all fragments, is what stops the user
                // from swiping past the first unanswered card.
                return swipableCount
            } else {
                return 0
            }
        }

        override fun getItem(position: Int): Fragment {
            return cardRootFragments[position]
        }

        override fun getItemPosition(item: Any): Int {
            // POSITION_NONE makes the pager rebuild its pages on every notifyDataSetChanged, so a
            // raised swipableCount shows up at once.
            return PagerAdapter.POSITION_NONE
        }

    }

    /**
     * Can be used to populate all cards
     *
     * @param dueCards List of due cards
     */
    open fun populateCards(dueCards: ArrayList<Card>) {
        this.cards = dueCards
        // Each card gets its own root fragment that receives the card as a parcelable argument
        // under Constants.KEY_CARD.
        if (dueCards.size > 0) {
            for (card in dueCards) {
                val fragment = FragmentPracticeCardViewRoot()
                val bundle = Bundle()
                bundle.putParcelable(Constants.KEY_CARD, card)
                fragment.arguments = bundle
                cardRootFragments.add(fragment)
            }
        }

        // The adapter is told about the new fragments; because swipableCount is still 1, only the
        // first card becomes reachable.
        viewPagerCards.adapter?.notifyDataSetChanged()
        viewPagerCards.invalidate()
        supportActionBar?.title = "1 / ${dueCards.size}"
        progressbarLoading.visibility = View.GONE
        // Runs keyboard handling for the first card, since onPageSelected does not fire for the
        // initial page.
        onCardVisible(0)
    }

    /**
     * Called when edit option selected from the menu
     */
    private fun editCard() {
        if (cards.size > 0) {
            // The first card of the list is passed on, whatever page is selected.
            val card = cards[0]
            onEditCard(card)
        }
    }

    /**
     * Called when page selected
     *
     * @param position Position of the page
     */
    override fun onPageSelected(position: Int) {
        // The title is one-based, for example position 2 of 5 cards shows "3 / 5".
        supportActionBar?.title = "${position + 1} / ${cards.size}"
        // Stored so that answering and archiving act on the page the user is looking at.
        selectedPosition = position
        onCardVisible(position)
        showCardOptions(position)
    }

    /**
     * Updates the menu options for the card at the given position
     *
     * @param position Position of the card
     */
    fun showCardOptions(position: Int) {
        // Throws if position is outside cards. The edit item is hidden in both branches, and only
        // archive visibility depends on the archived flag.
        if (cards[position].archived) {
            mMenu?.findItem(R.id.edit)?.setVisible(false)
            mMenu?.findItem(R.id.archive)?.setVisible(false)
        } else {
            mMenu?.findItem(R.id.archive)?.setVisible(true)
            mMenu?.findItem(R.id.edit)?.setVisible(false)
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    /**
     * Called when the current card has been answered
     */
    fun onCardAnswered(isCorrect: Boolean) {
        // The answered flag is set first, so a later archive of this card does not count it as
        // answered again.
        cardRootFragments[selectedPosition].isAnswered = true
        // Records the index of the newest page before it is extended. Example with 3 cards and
        // nothing answered: lastPosition becomes 0 and swipableCount becomes 2.
        lastPosition = swipableCount - 1
        val card = cardRootFragments[selectedPosition].mCard
        handlePointCalculation(card!!, isCorrect)

        // Continuing that example, the third answer finds swipableCount equal to 3, which is not
        // less than 3, so the range stays as it is and the finish prompt runs.
        if (swipableCount < cards.size) {
            swipableCount++
        } else {
            promptFinishPractice(true)
        }
        viewPagerCards.adapter?.notifyDataSetChanged()
    }

    /**
     * Point calculation for an answered card
     * @param card card to process
     * @param isCorrect card answered correctly or not
     */
    fun handlePointCalculation(card: Card, isCorrect: Boolean) {
        // Sample decks and wrong answers earn nothing. A card type outside the three listed types
        // falls through with an empty event string, which is still passed to the coin lookup and
        // save.
        if (!hasSampleDeckSelected && isCorrect) {
            var event = ""
            event = when {
                card.activityType == PLAService.CARD_TYPE_CONFIDENCE -> CoinOffline.EVENT_PRACTICE_CONFIDENCE_CORRECTLY
                card.activityType == PLAService.CARD_TYPE_FILL_IN -> CoinOffline.EVENT_PRACTICE_FILL_IN_CORRECTLY
                card.activityType == PLAService.CARD_TYPE_MULTIPLE_CHOICE -> CoinOffline.EVENT_PRACTICE_MCQ_CORRECTLY
                else -> ""
            }
            incrementPoints(FCCoinController.getCoinsForEvent(event, FCDatabase.getAInstance(this)))
            // The counter is updated before the star animation plays over it.
            UtilAnimateScore.animate(pointsView, imageViewStarStart, imageViewStarEnd)
            FCCoinController.saveCoins(this, FCDatabase.getAInstance(this), event, false, FCUserController.currentUserId.toString())
        }
    }

    /**
     * Increments the number of coins collected
     */
    fun incrementPoints(noOfCoins: Int) {
        totalNoOfCoins += noOfCoins

        showPoints()
    }

    /**
     * Shows the number of coins collected
     */
    fun showPoints() {
        // The text and the accessibility description are set together, so screen readers announce
        // the same count that is shown.
        if (pointsView != null) {
            pointsView?.setText(totalNoOfCoins.toString())
        }
        if (pointsView != null) {
            pointsView?.setContentDescription(getString(R.string.studytools_coins, totalNoOfCoins))
        }
    }


    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // A missing selected deck throws here because the menu variant depends on the deck's
        // expert flag.
        val deck = SmartFlashCardsApplication.getCurrentlySelectedDeck(this) ?: throw NullPointerException()
        if (deck.isExpert) {
            menuInflater.inflate(R.menu.menu_card_view_expert, menu)
        } else {
            menuInflater.inflate(R.menu.menu_card_view_active, menu)
        }
        mMenu = menu
        // Edit and delete start hidden. Archive visibility is then set per card in
        // showCardOptions.
        mMenu?.findItem(R.id.edit)?.setVisible(false)
        mMenu?.findItem(R.id.delete)?.setVisible(false)
        val item = menu?.findItem(R.id.action_points)
        // The points views are bound only once, and the action view is assumed to exist, so a
        // later re-creation of the menu keeps the first views.
        if (pointsView == null && item != null) {
            pointsView = item.actionView!!.findViewById(R.id.points)
            imageViewStarStart = item!!.actionView.findViewById(R.id.imageViewStarStart)
            imageViewStarEnd = item!!.actionView.findViewById(R.id.imageViewStarEnd)
            imageViewStarStart?.visibility = View.INVISIBLE
            imageViewStarEnd?.visibility = View.INVISIBLE
            showPoints()
        }
        // Coins are never awarded for sample decks, so the counter item is hidden for them.
        if (BLCommon.hasSampleDeckSelected(this) && menu != null) {
            val item = menu.findItem(R.id.action_points)
            item?.isVisible = false
        }
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Method use to finish the activity or finish practice
     */
    open fun finishPractice(isPracticeCompleted: Boolean) {

    }

    /**
     * Method use to archive the card from the deck
     */
    private fun archiveCard() {
        // Archiving is synced to the server, so without a connection only an error dialog is
        // shown.
        if (NetworkUtils.isNetworkConnected(this)) {
            SFCAnalyticsManager.pushCardArchiveEvent(this, SmartFlashCardsApplication.getCurrentlySelectedDeck(this), cards[selectedPosition], "Practice", true)
            SyncManager.archiveOrRestoreCard(this@ActivityPracticeCardBase, SmartFlashCardsApplication.getCurrentlySelectedDeck(this)!!.id!!, cards[selectedPosition], true, SmartFlashCardsApplication.getCurrentlySelectedDeck(this)!!.isExpert)
            onArchiveCard()
            // An unanswered archived card is counted as a wrong answer, which raises swipableCount
            // so the next page exists before the pager moves to it.
            if (!cardRootFragments[selectedPosition].isAnswered) onCardAnswered(false)
            cardRootFragments[selectedPosition].setArchived()
            // Moves to the page after the archived card.
            viewPagerCards.currentItem = selectedPosition + 1
        } else {
            NetworkUtils.showNetworkErrorDialog(this, getString(R.string.dialog_archive_card_network_error_message))
        }
    }

    /**
     * Called when any of the menu item is selected
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        val id = item?.getItemId()
        if (id == android.R.id.home) {
            // The close icon in the toolbar ends the session as not completed.
            finishPractice(false)

        } else if (id == R.id.archive) {
            archiveCard()

        } else if (id == R.id.edit) {
            editCard()
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Empty hook run by onCardAnswered once the last card has been answered.
     */
    open fun promptFinishPractice(isPracticeCompleted: Boolean) {

    }

    /**
     * Handles the keyboard depending on the type of the visible card
     */
    open fun onCardVisible(position: Int) {
        // Nothing can be shown before populateCards has added fragments.
        if (cardRootFragments.size == 0) {
            return
        }

        //Show keyboard for unanswered fill-in cards, hide it otherwise
        if (position > lastPosition) {
            if (cardRootFragments[position]?.mCard != null) {

                val card = cardRootFragments[position]?.mCard
                if (card?.activityType == PLAService.CARD_TYPE_FILL_IN) {
                    // The text field is focused before the keyboard is toggled, so the input goes
                    // to the fill-in answer.
                    cardRootFragments[position]?.focusTextView()
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
                } else {
                    val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputManager.hideSoftInputFromWindow(this.window.decorView.windowToken, 0)
                }
            }
        } else {
            // Going back to an earlier page hides the keyboard, using the window's decor view
            // token.
            val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(this.window.decorView.windowToken, 0)
        }
    }
}
