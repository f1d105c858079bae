/*
 * A screen that builds a text flashcard from two edit fields on separate front and back tabs.
 * Pressing save checks that both fields are filled, locks the form and menu, shows a progress
 * view, and hands a new Card with one text option to SyncManager. It also records an analytics
 * screen view. The screen closes when a SyncFinishEvent reaches it over the event bus. It
 * subscribes to that bus only between onResume and onPause.
 */
package com.dratetia.smartflashcards.view.activity

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast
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
import com.dratetia.smartflashcards.view.utils.UIUtils
import com.squareup.otto.Subscribe
import io.realm.RealmList
import kotlinx.android.synthetic.main.activity_new_card.*

class ActivityNewCard : AppCompatActivity() {
    // Set to true once a save starts and read by onPrepareOptionsMenu to disable menu items;
    // nothing in this class sets it back to false.
    var isSaving = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_card)

        initUI()
    }

    // Builds the toolbar and two tabs (index 0 is the question, index 1 is the answer), then
    // raises the soft keyboard.
    private fun initUI() {
        toolbar.title = getString(R.string.screen_title_create_card)
        toolbar.contentDescription = getString(R.string.screen_title_create_card)

        setSupportActionBar(toolbar)

        if (supportActionBar != null) {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }

        tabHost.setup()

        var tabSpec = tabHost.newTabSpec(getString(R.string.text_front_question))
        tabSpec.setContent(R.id.tabFront)
        tabSpec.setIndicator(getString(R.string.text_front_question))
        tabHost.addTab(tabSpec)

        tabSpec = tabHost.newTabSpec(getString(R.string.text_back_answer))
        tabSpec.setContent(R.id.tabBack)
        tabSpec.setIndicator(getString(R.string.text_back_answer))
        tabHost.addTab(tabSpec)

        // Tab indexes 0 and 1 match the order the tabs were added just above.
        tabHost.tabWidget.getChildAt(0).setBackgroundResource(R.drawable.drawable_tab_item_background)
        tabHost.tabWidget.getChildAt(1).setBackgroundResource(R.drawable.drawable_tab_item_background)

        (tabHost.tabWidget.getChildAt(0).findViewById(android.R.id.title) as TextView)
                .setTextColor(Color.WHITE)
        (tabHost.tabWidget.getChildAt(1).findViewById(android.R.id.title) as TextView)
                .setTextColor(ContextCompat.getColor(this, R.color.colorAccent))

        // Swaps the title colours so the selected tab is white and the other uses the accent
        // colour; the starting colours above match tab 0 being selected.
        tabHost.setOnTabChangedListener {
            when (tabHost.currentTab) {
                0 -> {
                    (tabHost.tabWidget.getChildAt(0).findViewById(android.R.id.title) as TextView)
                            .setTextColor(Color.WHITE)
                    (tabHost.tabWidget.getChildAt(1).findViewById(android.R.id.title) as TextView)
                            .setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
                }
                1 -> {
                    (tabHost.tabWidget.getChildAt(0).findViewById(android.R.id.title) as TextView)
                            .setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
                    (tabHost.tabWidget.getChildAt(1).findViewById(android.R.id.title) as TextView)
                            .setTextColor(Color.WHITE)
                }
            }
        }

        // Announces the tab host as selected to accessibility services once it is set up.
        tabHost.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED)

        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
    }

    // Checks the question before the answer, so when both are blank only the question error and
    // the front tab are shown.
    private fun saveCard() {
        if (editTextQuestion.text.isNullOrBlank()) {
            editTextQuestion.error = getString(R.string.error_cannot_be_empty)
            UIUtils.showCustomToast(this, getString(R.string.error_cannot_be_empty), Toast.LENGTH_LONG)
            // Switches to the tab that holds the empty field so its error is visible.
            tabHost.currentTab = 0
            return
        } else {
            editTextQuestion.error = null
        }

        if (editTextAnswer.text.isNullOrBlank()) {
            editTextAnswer.error = getString(R.string.error_cannot_be_empty)
            UIUtils.showCustomToast(this, getString(R.string.error_cannot_be_empty), Toast.LENGTH_LONG)
            tabHost.currentTab = 1
            return
        } else {
            editTextAnswer.error = null
        }

        // The flag must be set before invalidateOptionsMenu so the menu rebuild sees it.
        isSaving = true
        editTextQuestion.isEnabled = false
        editTextAnswer.isEnabled = false

        if (supportActionBar != null) {
            supportActionBar?.setDisplayHomeAsUpEnabled(false)
        }

        // Causes onPrepareOptionsMenu to run again, which disables the menu items while isSaving
        // is true.
        invalidateOptionsMenu()

        progressView.visibility = View.VISIBLE
        (progressView.findViewById(R.id.label) as TextView).text = "Saving.."

        requestSaveCard()
    }

    // Fills in a new Card from the two fields and passes it to SyncManager; it is only called
    // after saveCard has confirmed both fields are non-blank.
    private fun requestSaveCard() {
        val card = Card().apply {
            question = Question()

            stats = Stats()

            answer = Answer()

            tempId = "temp"
            creatorId = FCUserController.getCurrentUserId()
            // deckId is null when no deck is currently selected.
            deckId = SmartFlashCardsApplication.getCurrentlySelectedDeck(this@ActivityNewCard)?.id
            creatorPlatform = "Mobile"
            creatoredType = "Manual"
            creatoredSource = "App"
        }

        // question, stats and answer were all assigned in the apply block above, so the safe calls
        // here always reach their objects.
        card.question?.apply {
            kind = "SHORT_ANSWER"
            url = "http://somehost/someimg.jpg"
            prompt = editTextQuestion.text.toString()
            media = "TEXT"
            promptType = "TEXT"
        }

        card.answer?.apply {
            options = RealmList()
            // Index 0 refers to the single option added below, which holds the typed answer.
            correctAnswerIndex = 0
        }

        val option = Option().apply {
            type = "TEXT"
            value = editTextAnswer.text.toString()
            isCaseSensitive = false
            id = 1.toString()
        }
        card.answer?.options?.add(option)

        // Each timestamp comes from its own call to the server-time helper.
        card.createdAt = BLCommon.getCurrentServerTimeCalculated()
        card.updatedAt = BLCommon.getCurrentServerTimeCalculated()

        SyncManager.createCard(this@ActivityNewCard, card)

        // The analytics event looks up the selected deck again rather than reusing the card's
        // deckId.
        val analyticsEvent = SFCAnalyticsEvent().apply {
            deck = SmartFlashCardsApplication.getCurrentlySelectedDeck(this@ActivityNewCard)
            this.card = card
        }

        SFCAnalyticsManager.pushScreenView(this@ActivityNewCard, "Create Manual Cards View", analyticsEvent)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_new_card, menu)
        return super.onCreateOptionsMenu(menu)
    }

    // Both branches fall through to the superclass call, so its return value is what the framework
    // receives.
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> finish()
            R.id.save -> saveCard()
        }

        return super.onOptionsItemSelected(item)
    }

    // Runs again after invalidateOptionsMenu; once isSaving is true, the items it finds are
    // disabled.
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        val homeItem = menu?.findItem(android.R.id.home)
        val saveItem = menu?.findItem(R.id.save)

        if (isSaving) {
            homeItem?.isEnabled = false
            saveItem?.isEnabled = false
        }
        return super.onPrepareOptionsMenu(menu)
    }

    // Closes the screen on any SyncFinishEvent posted while it is registered, whatever caused the
    // sync.
    @Subscribe
    fun onSyncFinished(event: SyncFinishEvent) {
        finish()
    }

    override fun onResume() {
        super.onResume()
        // Registration here is paired with unregister in onPause, so bus events reach only a
        // resumed screen.
        BusManager.register(this)
    }

    override fun onPause() {
        super.onPause()
        // Hides the keyboard that initUI forced open, using the window's token.
        BusManager.unregister(this)

        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(window.decorView.windowToken, 0)
    }
}
