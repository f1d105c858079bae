/*
 * Shows the practice cards from one result group, correct or incorrect, as swipeable pages.
 * onCreate reads the starting index and group flag from the intent, populateCards loads that
 * group's cards and builds one root fragment per card, and initUI hands those fragments to a
 * ViewPager through the inner adapter. The toolbar title reads "label n / total" and
 * onPageSelected keeps it in step with the shown page. populateCards must run before initUI,
 * because the adapter and the first title read the lists it fills.
 */
package com.dratetia.smartflashcards.view.activity

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.dratetia.smartflashcards.R
import com.dratetia.smartflashcards.SmartFlashCardsApplication
import com.dratetia.smartflashcards.analytics.SFCAnalyticsEvent
import com.dratetia.smartflashcards.analytics.SFCAnalyticsManager
import com.dratetia.smartflashcards.conf.Constants
import com.dratetia.smartflashcards.practice.PracticeCard
import com.dratetia.smartflashcards.practice.PracticeController
import com.dratetia.smartflashcards.view.fragment.FragmentPracticeReviewCardViewRoot

class ActivityPracticeCardsReview : AppCompatActivity(), ViewPager.OnPageChangeListener {

    private var cards = ArrayList<PracticeCard>()
    private var titleString = ""
    /**
     * Built once, in the same order as cards, so index i holds the fragment for card i.
     */
    private var cardRootFragments = ArrayList<FragmentPracticeReviewCardViewRoot>()
    private var openingCard = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_practice_cards_review)

        // Zero-based page index, so 3 opens the fourth card.
        openingCard = intent.getIntExtra(Constants.KEY_POSITION, 0)
        populateCards(intent.getBooleanExtra(Constants.KEY_STATE, false))

        initUI()

        val event = SFCAnalyticsEvent()
        event.deck = SmartFlashCardsApplication.getCurrentlySelectedDeck(this)

        SFCAnalyticsManager.pushScreenView(this, "Summary Review View", event)
    }

    private fun initUI() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close_black_24dp)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val viewPagerCards = findViewById<ViewPager>(R.id.viewPagerCards)
        viewPagerCards.adapter = CardViewPagerAdapter(supportFragmentManager)
        // Keeps up to 20 pages on each side of the current one alive instead of destroying them.
        viewPagerCards.offscreenPageLimit = 20
        viewPagerCards.addOnPageChangeListener(this)

        // Assumes page 0; when openingCard is 3, selecting it below fires onPageSelected(3), which
        // sets the title to "label 4 / total".
        supportActionBar?.title = "$titleString 1 / ${cards.size}"

        viewPagerCards.currentItem = openingCard
    }

    fun populateCards(isCorrect: Boolean) {
        if (isCorrect) {
            titleString = "Correct"
            // The !! throws if the controller's map has no entry for this state.
            cards = PracticeController.getData()[PracticeController.STATE_CORRECT]!!
        } else {
            titleString = "Incorrect"
            cards = PracticeController.getData()[PracticeController.STATE_INCORRECT]!!
        }

        // Each card goes into its fragment's arguments under Constants.KEY_CARD; an empty group
        // yields no fragments and a pager with no pages.
        cards.forEach {
            val rootFragment = FragmentPracticeReviewCardViewRoot()
            val b = Bundle()
            b.putParcelable(Constants.KEY_CARD, it)
            rootFragment.arguments = b
            cardRootFragments.add(rootFragment)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            // The home button, shown as a close icon, ends the screen; any other item falls
            // through to super.
            android.R.id.home -> finish()
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageSelected(position: Int) {
        // Positions are zero-based, so position 0 shows as 1.
        supportActionBar?.title = "$titleString ${position + 1} / ${cards.size}"
    }

    inner class CardViewPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            // Returns the prebuilt instance for that position instead of creating a new one.
            return cardRootFragments[position]
        }

        override fun getCount(): Int {
            return cardRootFragments.size
        }

        // Pages are always treated as changed, so they get recreated
        override fun getItemPosition(item: Any): Int {
            return PagerAdapter.POSITION_NONE
        }
    }
}
