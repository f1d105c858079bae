/*
 * Lets the user copy the cards of the deck passed in the launching intent into another of their
 * decks, or into a new deck. onCreate reads that deck into mDeck, then initUI sets up the toolbar
 * and a single-column list, and confUI fills the list with the user's other decks and wires the
 * two buttons. The copy button checks the combined card count and then calls copyDeck. The new
 * button goes through ActivityCreateDeck and onActivityResult before reaching copyDeck.
 * requestCopyDeck sends the copy request and closes the screen without waiting for its callback.
 */
package com.dratetia.smartflashcards.view.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager

import com.dratetia.sfcapi.callbacks.FCCallback
import com.dratetia.sfcapi.callbacks.FCError
import com.dratetia.sfcapi.callbacks.FCResponse
import com.dratetia.sfcapi.cont.FCDeckController
import com.dratetia.sfcapi.cont.FCUserController
import com.dratetia.sfcapi.db.FCDatabase
import com.dratetia.sfcapi.db.models.deck.Deck
import com.dratetia.smartflashcards.R
import com.dratetia.smartflashcards.adapter.AdapterCopyToDecks
import com.dratetia.smartflashcards.analytics.SFCAnalyticsEvent
import com.dratetia.smartflashcards.analytics.SFCAnalyticsManager
import com.dratetia.smartflashcards.conf.Constants
import com.dratetia.smartflashcards.util.bl.BLCommon
import com.dratetia.smartflashcards.view.utils.UIUtils

import kotlinx.android.synthetic.main.activity_copy_to.*

class ActivityCopyTo : AppCompatActivity() {
    companion object {
        val KEY_FROM_ACTIVITY = "fromActivity"
        val KEY_ACTIVITY_NAME = "ActivityCopyTo"
    }

    // Set in confUI, and its selectedDeck is read as the target deck; the copy button treats a
    // null selectedDeck as no choice yet.
    private lateinit var mAdapter: AdapterCopyToDecks
    private var mDeck: Deck? = null
    // Matches the result from ActivityCreateDeck to this screen in onActivityResult.
    val REQUEST_CODE = 1234


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_copy_to)
        mDeck = intent.getParcelableExtra<Deck>(Constants.KEY_DECK)

        initUI()
        confUI()

        val data = SFCAnalyticsEvent()
        data.deck = mDeck
        SFCAnalyticsManager.pushScreenView(this@ActivityCopyTo,"Copy To View", data)
    }

    fun initUI() {
        toolbar.title = getString(R.string.card_option_copy_to)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close_black_24dp)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        recyclerViewDecks.setHasFixedSize(true)
        val gridLayoutManager = GridLayoutManager(this, 1)
        recyclerViewDecks.layoutManager = gridLayoutManager
    }

    fun confUI() {
        // Lists the current user's decks ordered by date and leaves out the source deck by id, so
        // a deck cannot be picked as its own target.
        val decks = FCDatabase.getAInstance(this).getMyDecksByDate(FCUserController.getCurrentUserId().toString()).where().notEqualTo("id", mDeck?.id).findAll()
        mAdapter = AdapterCopyToDecks(this, this, decks, true)
        recyclerViewDecks.adapter = mAdapter

        buttonCopy.setOnClickListener {
            if (mAdapter.selectedDeck == null) {
                Toast.makeText(this, "Must select a deck to copy to.", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            // Sum of the card counts of both decks, for example 300 + 250 = 550.
            val targetDeckCount = mDeck?.noOfCards?.plus(mAdapter.selectedDeck!!.noOfCards)

            // The limit is inclusive: 550, or exactly 500, shows the warning and nothing is
            // copied, while 499 goes on to copyDeck.
            if (targetDeckCount!! >= 500) {
                showCardLimitWarning()
            } else {
                copyDeck(mDeck, mAdapter.selectedDeck)
            }
        }

        buttonNew.setOnClickListener {
            val intent = Intent(this, ActivityCreateDeck::class.java).apply {
                putExtra(KEY_FROM_ACTIVITY, KEY_ACTIVITY_NAME)
            }
            // The id of the created deck comes back through onActivityResult under REQUEST_CODE.
            startActivityForResult(intent, REQUEST_CODE)
        }
    }

    private fun copyDeck(sourceDeck: Deck?, destinationDeck: Deck?) {
        if (sourceDeck != null && destinationDeck != null) {
            // For an expert deck this takes the parent id. The value is only checked for null; the
            // request below gets the deck's own id, its parent id and the expert flag.
            val sourceDeckId: String?
            if (sourceDeck.isExpert) {
                sourceDeckId = sourceDeck.parentDeckId
            } else {
                sourceDeckId = sourceDeck.id
            }

            val destinationDeckId = destinationDeck.id

            // Skips the request when either id is missing, so an expert deck with no parent id is
            // not copied.
            if (sourceDeckId != null && destinationDeckId != null) {
                requestCopyDeck(sourceDeck.id.toString(), sourceDeck.parentDeckId, destinationDeckId, sourceDeck.isExpert)
            }
        }
    }

    private fun requestCopyDeck(sourceDeckId: String,
                                sourceParentDeckId: String?,
                                destinationDeckId: String,
                                isExpertDeck: Boolean) {
        // Both buttons are disabled so another tap cannot start a second copy or create another
        // deck while this request is sent.
        buttonCopy.isEnabled = false
        buttonNew.isEnabled = false

        FCDeckController.copyDeck(this@ActivityCopyTo, sourceDeckId, sourceParentDeckId, destinationDeckId, isExpertDeck, object : FCCallback<String> {
            override fun onSuccess(serverTime: Long, response: FCResponse<String>) {
                showResultsToast(true)
            }

            override fun onFailure(error: FCError) {
                showResultsToast(false)
            }
        })

        // Closes the screen right after the request starts; the success or failure toast comes
        // later from the callback.
        finish()
    }

    private fun showCardLimitWarning() {
        val alertDialog = AlertDialog.Builder(this@ActivityCopyTo)
        alertDialog.setTitle(getString(R.string.dialog_title_action_not_completed))
        alertDialog.setMessage(getString(R.string.dialog_message_card_limit_exeed))
        // The OK button has no action of its own and only dismisses the dialog.
        alertDialog.setPositiveButton(R.string.common_text_ok) { dialog, which -> }

        alertDialog.create().show()
    }

    private fun showResultsToast(isSuccess: Boolean) {
        val message: String
        if (isSuccess) {
            message = getString(R.string.dialog_message_copy_success)
        } else {
            message = getString(R.string.dialog_message_copy_failed)
        }
        UIUtils.showCustomToast(this, message, Toast.LENGTH_LONG)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            try {
                // Builds a Deck holding only the new id, which is the only field copyDeck reads
                // from a destination deck.
                val d = Deck()
                d.id = data?.getStringExtra(ActivityCreateDeck.KEY_CREATED_DECK_ID)
                copyDeck(mDeck, d)
            } catch (e: Exception) {
                // Any exception from reading the result or starting the copy is handed to
                // BLCommon.handleException instead of being thrown further.
                BLCommon.handleException(e)
            }
        }
    }



    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

}
