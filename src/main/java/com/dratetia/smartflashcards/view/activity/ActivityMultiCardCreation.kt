/*
 * Lets the user draft up to fifty question/answer cards in a swipeable list, validate them and
 * create the valid ones in one batch, or leave for a file upload screen. Row 0 of listItemCards is
 * always a file upload row and the rest are card rows; the same list is handed to
 * AdapterMultiCards, and swipe, add and remove actions edit it through the adapter. Saving calls
 * SyncManager.createMultipleCards, and the outcome comes back through the Otto bus to
 * onSyncFinishEventCardsCreate, so the activity stays registered from onCreate until onDestroy.
 * currentScreenStatus records which dialog or progress state is showing; it is saved with the
 * cards so that after recreation initUI shows the same dialog again.
 */
package com.dratetia.smartflashcards.view.activity

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.dratetia.sfcapi.FlashCards
import com.dratetia.sfcapi.cont.FCUserController
import com.dratetia.sfcapi.db.SyncManager
import com.dratetia.sfcapi.db.eventbus.BusManager
import com.dratetia.sfcapi.db.models.card.Card
import com.dratetia.sfcapi.models.busmangerpublisher.SyncFinishEventCardsCreate
import com.dratetia.smartflashcards.R
import com.dratetia.smartflashcards.SmartFlashCardsApplication
import com.dratetia.smartflashcards.adapter.AdapterMultiCards
import com.dratetia.smartflashcards.analytics.SFCAnalyticsManager
import com.dratetia.smartflashcards.analytics.TaskTimerController
import com.dratetia.smartflashcards.apptentive.SFCAppTentiveManager
import com.dratetia.smartflashcards.apptentive.SFCApptentive
import com.dratetia.smartflashcards.cont.ManualCardCreationController
import com.dratetia.smartflashcards.model.ItemCard
import com.dratetia.smartflashcards.model.ItemCardValidation
import com.dratetia.smartflashcards.util.bl.BLCommon
import com.dratetia.smartflashcards.util.bl.DateTimeUtils
import com.dratetia.smartflashcards.util.bl.FireBaseRemoteConfigUtil
import com.dratetia.smartflashcards.util.bl.NetworkUtils
import com.dratetia.smartflashcards.view.utils.UIUtils
import com.squareup.otto.Subscribe
import kotlinx.android.synthetic.main.activity_multi_card_creation.*
import org.json.JSONObject

class ActivityMultiCardCreation : AppCompatActivity() {
    /**
     * Created in initRecyclerView; later calls use ?. or !! on it, and saveCards, the swipe
     * callback and showCardCreationSuccessMessage replace or edit its items.
     */
    var adapterMultiCardCreation: AdapterMultiCards? = null
    /**
     * When true, onPrepareOptionsMenu disables the home and save menu items.
     */
    var isSaving: Boolean = false
    /**
     * Assigned in initUI, so saveCards and the bus handler may only run after onCreate has
     * finished initUI.
     */
    lateinit var progressDialog: ProgressDialog
    /**
     * Overwritten in initData from the launching intent and passed unchanged to the multiple card
     * create analytics event.
     */
    var path: String = PATH_SAVE_AND_ADD_CARDS
    /**
     * Row 0 holds the VIEW_TYEP_FILE_UPLOAD item and later rows are VIEW_TYPE_CARD items. Several
     * methods assign a new list here rather than clearing it, and then pass it to
     * adapter.replaceItemList.
     */
    var listItemCards = mutableListOf<ItemCard>()
    /**
     * Holds the result of the last validation in saveCards; showCardCreationSuccessMessage later
     * reads its invalid cards, and it survives recreation through the saved state bundle.
     */
    var itemCardValidation: ItemCardValidation = ItemCardValidation()

    val SCREEN_STATUS_CARD_CREATION = 1 //If start new activity
    /**
     * Values 2, 4, 5 and 6 make initUI show the progress dialog, the character limit dialog, the
     * upload discard dialog or the exit dialog again. Values 1 and 3 show nothing.
     */
    val SCREEN_STATUS_API_CALL_GOING = 2
    val SCREEN_STATUS_API_CALL_FINISH = 3
    val SCREEN_STATUS_UPLOAD_CHARACTER_LIMIT_POP_UP_SHOWING = 4
    val SCREEN_STATUS_UNSAVED_CARDS_UPLOAD_POP_UP_SHOWING = 5
    val SCREEN_STATUS_UNSAVED_CARDS_EXIT_POP_UP_SHOWING = 6
    var currentScreenStatus: Int = SCREEN_STATUS_CARD_CREATION

    companion object {
        /**
         * These three labels are the possible values of path. The analytics event receives
         * whichever one the caller sent.
         */
        val PATH_THREE_DOT_MENU = "3 dot menu"
        val PATH_PLUS_ICON_INSIDE_DECK = "+ icon inside the deck"
        val PATH_SAVE_AND_ADD_CARDS = "Save and Add Cards Button"
        /**
         * Intent extra key for path. The KEY_LIST_CARDS, KEY_CARDS_VALIDATION and
         * KEY_SCREEN_STATUS constants below are keys in the saved instance state bundle.
         */
        val KEY_PATH = "path"
        val KEY_LIST_CARDS = "listCards"
        val KEY_CARDS_VALIDATION = "cardsValidation"
        val KEY_SCREEN_STATUS = "screenStatus"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_multi_card_creation)
        // Runs before initUI because initUI builds the adapter from listItemCards and reads
        // currentScreenStatus, and both are restored here.
        initData(savedInstanceState)
        // Registered before any save can start, so the SyncFinishEventCardsCreate posted after
        // createMultipleCards reaches this activity.
        BusManager.register(this)
        initUI()
        confUI()
        handleFileUploadErrorMessage()
        // The timer is read and removed in onSyncFinishEventCardsCreate, and the elapsed time goes
        // to every card create analytics event.
        TaskTimerController.startTimer(TaskTimerController.TASK_CARD_CREATE)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Copied into an ArrayList because the Bundle API takes an ArrayList.
        outState.putParcelableArrayList(KEY_LIST_CARDS, ArrayList(listItemCards))
        outState.putParcelable(KEY_CARDS_VALIDATION,itemCardValidation)
        outState.putInt(KEY_SCREEN_STATUS,currentScreenStatus)
    }

    /**
     * Reads a JSON string from remote config, takes the object for the current Firebase config
     * environment, and shows its title and body in a non-cancelable dialog when the message is
     * enabled and the current UTC time falls inside the configured window.
     */
    fun handleFileUploadErrorMessage() {
        val fileUploadErrorConfig = FireBaseRemoteConfigUtil.fileUploadError()
        var json = JSONObject(fileUploadErrorConfig).getJSONObject(FlashCards.getFirebaseConfigEnvironment())
        val title = json.getString("title")
        val body = json.getString("body")
        val startTimeString = json.getString("startDateTime")
        val endTimeString = json.getString("endDateTime")
        val isMessageEnable = json.getBoolean("isMessageEnable")
        val currentDateTime = DateTimeUtils.currentUTCDateTime
        val startDate = DateTimeUtils.dateFromUTCTime(startTimeString)
        val endDate = DateTimeUtils.dateFromUTCTime(endTimeString)
        // Both bounds are inclusive: a current time exactly equal to startDateTime or to
        // endDateTime still shows the message.
        if (isMessageEnable && (currentDateTime.after(startDate) || currentDateTime == startDate) && (currentDateTime.before(endDate) || currentDateTime == endDate)) {
            val alertDialog = AlertDialog.Builder(this)
            alertDialog.setTitle(title)
            alertDialog.setMessage(body)
            alertDialog.setCancelable(false)
            // The OK handler is empty because the dialog closes itself on a button press.
            alertDialog.setPositiveButton(getString(R.string.common_text_ok)) { dialogInterface: DialogInterface, i: Int ->
            }
            alertDialog.create().show()
        }
    }

    private fun initData(savedInstanceState: Bundle?) {
        // The !! means the launching intent must carry a KEY_PATH extra, or onCreate throws
        // NullPointerException.
        path = (intent.getStringExtra(KEY_PATH))!!
        if(savedInstanceState!=null) {
            // Restoring the list, the validation and the status together keeps the rebuilt dialogs
            // and the saved invalid cards consistent with the rows on screen.
            listItemCards = savedInstanceState.getParcelableArrayList(KEY_LIST_CARDS)!!
            itemCardValidation = savedInstanceState.getParcelable(KEY_CARDS_VALIDATION)!!
            currentScreenStatus = savedInstanceState.getInt(KEY_SCREEN_STATUS)
        }else {
            initListItemCards()
        }
    }

    /**
     * Builds the starting layout of three rows: the upload row followed by two empty card rows.
     */
    fun initListItemCards() {
        listItemCards = mutableListOf<ItemCard>()
        listItemCards.add(
            ItemCard(
                null,
                null,
                ItemCard.VIEW_TYEP_FILE_UPLOAD
            )
        )
        listItemCards.add(
            ItemCard(
                null,
                null,
                ItemCard.VIEW_TYPE_CARD
            )
        )
        listItemCards.add(
            ItemCard(
                null,
                null,
                ItemCard.VIEW_TYPE_CARD
            )
        )
    }

    private fun initUI() {
        toolbar.title = getString(R.string.screen_title_create_card)
        toolbar.contentDescription = getString(R.string.screen_title_create_card)
        setSupportActionBar(toolbar)
        val ab = supportActionBar
        ab?.setHomeAsUpIndicator(R.drawable.ic_close_black_24dp)
        ab?.setDisplayHomeAsUpEnabled(true)
        progressDialog = ProgressDialog(this)
        progressDialog.setMessage("Please Wait")

        initRecyclerView()

        if(currentScreenStatus == SCREEN_STATUS_API_CALL_GOING)
            progressDialog.show()
        else if(currentScreenStatus == SCREEN_STATUS_UPLOAD_CHARACTER_LIMIT_POP_UP_SHOWING)
            promptFileUploadCharacterLimitPopUp()
        else if(currentScreenStatus == SCREEN_STATUS_UNSAVED_CARDS_UPLOAD_POP_UP_SHOWING)
            promptFileUpload()
        else if(currentScreenStatus == SCREEN_STATUS_UNSAVED_CARDS_EXIT_POP_UP_SHOWING)
            promptExit()
    }

    private fun saveCards() {
        // Validation splits the rows into valid and invalid cards. Only the valid ones are sent,
        // and the invalid ones are kept in itemCardValidation to be shown again after the save
        // finishes.
        itemCardValidation = ManualCardCreationController.validateItemCards(listItemCards)
        if (itemCardValidation.validItemCards.isNotEmpty()) {
            // Setting the status before the network call lets a recreated activity show the
            // progress dialog again while the request is still pending.
            currentScreenStatus = SCREEN_STATUS_API_CALL_GOING
            progressDialog.show()
            val listCards =
                ManualCardCreationController.getCardList(this, itemCardValidation.validItemCards)
            Log.e("MultiCardCreate","Save called")
            // The result is not returned here; it arrives later as a bus event handled by
            // onSyncFinishEventCardsCreate.
            SyncManager.createMultipleCards(this, listCards)
        } else if (itemCardValidation.invalidItemCards.isNotEmpty()) {
            // Nothing is valid, so the list is rebuilt as the upload row plus only the invalid
            // cards. For example, with 2 invalid cards the toast reads "2 cards have errors".
            listItemCards = mutableListOf<ItemCard>()
            listItemCards.add(
                ItemCard(
                    null,
                    null,
                    ItemCard.VIEW_TYEP_FILE_UPLOAD
                )
            )
            listItemCards.addAll(itemCardValidation.invalidItemCards)
            adapterMultiCardCreation?.replaceItemList(listItemCards)
            UIUtils.showCustomToast(
                this,
                "${itemCardValidation.invalidItemCards.size}${getCorrectMessageWord(itemCardValidation.invalidItemCards.size)}have errors",
                Toast.LENGTH_SHORT
            )
        } else {
            // Neither list has entries, so the screen goes back to the three-row start layout.
            resetRecycleView()
        }
    }

    private fun initRecyclerView() {
        adapterMultiCardCreation = AdapterMultiCards(this, listItemCards)
        recyclerViewCards?.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recyclerViewCards?.itemAnimator = DefaultItemAnimator()

        // Only CardViewHolder rows respond to a left swipe; a swipe on the upload row is ignored.
        val itemTouchHelperCallback =
            RecyclerItemTouchHelper(
                0,
                ItemTouchHelper.LEFT,
                object : RecyclerItemTouchHelper.RecyclerItemTouchHelperListener {
                    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int, position: Int) {
                        if (viewHolder is AdapterMultiCards.CardViewHolder) {
                            // get item adapter from swiped position
                            val cardItem = listItemCards[viewHolder.adapterPosition]
                            val indexCardRemoved = viewHolder.adapterPosition
                            // remove the item from recyclerView
                            adapterMultiCardCreation!!.removeItem(viewHolder.adapterPosition)
                            // showing snack bar with Undo option
                            val snack = Snackbar.make(
                                cordinatorLayoutBase!!,
                                "Card Deleted",
                                Snackbar.LENGTH_LONG
                            )
                            snack.setAction("UNDO") {
                                // undo is selected, restore the deleted item
                                adapterMultiCardCreation!!.restoreItem(
                                    indexCardRemoved,
                                    cardItem
                                )
                                recyclerViewCards.smoothScrollToPosition(indexCardRemoved)
                            }
                            snack.setActionTextColor(
                                ContextCompat.getColor(
                                    this@ActivityMultiCardCreation,
                                    R.color.color_accent
                                )
                            )
                            snack.show()
                        }
                    }
                })
        val itemTouchHelper = ItemTouchHelper(itemTouchHelperCallback)
        itemTouchHelper.attachToRecyclerView(recyclerViewCards)
        recyclerViewCards?.adapter = adapterMultiCardCreation
    }

    /**
     * Replaces the adapter contents with a fresh upload row plus two empty card rows, dropping any
     * drafts.
     */
    fun resetRecycleView() {
        initListItemCards()
        adapterMultiCardCreation?.replaceItemList(listItemCards)
    }

    fun confUI() {

        fabAddCard.setOnClickListener {
            addCard()
        }
        fabRemoveCard.setOnClickListener {
            // row 0 is the file upload row and stays
            if (listItemCards.size > 1)
                adapterMultiCardCreation?.removeItem(listItemCards.size - 1)
        }
    }

    fun addCard() {
        // the list also holds the file upload row
        if (listItemCards.size < 51) {
            adapterMultiCardCreation?.addItem(
                ItemCard(
                    null,
                    null,
                    ItemCard.VIEW_TYPE_CARD
                )
            )
            // Scrolls to the last index, where the new row was added.
            recyclerViewCards.smoothScrollToPosition(listItemCards.size - 1)
        } else {
            UIUtils.showCustomToast(
                this,
                getString(R.string.multicard_card_limit_error_message),
                Toast.LENGTH_SHORT
            )
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_new_card, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Home asks the user before leaving, and save starts validation; super is still called for
        // every item.
        if (item?.itemId == android.R.id.home) {
            promptExit()
        } else if (item?.itemId == R.id.save) {
            saveCards()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun promptExit(): Boolean {
        // A row counts as an unsaved draft when either its question or its answer is not empty.
        val isHasUnsavedCards =  listItemCards.any {!(it.isQuestionEmpty() && it.isAnswerEmpty())}
        if (isHasUnsavedCards) {
            // The status is recorded so the exit dialog can be shown again after recreation.
            // Cancel sets it back to card creation.
            currentScreenStatus = SCREEN_STATUS_UNSAVED_CARDS_EXIT_POP_UP_SHOWING
            val alertDialog = AlertDialog.Builder(this)
            alertDialog.setTitle("You have unsaved card drafts")
            alertDialog.setMessage("Are you sure you want to exit without saving?")
            alertDialog.setCancelable(false)
            alertDialog.setPositiveButton(getString(R.string.common_text_yes)) { dialogInterface: DialogInterface, i: Int ->
                UIUtils.hideSoftKeyboard(this)
                finish()
            }
            alertDialog.setNegativeButton(getString(R.string.common_text_cancel)) { dialogInterface: DialogInterface, i: Int ->
                currentScreenStatus = SCREEN_STATUS_CARD_CREATION
            }
            alertDialog.create().show()
            // Returns true when the dialog is shown, so onBackPressed does not also finish the
            // activity. Returns false after finish() has already been called.
            return true
        } else {
            UIUtils.hideSoftKeyboard(this)
            finish()
            return false
        }
    }

    /**
     * Needs a network connection. Without one, only the network error dialog is shown.
     */
    fun promptFileUpload() {
        if (NetworkUtils.isNetworkConnected(this)) {
            // If drafts exist, the user must confirm discarding them before the upload flow
            // starts. Otherwise the flow starts at once.
            val isHasUnsavedCards =  listItemCards.any {!(it.isQuestionEmpty() && it.isAnswerEmpty())}
            if (isHasUnsavedCards) {
                currentScreenStatus = SCREEN_STATUS_UNSAVED_CARDS_UPLOAD_POP_UP_SHOWING
                val alertDialog = AlertDialog.Builder(this)
                alertDialog.setTitle("You have unsaved card drafts")
                alertDialog.setMessage("Do you wish to proceed with the file upload and discard the cards you are creating?")
                alertDialog.setCancelable(false)
                alertDialog.setPositiveButton("Upload File") { dialogInterface: DialogInterface, i: Int ->
                    promptFileUploadCharacterLimitPopUp()
                }
                alertDialog.setNegativeButton(getString(R.string.common_text_cancel)) { dialogInterface: DialogInterface, i: Int ->
                    currentScreenStatus = SCREEN_STATUS_CARD_CREATION
                }
                alertDialog.create().show()
            } else {
                promptFileUploadCharacterLimitPopUp()
            }
        } else {
            NetworkUtils.showNetworkErrorDialog(
                this,
                getString(R.string.dialog_network_error_message)
            )
        }
    }

    fun promptFileUploadCharacterLimitPopUp() {
        // Drafts are cleared before leaving for the upload screen, whichever branch follows.
        resetRecycleView()
        val activityGoogleDrive = Intent(this@ActivityMultiCardCreation, ActivityGoogleDrive::class.java)
        // The character limit notice is shown once per user id. After OK it is recorded with
        // setFileUploadPopUpStatus, and later calls open ActivityGoogleDrive directly.
        if(BLCommon.hasFileUploadPopUpShown(this,FCUserController.getCurrentUserId().toString()))
            startActivity(activityGoogleDrive)
        else {
            currentScreenStatus = SCREEN_STATUS_UPLOAD_CHARACTER_LIMIT_POP_UP_SHOWING
            val alertDialog = AlertDialog.Builder(this@ActivityMultiCardCreation)
            alertDialog.setTitle("Upload Information")
            alertDialog.setMessage("Each upload must be 4000 characters or less to be auto-converted to flash cards.")
            alertDialog.setCancelable(false)
            alertDialog.setPositiveButton(getString(R.string.common_text_ok)) { dialogInterface: DialogInterface, i: Int ->
                currentScreenStatus = SCREEN_STATUS_CARD_CREATION
                startActivity(activityGoogleDrive)
                BLCommon.setFileUploadPopUpStatus(this,FCUserController.getCurrentUserId().toString())
            }
            alertDialog.create().show()
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        val itemHome = menu?.findItem(android.R.id.home)
        val itemSave = menu?.findItem(R.id.save)
        // isSaving is not set back in this method, so items disabled here stay disabled only as
        // long as isSaving stays true.
        if (isSaving) {
            itemHome?.isEnabled = false
            itemSave?.isEnabled = false
        }
        return super.onPrepareOptionsMenu(menu)
    }

    @Subscribe
    fun onSyncFinishEventCardsCreate(event: SyncFinishEventCardsCreate) {
        /**
         * Called when the card creation started by SyncManager in saveCards finishes.
         */
        val timeSpend = TaskTimerController.getSpendTimeAndRemoveTimer(TaskTimerController.TASK_CARD_CREATE)
        Log.e("MultiCardCreate","status"+event.cardCreationStatus)
        // The online and offline success branches differ only in the flag passed to
        // pushCardCreateEvent: false for online and true for offline.
        if(event.cardCreationStatus==SyncFinishEventCardsCreate.CARD_CREATION_SUCCESS_ONLINE) {
            showCardCreationSuccessMessage(event.lisCard)
            for(card in event.lisCard) {
                SFCAnalyticsManager.pushCardCreateEvent(this, card,SmartFlashCardsApplication.getCurrentlySelectedDeck(this),false,timeSpend)
            }
            SFCAnalyticsManager.pushMultipleCardCreateEvent(this, SmartFlashCardsApplication.getCurrentlySelectedDeck(this), event.lisCard.size,path,timeSpend)
        }
        else if(event.cardCreationStatus==SyncFinishEventCardsCreate.CARD_CREATION_SUCCESS_OFFLINE) {
            showCardCreationSuccessMessage(event.lisCard)
            for(card in event.lisCard) {
                SFCAnalyticsManager.pushCardCreateEvent(this, card,SmartFlashCardsApplication.getCurrentlySelectedDeck(this),true,timeSpend)
            }
            SFCAnalyticsManager.pushMultipleCardCreateEvent(this, SmartFlashCardsApplication.getCurrentlySelectedDeck(this), event.lisCard.size,path,timeSpend)
        }
        else {
            // Any other status shows a server error toast and leaves the list unchanged.
            UIUtils.showCustomToast(this, getString(R.string.server_error_message), Toast.LENGTH_SHORT)
        }
        // Whatever the status, the progress dialog is closed and the status becomes
        // API_CALL_FINISH, so recreation does not show the progress dialog again.
        if (progressDialog.isShowing) progressDialog.dismiss()
        currentScreenStatus = SCREEN_STATUS_API_CALL_FINISH
        SFCAppTentiveManager.sendEvent(this, SFCApptentive.EVENT_NAME_CREATE_CARDS_MANUALLY)
    }

    /**
     * Refreshes the list using the invalid cards from the last saveCards validation, then reports
     * the counts. For example, 3 saved cards and 1 invalid card give "3 cards successfully saved.
     * 1 card have errors".
     */
    fun showCardCreationSuccessMessage(listCards:List<Card>){
        var totalOfCards = listCards.size
        var totalOfRemainingCards = itemCardValidation.invalidItemCards.size
        listItemCards = mutableListOf<ItemCard>()
        // Invalid cards stay on screen under the upload row so the user can correct them. With
        // none left, the three-row start layout returns.
        if(itemCardValidation.invalidItemCards.isNotEmpty()) {
            listItemCards.add(ItemCard(null,null,ItemCard.VIEW_TYEP_FILE_UPLOAD))
            listItemCards.addAll(itemCardValidation.invalidItemCards)
            adapterMultiCardCreation?.replaceItemList(listItemCards)
        }
        else {
            initListItemCards()
            adapterMultiCardCreation?.replaceItemList(listItemCards)
        }
        var alertMessage = if(totalOfRemainingCards==0) "${totalOfCards}${getCorrectMessageWord(totalOfCards)}successfully saved"
        else "${totalOfCards}${getCorrectMessageWord(totalOfCards)}successfully saved. ${totalOfRemainingCards}${getCorrectMessageWord(totalOfRemainingCards)}have errors"
        UIUtils.showCustomToast(this,alertMessage, Toast.LENGTH_SHORT)
    }

    override fun onBackPressed() {
        // When promptExit returns false it has already called finish(), and super.onBackPressed()
        // still runs after it.
        if (!promptExit())
            super.onBackPressed()
    }

    override fun onDestroy() {
        // Pairs with the register call in onCreate, so a finished activity stops receiving sync
        // events.
        BusManager.unregister(this)
        super.onDestroy()
    }

    fun getCorrectMessageWord(noOfCards:Int):String{
        // The word carries a space on each side, so callers can place it directly between a count
        // and the following text.
        return if(noOfCards == 1) " card " else " cards "
    }
}
