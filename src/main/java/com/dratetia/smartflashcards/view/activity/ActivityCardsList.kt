/*
 * Shows the cards of the currently selected deck in a single-column list, with a sort and filter
 * header, a practice button and pull-to-refresh sync. onCreate registers the activity on the event
 * bus, then initUI wires the views and either builds the list from local data or, for archived
 * decks, starts a card sync first. Sync results arrive through the @Subscribe handlers, which
 * rebuild the adapter via applyFilteringAndSorting and restore the controls hidden by
 * disableElementsForSync. The chosen sort and filter live in currentSortingOption and
 * currentFilterByOption, so every rebuild and the filter dialog reuse them.
 */
package com.dratetia.smartflashcards.view.activity

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bignerdranch.android.multiselector.MultiSelector
import com.dratetia.sfcapi.db.FCDatabase
import com.dratetia.sfcapi.db.FCDatabaseSyncDecks
import com.dratetia.sfcapi.db.SyncManager
import com.dratetia.sfcapi.db.eventbus.BusManager
import com.dratetia.sfcapi.db.models.card.Card
import com.dratetia.sfcapi.models.busmangerpublisher.SyncFinishEventCardArchiveRestore
import com.dratetia.sfcapi.models.busmangerpublisher.SyncFinishEventCardDelete
import com.dratetia.sfcapi.models.busmangerpublisher.SyncFinishEventSyncAllDecks
import com.dratetia.sfcapi.models.busmangerpublisher.SyncFinishEventSyncCards
import com.dratetia.smartflashcards.R
import com.dratetia.smartflashcards.SmartFlashCardsApplication
import com.dratetia.smartflashcards.adapter.AdapterCards
import com.dratetia.smartflashcards.analytics.SFCAnalyticsEvent
import com.dratetia.smartflashcards.analytics.SFCAnalyticsManager
import com.dratetia.smartflashcards.cont.CardController
import com.dratetia.smartflashcards.view.dialog.DialogCardFilterOptions
import com.dratetia.smartflashcards.view.utils.UIUtils
import com.squareup.otto.Subscribe

import kotlinx.android.synthetic.main.activity_cards_list.*

class ActivityCardsList : AppCompatActivity() {

    // Replaced by a new adapter on every applyFilteringAndSorting call rather than updated in
    // place.
    lateinit var mCardsAdapter : AdapterCards
    // One selector instance is handed to every adapter rebuild, so it outlives each adapter.
    private  val mMultiSelector = MultiSelector()
    // Defaults for normal decks; initUI switches archived decks to alphabetical order over
    // unarchived cards before their first sync.
    var currentSortingOption = CardController.SORT_BY_LAST_MODIFIED
    var currentFilterByOption = CardController.FILTER_BY_UNARCHIVED_CARDS
    // Filled from the FRAGMENT_DECK_TYPE intent extra; the value "ARCHIVED_DECKS" hides the
    // practice button and menu and turns pull-to-refresh into a no-op.
    var fragmentDeckType=""
    // Spoken filter phrase for the header's content description, paired with archiveCardsHeader,
    // the visible suffix; both must be set before showCurrentSortedOrder reads them.
    private var archivedCardsHeaderCD:String=""
    private var archiveCardsHeader:String=""

    // Stores both choices, sets the header strings, redraws the header, then queries
    // CardController and swaps in a fresh adapter; cardlist!! throws if the controller returns
    // null.
    fun applyFilteringAndSorting(filterByOption:Int,sortByOption:Int){

        currentSortingOption = sortByOption
        currentFilterByOption = filterByOption
        // Any other filter value leaves the previous header strings unchanged.
        if(filterByOption==CardController.FILTER_BY_UNARCHIVED_CARDS){
            archiveCardsHeader=""
            archivedCardsHeaderCD="Filter by unarchived cards"}
        else if(filterByOption==CardController.FILTER_BY_ARCHIVED_CARDS){
            textViewLastModified.append(", Archived Cards")
            archiveCardsHeader=", Archived Cards"
            archivedCardsHeaderCD="Filter by archived cards"
        }
        showCurrentSortedOrder(sortByOption)
        val cardlist = CardController.getFilteredSortedCardList( this@ActivityCardsList,filterByOption, sortByOption)
        mCardsAdapter = AdapterCards(this,this@ActivityCardsList,mMultiSelector, cardlist!!, true)
        recyclerViewCards.adapter =mCardsAdapter
    }

    // Example: alphabetical sort with the archived filter shows the alphabetical label, a space,
    // then ", Archived Cards". Any other sort value leaves the header untouched.
    fun showCurrentSortedOrder(sortOption: Int){
        if(sortOption== CardController.SORT_BY_ALPHABETICAL){
            textViewLastModified.text=getString(R.string.sort_option_alphabetical)+" "+ archiveCardsHeader
            textViewLastModified.contentDescription="Sort by and filter by. Currently selected option is  Sort By "+getString(R.string.sort_option_alphabetical)+" and "+archivedCardsHeaderCD
        }
        else if(sortOption==CardController.SORT_BY_LAST_MODIFIED){
            textViewLastModified.text=getString(R.string.sort_option_last_modified)+" "+ archiveCardsHeader
            textViewLastModified.contentDescription="Sort by and filter by. Currently selected option is  Sort By "+getString(R.string.sort_option_last_modified)+" and "+archivedCardsHeaderCD
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cards_list)
        // Registered before initUI so this activity is already subscribed when initUI starts a
        // card sync for archived decks.
        BusManager.register(this);
        initUI()
        val screenEvent = SFCAnalyticsEvent()
        // The !! throws if no deck is currently selected.
        screenEvent.setDeck(SmartFlashCardsApplication.getCurrentlySelectedDeck(this@ActivityCardsList)!!)

        SFCAnalyticsManager.pushScreenView(this@ActivityCardsList, "Cards list View", screenEvent)
    }

    private fun initUI() {

        toolbar.title=SmartFlashCardsApplication.getCurrentlySelectedDeck(this@ActivityCardsList)?.title
        setSupportActionBar(toolbar)
        if(supportActionBar!=null){
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }

        fragmentDeckType = intent.getStringExtra(FRAGMENT_DECK_TYPE)
        if(fragmentDeckType== "ARCHIVED_DECKS"){
            fabPractice.hide()
        }else{
            fabPractice.show()
        }

        // Overlay that blocks the list while a sync runs; hidden until disableElementsForSync
        // shows it.
        constraintLayoutIntermediate.visibility = View.GONE

        recyclerViewCards.setHasFixedSize(true)
        // Span count 1 gives a single-column list.
        val gridLayoutManager = GridLayoutManager(this@ActivityCardsList, 1)
        recyclerViewCards.layoutManager=gridLayoutManager

        recyclerViewCards.addOnScrollListener(object :RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // On non-archived screens a positive dy (scrolling down) hides the practice button
                // and a negative dy shows it again.
                if(fragmentDeckType!="ARCHIVED_DECKS") {

                    if (dy > 0 && fabPractice.visibility == View.VISIBLE) {
                        fabPractice.hide()
                    } else if (dy < 0 && fabPractice.visibility != View.VISIBLE) {
                        fabPractice.show()
                    }
                }

            }
        })
        fabPractice.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {

                // Checks the local database for any card in the selected deck; an empty deck gets
                // a toast instead of opening practice.
                val cards = FCDatabase.getAInstance(this@ActivityCardsList).getCards(SmartFlashCardsApplication.getCurrentlySelectedDeck(this@ActivityCardsList)!!)

                if(!cards.isEmpty()){
                    val intent = Intent(this@ActivityCardsList,ActivityPracticeCards::class.java)
                    startActivity(intent)
                }else{
                    UIUtils.showCustomToast(this@ActivityCardsList,"No cards to practice",Toast.LENGTH_LONG)

                }
            }

        })

        textViewLastModified.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                // Opens the dialog with the current filter and sort preselected.
                DialogCardFilterOptions().show(this@ActivityCardsList, currentFilterByOption,currentSortingOption)
            }

        })

        pullSwipeContainer.setOnRefreshListener(object :SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                // Normal decks show the overlay and sync; archived decks only stop the spinner,
                // since no sync is started.
                if(fragmentDeckType!="ARCHIVED_DECKS") {
                    disableElementsForSync()
                    callRelaventMethod()
                }else{
                    pullSwipeContainer.isRefreshing =false
                    constraintLayoutIntermediate.visibility = View.GONE
                }


            }
        })

        // Archived decks show a progress view and wait for the sync result before building the
        // list; other decks render local data immediately.
        if(fragmentDeckType=="ARCHIVED_DECKS"){

            currentFilterByOption = CardController.FILTER_BY_UNARCHIVED_CARDS
            currentSortingOption = CardController.SORT_BY_ALPHABETICAL
            progressViewCardList.visibility = View.VISIBLE
            requestSyncCardList()
        }else{
            applyFilteringAndSorting(currentFilterByOption,currentSortingOption)
        }





    }


    // If the selected deck still has queued deck changes, decks sync first and syncCompleteDecks
    // chains the card sync; otherwise cards sync directly. currentDeck!! throws when no deck is
    // selected.
    fun callRelaventMethod() {
        val currentDeck=SmartFlashCardsApplication.getCurrentlySelectedDeck(this@ActivityCardsList)
        val queuedDecks = FCDatabaseSyncDecks.getSyncActivityDeck(currentDeck!!.id.toString())
        if (queuedDecks.isNotEmpty()) {
            SyncManager.syncDecks(this@ActivityCardsList, false)
        } else {
            requestSyncCardList()
        }

    }

    private fun requestSyncCardList(){

            // Returns without syncing when no deck is selected or the deck has no id.
            if (SmartFlashCardsApplication.getCurrentlySelectedDeck(this@ActivityCardsList)?.id == null) return
            val deck = SmartFlashCardsApplication.getCurrentlySelectedDeck(this@ActivityCardsList)
            SyncManager.syncCards(this@ActivityCardsList, deck!!, true)

    }




    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Header views start hidden and are shown only for non-archived decks; the add-card menu
        // appears only for decks that are not expert. The isExpert!! throws when no deck is
        // selected.
        textViewLastModified.visibility=View.GONE
        textViewCards.visibility=View.GONE
        if(fragmentDeckType!="ARCHIVED_DECKS"){
            if(!SmartFlashCardsApplication.getCurrentlySelectedDeck(this@ActivityCardsList)?.isExpert!!)
                menuInflater.inflate(R.menu.menu_card_list_view, menu)
            textViewCards.visibility=View.VISIBLE
            textViewLastModified.visibility=View.VISIBLE
        }

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        val id = item?.getItemId()

        // Home closes the screen; the add-card item opens multi-card creation tagged with the
        // plus-icon-inside-deck path.
        if (id == android.R.id.home) {
            finish()
        }else  if (id == R.id.addCard) {
            UIUtils.openMultiCardCreationView(this@ActivityCardsList,ActivityMultiCardCreation.PATH_PLUS_ICON_INSIDE_DECK)
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Balances the register in onCreate so the bus no longer delivers events to this destroyed
        // activity.
        BusManager.unregister(this)
    }

    companion object {
        const val FRAGMENT_DECK_TYPE="FRAGMENT_DECK_TYPE"
    }


    @Subscribe
    fun syncCompleteDecks(event: SyncFinishEventSyncAllDecks){
        Log.e("SYNC","DeckSync COmplete")
        if(event.isSuccessful){
            requestSyncCardList()
        }else{
            enableElementsAfterSync()
        }
    }

    @Subscribe
    fun syncCompletedCards(event: SyncFinishEventSyncCards){
        Log.e("SYNC","Cardsync COmplete")

        if(fragmentDeckType=="ARCHIVED_DECKS"){
            progressViewCardList.visibility = View.GONE
            applyFilteringAndSorting(currentFilterByOption,currentSortingOption)
        }else{
            enableElementsAfterSync()
            if(FCDatabase.getAInstance(this@ActivityCardsList).getDeckFromTempId(SmartFlashCardsApplication.getCurrentlySelectedDeck(this@ActivityCardsList)?.tempId.toString())!=null)
                applyFilteringAndSorting(currentFilterByOption,currentSortingOption)
        }
    }

    @Subscribe
    fun archiveRestoreCompleted(event: SyncFinishEventCardArchiveRestore){
        if(event.operation== SyncFinishEventCardArchiveRestore.OPERATION_ARCHIVE){
            if(event.isSuccessful) {
                UIUtils.showCustomToast(this@ActivityCardsList,getString(R.string.dialog_message_card_archive_success),Toast.LENGTH_SHORT)
            }else{
                UIUtils.showCustomToast(this@ActivityCardsList,getString(R.string.server_error_message),Toast.LENGTH_SHORT)
            }

        }
        else if(event.operation ==  SyncFinishEventCardArchiveRestore.OPERATION_RESTORE){
            if(event.isSuccessful) {
                UIUtils.showCustomToast(this@ActivityCardsList,getString(R.string.dialog_message_card_restore_success),Toast.LENGTH_SHORT)
            }else{
                UIUtils.showCustomToast(this@ActivityCardsList,getString(R.string.server_error_message),Toast.LENGTH_SHORT)
            }
        }
    }

    @Subscribe
    fun cardDeleteCompleted(event:SyncFinishEventCardDelete){
        if(event.isSuccessful){
            UIUtils.showCustomToast(this@ActivityCardsList,getString(R.string.dialog_message_card_delete_success),Toast.LENGTH_SHORT)
        }else{
            UIUtils.showCustomToast(this@ActivityCardsList,getString(R.string.dialog_message_card_delete_failed),Toast.LENGTH_SHORT)
        }
    }

    // Paired with enableElementsAfterSync, which ends the refresh spinner, hides the overlay and
    // brings the practice button back.
    fun disableElementsForSync(){
        constraintLayoutIntermediate.visibility = View.VISIBLE
        fabPractice.hide()
    }

    fun enableElementsAfterSync(){
        pullSwipeContainer.isRefreshing =false
        constraintLayoutIntermediate.visibility = View.GONE
        fabPractice.show()
    }

    // The screen label records whether the card was archived and goes only to the analytics event.
    // YES starts the delete sync and logs it; NO just dismisses the dialog.
    fun showCardDeleteAlertDialog(card:Card){
        val screen:String
        if(card.archived){
            screen= "Archived"
        }else{
            screen= "Active"
        }
        AlertDialog.Builder(this)

            .setMessage(getString(R.string.dialog_delete_card_message_new))
            .setPositiveButton("YES",object :DialogInterface.OnClickListener{
                override fun onClick(p0: DialogInterface?, p1: Int) {

                    SyncManager.deleteCard(this@ActivityCardsList,card,card.deckId.toString())
                    SFCAnalyticsManager.pushCardDeleteEvent(this@ActivityCardsList,SmartFlashCardsApplication.getCurrentlySelectedDeck(this@ActivityCardsList),card,screen)
                }
            }).setNegativeButton("NO",null).show()
    }
}
