/*
 * Shows a read-only, swipeable preview of cards that are fetched from the server by their IDs for
 * one bundle. onCreate first sets up a toolbar and an empty ViewPager, then requests the cards
 * asynchronously. On success, each returned card is converted to a Card model and wrapped in its
 * own FragmentCardViewRoot, and the pager adapter is told to rebuild. On failure, a toast is shown
 * and the activity closes. The fragment list, the card list and the selected position are shared
 * between the network callback, the adapter and the page listener, which keeps the "n / total"
 * title current.
 */
package com.dratetia.smartflashcards.view.activity.preview

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.dratetia.sfcapi.callbacks.FCCallback
import com.dratetia.sfcapi.callbacks.FCError
import com.dratetia.sfcapi.callbacks.FCResponse
import com.dratetia.sfcapi.cont.FCQuestionController
import com.dratetia.sfcapi.db.SyncHelper
import com.dratetia.sfcapi.db.models.card.Card
import com.dratetia.sfcapi.models.question.FCCard
import com.dratetia.sfcapi.models.question.FCPreviewCardRequest
import com.dratetia.sfcapi.models.question.FCQuestionResponse
import com.dratetia.smartflashcards.R
import com.dratetia.smartflashcards.conf.Constants
import com.dratetia.smartflashcards.view.activity.base.ZoomOutPageTransformer
import com.dratetia.smartflashcards.view.custom.InterfaceCardContainerBase
import com.dratetia.smartflashcards.view.fragment.FragmentCardViewRoot
import com.dratetia.smartflashcards.view.utils.UIUtils

class ActivityPreviewCardContainerBase : AppCompatActivity(), ViewPager.OnPageChangeListener, InterfaceCardContainerBase {
    /**
     * Backing list read directly by CardViewPagerAdapter, so any change to it must be followed by
     * notifyDataSetChanged.
     */
    private var cardRootFragments = ArrayList<FragmentCardViewRoot>()
    private var cards = ArrayList<Card>()
    /**
     * Zero-based pager index; the title shows it plus one, e.g. index 2 of 5 cards reads "3 / 5".
     */
    private var selectedPosition = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preview_card_container_base)

        // The UI must be set up first so the adapter and page listener exist before the
        // asynchronous callback fills them; until then the adapter's count is 0.
        initUI()
        initData()
    }

    fun initUI() {
        setSupportActionBar(findViewById(R.id.toolbar_preview) as Toolbar)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close_black_24dp)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Preview Cards"

        val adapter = CardViewPagerAdapter(supportFragmentManager)
        findViewById<ViewPager>(R.id.viewPagerPreviewCards).adapter = adapter
        findViewById<ViewPager>(R.id.viewPagerPreviewCards).addOnPageChangeListener(this)

        findViewById<ViewPager>(R.id.viewPagerPreviewCards).setPageTransformer(true, ZoomOutPageTransformer())
    }

    fun initData() {
        // Callers must pass the IDs as a serializable ArrayList<String> under
        // KEY_PREVIEW_CARD_IDS; getStringExtra yields null when no bundle ID was supplied.
        val previewCardIds = intent.getSerializableExtra(KEY_PREVIEW_CARD_IDS) as ArrayList<String>
        val bundleId = intent.getStringExtra(KEY_BUNDLE_ID)

        val previewCardRequest = FCPreviewCardRequest()
        previewCardRequest.questionIds = previewCardIds
        FCQuestionController.getPreviewCards(this, previewCardRequest, bundleId,
            object : FCCallback<FCQuestionResponse> {
                override fun onSuccess(severTime: Long, response: FCResponse<FCQuestionResponse>) {
                    previewCards(response.data())
                }

                // Only server and network error codes map to a message; the preview then closes
                // because there is nothing to show.
                override fun onFailure(error: FCError) {
                    var message = ""
                    if (error.code() == FCError.ERROR_CODE_SERVER) {
                        message = getString(R.string.server_error_preview_cards_not_availabe)
                    } else if (error.code() == FCError.ERROR_CODE_NETWORK) {
                        message = getString(R.string.dialog_network_error_message)
                    }
                    UIUtils.showCustomToast(this@ActivityPreviewCardContainerBase, message, Toast.LENGTH_SHORT)
                    finish()
                }
            })
    }

    fun previewCards(data: FCQuestionResponse) {
        val fcCards = data.cards
        // With zero cards there is nothing to page through, so the activity closes before the
        // loading indicator is hidden.
        if (fcCards!!.size == 0) {
            UIUtils.showCustomToast(this, "No preview cards available", Toast.LENGTH_SHORT)
            finish()
            return
        }
        findViewById<ProgressBar>(R.id.progressbarLoading_previewCards).visibility = View.GONE
        val cards: ArrayList<Card> = convertFCCardsToCards(fcCards as ArrayList<FCCard>)
        populateCards(cards)
    }

    /**
     * Conversion keeps response order, so pager position i shows the i-th card returned by the
     * server.
     */
    fun convertFCCardsToCards(FCCards: ArrayList<FCCard>): ArrayList<Card> {
        val cards = ArrayList<Card>()
        for (fcCard in FCCards) {
            val card: Card = SyncHelper.getCard(fcCard)
            cards.add(card)
        }
        return cards
    }

    fun populateCards(cards: ArrayList<Card>) {
        this.cards = cards
        for (card in cards) {
            val fragmentCardViewRoot = FragmentCardViewRoot()

            val bundleCard = Bundle()

            // The card travels as a Parcelable in the fragment's arguments under
            // Constants.KEY_CARD, which survive fragment recreation.
            bundleCard.putParcelable(Constants.KEY_CARD, card)
            fragmentCardViewRoot.arguments = bundleCard

            cardRootFragments.add(fragmentCardViewRoot)
        }
        val pagerAdapter = findViewById<ViewPager>(R.id.viewPagerPreviewCards).adapter
        if (pagerAdapter != null) {
            // Combined with getItemPosition returning POSITION_NONE, this makes the pager drop and
            // re-request every page.
            pagerAdapter.notifyDataSetChanged()
        }
        supportActionBar?.setTitle((selectedPosition + 1).toString() + " / " + cards.size)
        findViewById<ViewPager>(R.id.viewPagerPreviewCards).setCurrentItem(selectedPosition, true)
    }

    /**
     * Hands out the pre-built fragment instances by index instead of creating new ones in getItem.
     */
    inner class CardViewPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            return cardRootFragments[position]
        }

        override fun getCount(): Int {
            return cardRootFragments.size
        }

        // Always recreate pages so newly added cards are shown
        override fun getItemPosition(`object`: Any): Int {
            return POSITION_NONE
        }
    }

    override fun onPageScrollStateChanged(state: Int) {}

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    /**
     * Keeps the toolbar counter in step with swipes; the pages themselves need no update.
     */
    override fun onPageSelected(position: Int) {
        selectedPosition = position
        supportActionBar?.setTitle((selectedPosition + 1).toString() + " / " + cards.size)
    }

    /**
     * These container callbacks do nothing here, so edit, archive or reload requests from a card
     * fragment have no effect on this screen.
     */
    override fun onEditCard(card: Card) {}
    override fun onDataSetChanged() {}
    override fun onViewLoad() {}
    override fun onArchiveCard() {}

    /**
     * The home button shows the close icon set in initUI and ends the preview; the event is still
     * passed on to super.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> finish()

            else -> {}
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Extra keys that callers must use when starting this activity.
     */
    companion object {
        var KEY_PREVIEW_CARD_IDS = "previewCardIds"
        var KEY_BUNDLE_ID = "bundleId"
    }
}
