/*
 * Lets the user edit the front and back text of the currently selected card, shown as two tabs.
 * onCreate loads the card from the application and fills both fields. The save menu item checks
 * both fields, locks the screen and builds a new Card from the loaded card's identity fields plus
 * the edited text. It passes that card to SyncManager.updateCard and sends analytics events. The
 * screen closes when a SyncFinishEvent arrives on the bus, which it only listens for between
 * onResume and onPause, and isSaving tells onPrepareOptionsMenu to disable the menu once saving
 * starts.
 */
package com.dratetia.smartflashcards.view.activity

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.view.inputmethod.InputMethodManager
import android.widget.TabHost
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.dratetia.sfcapi.cont.FCUserController
import com.dratetia.sfcapi.db.SyncFinishEvent
import com.dratetia.sfcapi.db.SyncManager
import com.dratetia.sfcapi.db.eventbus.BusManager
import com.dratetia.sfcapi.db.models.card.Answer
import com.dratetia.sfcapi.db.models.card.Card
import com.dratetia.sfcapi.db.models.card.Option
import com.dratetia.sfcapi.db.models.card.Question
import com.dratetia.sfcapi.db.models.card.Stats
import com.dratetia.sfcapi.util.bl.BLCommon
import com.dratetia.smartflashcards.R
import com.dratetia.smartflashcards.SmartFlashCardsApplication
import com.dratetia.smartflashcards.analytics.SFCAnalyticsEvent
import com.dratetia.smartflashcards.analytics.SFCAnalyticsManager
import com.dratetia.smartflashcards.analytics.TaskTimerController
import com.squareup.otto.Subscribe
import io.realm.RealmList
import kotlinx.android.synthetic.main.activity_edit_card.*

class ActivityEditCard : AppCompatActivity() {


    // The card being edited, read in onCreate; requestSaveCard copies its ids, deck, creator
    // fields, temp id and creation time into the card it sends.
    lateinit var mCard : Card
    // Set to true when saveCard passes its checks and never set back to false here, so the menu
    // stays disabled for the rest of this screen's life.
    var isSaving = false

    override fun onCreate(savedInstanceState: Bundle?) {


        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_edit_card)

        // The !! throws if no card is currently selected, so this screen can only be opened after
        // a card has been selected.
        mCard = SmartFlashCardsApplication.getCurrentlySelectedCard(this)!!
        initUI()
        val inputMethodManager = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.showSoftInput(editTextQuestion, InputMethodManager.SHOW_IMPLICIT)

        // requestSaveCard reads and removes this timer, so the reported time runs from opening the
        // screen to pressing save.
        TaskTimerController.startTimer(TaskTimerController.TASK_CARD_EDIT)

    }

    private fun initUI()
    {
        toolbar.title = getString(R.string.screen_title_edit_card)
        toolbar.contentDescription = getString(R.string.screen_title_edit_card)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // setup() has to run before addTab because this TabHost comes from the layout rather than
        // from a TabActivity.
        tabHost.setup()

        // Each tab uses the same string as its tag and its label, and shows an existing view from
        // the layout as its content.
        val tabSpecFront: TabHost.TabSpec = tabHost.newTabSpec(getString(R.string.text_front_question))
        tabSpecFront.setContent(R.id.tabFront)
        tabSpecFront.setIndicator(getString(R.string.text_front_question))
        tabHost.addTab(tabSpecFront)

        val tabSpecBack: TabHost.TabSpec = tabHost.newTabSpec(getString(R.string.text_back_answer))
        tabSpecBack.setContent(R.id.tabBack)
        tabSpecBack.setIndicator(getString(R.string.text_back_answer))
        tabHost.addTab(tabSpecBack)

        tabHost.tabWidget.getChildAt(0).setBackgroundResource(R.drawable.drawable_tab_item_background)
        tabHost.tabWidget.getChildAt(1).setBackgroundResource(R.drawable.drawable_tab_item_background)

        // These starting colours match case 0 of the listener below because tab 0 is selected at
        // start.
        var tabTextView: TextView = tabHost.tabWidget.getChildAt(0).findViewById(android.R.id.title)
        tabTextView.setTextColor(Color.WHITE)
        tabTextView = tabHost.tabWidget.getChildAt(1).findViewById(android.R.id.title)
        tabTextView.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))

        tabTextView = tabHost.tabWidget.getChildAt(0).findViewById(android.R.id.title)
        tabTextView.setAllCaps(false)
        tabTextView = tabHost.tabWidget.getChildAt(1).findViewById(android.R.id.title)
        tabTextView.setAllCaps(false)

        // The selected tab's title is white, the other one uses the accent colour
        tabHost.setOnTabChangedListener({
            when (tabHost.currentTab) {
                0 -> {
                    var tabTextView: TextView = tabHost.tabWidget.getChildAt(0).findViewById(android.R.id.title)
                    tabTextView.setTextColor(Color.WHITE)
                    tabTextView = tabHost.tabWidget.getChildAt(1).findViewById(android.R.id.title)
                    tabTextView.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
                }
                1 -> {
                    var tabTextView: TextView = tabHost.tabWidget.getChildAt(0).findViewById(android.R.id.title)
                    tabTextView.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
                    tabTextView = tabHost.tabWidget.getChildAt(1).findViewById(android.R.id.title)
                    tabTextView.setTextColor(Color.WHITE)
                }
            }
        })
        tabHost.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED)

        // append leaves the cursor after the loaded text; the back side shows only the first
        // option, the same single option that requestSaveCard writes back.
        editTextQuestion.append(mCard.question?.prompt)
        editTextAnswer.append(mCard.answer?.options?.get(0)?.value)

        val inputMethodManager = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
    }

    // Checks the front first, then the back, and stops at the first empty field by marking it and
    // switching to its tab. For example, if both are empty, only the question gets the error and
    // tab 0 is shown. Clearing the error on a field that passes removes a message left from an
    // earlier try.
    private fun saveCard() {
        if (editTextQuestion.text.isNullOrEmpty()) {
            editTextQuestion.error = getString(R.string.error_front_and_back_empty)
            tabHost.currentTab = 0;
            return
        } else {
            editTextQuestion.error = null
        }
        if (editTextAnswer.text.isNullOrEmpty()) {
            editTextAnswer.error = getString(R.string.error_front_and_back_empty)
            tabHost.currentTab = 1;
            return
        } else  {
            editTextAnswer.error = null
        }

        // Locks the fields and the up button before sending so the text can't change mid-save;
        // invalidateOptionsMenu makes onPrepareOptionsMenu run again and disable the items.
        isSaving = true
        editTextQuestion.isEnabled = false
        editTextAnswer.isEnabled = false
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        invalidateOptionsMenu()
        progressView.visibility = View.VISIBLE
        val progressViewLabel = progressView.findViewById<TextView>(R.id.label)
        progressViewLabel.text = "Saving.."
        requestSaveCard()
    }

    private fun requestSaveCard()
    {
        // A fresh Card is built rather than changing mCard, so any field of mCard not copied below
        // is not carried into the update.
        val card = Card()
        var question = Question()
        var stats = Stats()
        var answer = Answer()

        card.question = question
        card.stats = stats

        card.answer = answer
        card.creatorId = FCUserController.getCurrentUserId()
        card.deckId = mCard.deckId
        card.id = mCard.id
        card.creatorPlatform = mCard.creatorPlatform
        card.creatoredType = mCard.creatoredType
        card.creatoredSource = mCard.creatoredSource
        card.tempId = mCard.tempId
        card.questionText = editTextQuestion.text.toString()

        // Kind, media and prompt type are fixed values; the front text is stored both in
        // questionText and in question.prompt.
        card.question?.kind = "SHORT_ANSWER"
        card.question?.url = "http://somehost/someimg.jpg"
        card.question?.prompt = editTextQuestion.text.toString()
        card.question?.media = "TEXT"
        card.question?.promptType = "TEXT"
        card.createdAt = mCard.createdAt
        card.updatedAt = BLCommon.getCurrentMobileTime()
        // The answer gets exactly one option, with id "1", and correctAnswerIndex 0 points to it.
        card.answer?.options = RealmList<Option>()
        card.answer?.correctAnswerIndex = 0
        val option = Option()
        option.type = "TEXT"
        option.value = editTextAnswer.text.toString()
        option.caseSensitive = false;
        option.id = (1).toString()
        card.answer?.options?.add(option)

        // Control comes back through the bus: onSyncFinished closes the screen when the sync
        // reports it has finished.
        SyncManager.updateCard(this, card)

        // getSpendTimeAndRemoveTimer ends the timer started in onCreate and reports its time with
        // the saved card and the current deck.
        SFCAnalyticsManager.pushCardEditSaveEvent(this, card, SmartFlashCardsApplication.getCurrentlySelectedDeck(this), TaskTimerController.getSpendTimeAndRemoveTimer(TaskTimerController.TASK_CARD_EDIT))
        val sfcAnalyticsEvent : SFCAnalyticsEvent = SFCAnalyticsEvent()
        sfcAnalyticsEvent.deck = SmartFlashCardsApplication.getCurrentlySelectedDeck(this)
        sfcAnalyticsEvent.card = card

        SFCAnalyticsManager.pushScreenView(this, "Edit Manual Cards View", sfcAnalyticsEvent)
    }

    // The menu comes from menu_new_card and must contain the item with id save that
    // onOptionsItemSelected and onPrepareOptionsMenu look for.
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val inflater : MenuInflater = menuInflater;
        inflater.inflate(R.menu.menu_new_card, menu)
        return super.onCreateOptionsMenu(menu)
    }

    // Home closes the screen without saving, save runs the checks; both cases still pass the item
    // on to super.
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {

            android.R.id.home -> {
                finish()
            }

            R.id.save -> {
                saveCard()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    // This only ever disables items; it runs again after invalidateOptionsMenu in saveCard.
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        val menuItemHome: MenuItem? = menu?.findItem(android.R.id.home)
        val menuItemSave : MenuItem? = menu?.findItem(R.id.save)

        if (isSaving) {
            menuItemHome?.isEnabled = false
            menuItemSave?.isEnabled = false
        }
        return super.onPrepareOptionsMenu(menu)
    }

    // Any SyncFinishEvent received while registered closes the screen, without checking which card
    // it concerns.
    @Subscribe
    fun onSyncFinished(event: SyncFinishEvent) {
        finish()
    }

    // Registering here and unregistering in onPause means events posted while the screen is paused
    // are not delivered to this activity.
    override fun onResume() {
        super.onResume()
        BusManager.register(this)
    }
    override fun onPause() {
        super.onPause()
        BusManager.unregister(this)
        // Hides the keyboard that onCreate and initUI showed, so it doesn't stay open over the
        // next screen.
        val inputMethodManager : InputMethodManager = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(window.decorView.getWindowToken(), 0)
    }
}
