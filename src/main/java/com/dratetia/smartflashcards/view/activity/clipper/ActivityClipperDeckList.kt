/*
 * Lets the user pick or create the deck that clipped text should go into, then starts
 * ActivityCardCreationProgress with the deck id and the text. onCreate reads the text, sets up a
 * hidden deck list, registers on the bus and starts a deck sync. onSyncCompleted unregisters, then
 * fills the list from the local database whether the sync succeeded or not. A deck id reaches
 * callCardCreationFromText in one of two ways: it is passed to that public method directly, or it
 * comes back from ActivityCreateDeck through onActivityResult.
 */
package com.dratetia.smartflashcards.view.activity.clipper

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dratetia.sfcapi.cont.FCUserController
import com.dratetia.sfcapi.db.FCDatabase
import com.dratetia.sfcapi.db.SyncManager
import com.dratetia.sfcapi.db.eventbus.BusManager
import com.dratetia.sfcapi.models.busmangerpublisher.SyncFinishEventSyncAllDecks
import com.dratetia.smartflashcards.R
import com.dratetia.smartflashcards.adapter.AdapterDecksClipper
import com.dratetia.smartflashcards.conf.Constants
import com.dratetia.smartflashcards.util.ui.DividerItemDecoration
import com.dratetia.smartflashcards.view.activity.ActivityCreateDeck
import com.squareup.otto.Subscribe

import io.realm.Sort

import androidx.appcompat.app.AppCompatActivity

class ActivityClipperDeckList : AppCompatActivity() {

    /**
     * Assigned only in updateUIWithData, after the sync event arrives; reading it earlier throws.
     */
    lateinit var adapterDecksClipper: AdapterDecksClipper
    var clippedText: String = ""

    companion object {
        val KEY_CLIPPED_TEXT: String = "clippedText"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_clipper_deck_list)

        initValues()
        initUI()

        BusManager.register(this)

        getDecks()

    }

    /**
     * finish runs right after the launch, so pressing back on the progress screen does not return
     * to this list.
     */
    fun callCardCreationFromText(decId: String) {
        val intent = Intent(this, ActivityCardCreationProgress::class.java)
        intent.putExtra(ActivityCardCreationProgress.KEY_CLIPPED_TEXT, clippedText)
        intent.putExtra(ActivityCardCreationProgress.KEY_DECK_ID, decId)

        startActivityForResult(intent, 1)

        finish()
    }

    override fun onDestroy() {
        super.onDestroy()

        BusManager.unregister(this)
    }

    private fun initValues() {
        clippedText = intent.getStringExtra(KEY_CLIPPED_TEXT)
    }

    private fun initUI() {
        findViewById<Toolbar>(R.id.toolbar).title = "Select Deck"
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }

        val linearLayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recyclerView_decks).layoutManager = linearLayoutManager
        findViewById<RecyclerView>(R.id.recyclerView_decks).addItemDecoration(DividerItemDecoration(this, R.drawable.divider_recycler_view))

        // The list stays hidden, with the spinner showing, until the sync finishes.
        findViewById<RecyclerView>(R.id.recyclerView_decks).visibility = View.INVISIBLE

        findViewById<Button>(R.id.button_createDeck).setOnClickListener {
            launchCreateDeck()
        }
    }

    private fun launchCreateDeck() {
        val intent = Intent(this, ActivityCreateDeck::class.java)
        // The new deck's id returns to onActivityResult under this request code.
        intent.putExtra(Constants.KEY_IS_CLIPPER, true)
        startActivityForResult(intent, ActivityCreateDeck.KEY_ACTIVITY_CREATE_DECK_REQUEST_CODE)
    }

    private fun updateUIWithData() {

        findViewById<ProgressBar>(R.id.progressBar_loading).visibility = View.GONE
        findViewById<RecyclerView>(R.id.recyclerView_decks).visibility = View.VISIBLE

        // The current user's decks, sorted newest updatedAt first. They are read from the local
        // database after the sync, so the list shows whatever is stored even when the sync failed.
        val decks = FCDatabase.getAInstance(this).getMyDecks(FCUserController.currentUserId.toString()).sort("updatedAt", Sort.DESCENDING)

        adapterDecksClipper = AdapterDecksClipper(this, decks)

        findViewById<RecyclerView>(R.id.recyclerView_decks).adapter = adapterDecksClipper
    }

    private fun getDecks() {
        // The outcome arrives as a SyncFinishEventSyncAllDecks in onSyncCompleted, which is what
        // reveals the list.
        SyncManager.syncDecks(this, true)
    }


    @Subscribe
    fun onSyncCompleted(event: SyncFinishEventSyncAllDecks) {
        // Unregisters on the first sync event, so later sync events do not rebuild the adapter.
        BusManager.unregister(this)

        if (event.isSuccessful) {
            updateUIWithData()
        } else {
            // After the error toast, the list still falls back to the decks already stored on the
            // device.
            Toast.makeText(this, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show()
            updateUIWithData()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        val id = item?.itemId
        // The up arrow enabled in initUI only closes this screen.
        if (id == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Only the create-deck request is handled; if deck creation is cancelled, the user stays on
     * this list.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        if (requestCode == ActivityCreateDeck.KEY_ACTIVITY_CREATE_DECK_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {

                // With no data intent or no id extra, toString on the null value gives the text
                // "null", and that text is passed on as the deck id.
                callCardCreationFromText(data?.getStringExtra(ActivityCreateDeck.KEY_CREATED_DECK_ID).toString())
            }

        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }
}
