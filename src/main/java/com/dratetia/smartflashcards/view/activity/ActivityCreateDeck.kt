/*
 * Lets the user create a new deck, or edit the deck passed in the intent, by entering a title, an
 * optional exam date and reminder settings (on/off, frequency index, time of day). The single
 * calendarDate holds both the exam day and the reminder time: the date picker sets its day and the
 * time picker sets its hour and minute, while mExamDate keeps its millis as a string once a date
 * is chosen. Saving builds a Deck and hands it to SyncManager. The result comes back later as a
 * bus event, which is received only while the activity is resumed. The handler then awards coins,
 * sets the result and finishes.
 */
package com.dratetia.smartflashcards.view.activity

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.dratetia.sfcapi.cont.FCCoinController
import com.dratetia.sfcapi.cont.FCUserController
import com.dratetia.sfcapi.db.FCDatabase
import com.dratetia.sfcapi.db.SyncManager
import com.dratetia.sfcapi.db.eventbus.BusManager
import com.dratetia.sfcapi.db.models.coin.CoinOffline
import com.dratetia.sfcapi.db.models.deck.Deck
import com.dratetia.sfcapi.db.models.deck.NotificationSettings
import com.dratetia.sfcapi.models.busmangerpublisher.SyncFinishEventDeckCreate
import com.dratetia.sfcapi.models.busmangerpublisher.SyncFinishEventDeckUpdate
import com.dratetia.smartflashcards.R
import com.dratetia.smartflashcards.SmartFlashCardsApplication
import com.dratetia.smartflashcards.analytics.SFCAnalyticsEvent
import com.dratetia.smartflashcards.analytics.SFCAnalyticsManager
import com.dratetia.smartflashcards.analytics.TaskTimerController
import com.dratetia.smartflashcards.apptentive.SFCAppTentiveManager
import com.dratetia.smartflashcards.apptentive.SFCApptentive
import com.dratetia.smartflashcards.conf.Constants
import com.dratetia.smartflashcards.cont.NotificationController
import com.dratetia.smartflashcards.util.bl.BLCommon
import com.dratetia.smartflashcards.util.bl.DateTimeUtils
import com.dratetia.smartflashcards.view.utils.UIUtils
import com.squareup.otto.Subscribe
import kotlinx.android.synthetic.main.activity_create_deck.*
import java.util.Calendar

class ActivityCreateDeck : AppCompatActivity() {
    /**
     * Bundle keys shared by onSaveInstanceState and onRestoreInstanceState, so both sides must use
     * the same constants.
     */
    val IS_DATE_PICKER_OPEN = "IS_DATE_PICKER_OPEN"
    val IS_TIME_PICKER_OPEN = "IS_TIME_PICKER_OPEN"
    val EXAM_DATE_STATE = "EXAM_DATE_STATE"
    val CALENDAR_DATE_STATE = "CALENDAR_DATE_STATE"
    /**
     * Set true when a picker is shown and false when it is dismissed, so a recreated activity can
     * reopen whichever picker was open.
     */
    var isDatePickerShowing = false
    var isTimePickerShowing = false
    /**
     * Kept so onDestroy can dismiss any dialog still on screen.
     */
    private var datePickerDialog: DatePickerDialog? = null
    private var timePickerDialog: TimePickerDialog? = null
    /**
     * Exam timestamp in epoch millis as a string, or null when there is no date. The time picker
     * also rewrites it with the combined date and time.
     */
    var mExamDate: String? = null
    var hourOfDay = 0
    var minutes = 0
    var mDeck: Deck? = null
    /**
     * Shared by both pickers, the saved state and the notification time written on save.
     */
    val calendarDate = Calendar.getInstance()
    /**
     * Replaced on each create request, given its id in onSyncFinishedDeckCreate, and read by
     * offerPointsAward to choose the coin event.
     */
    var createdDeck = Deck()
    /**
     * Set only by initEditDeckMode. saveDeck uses it to choose between an update and a create.
     */
    var isDeckEditMode = false
    /**
     * Set by the Save-and-add button before saving. The sync handlers then open the multi-card
     * creation screen before finishing.
     */
    var isNeedToLoadMultiCardCreation = false
    var isClipper = false
    /**
     * Exam date the deck had when editing started. offerPointsAward pays for adding a date only
     * when this was null.
     */
    var initialExamDate: String? = null

    companion object {
        var REQUEST_CODE_ACTIVITY_CREATE_DECK = 1
            private set
        var KEY_ACTIVITY_CREATE_DECK_REQUEST_CODE = 500
            private set

        /**
         * Result extra key that carries the id of the newly created deck back to the caller.
         */
        var KEY_CREATED_DECK_ID = "keyDeckId"
            private set
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_deck)
        // A non-null deck here switches the screen into edit mode below.
        this.mDeck = this.intent.getParcelableExtra(Constants.KEY_DECK)

        this.isClipper = this.intent.getBooleanExtra(Constants.KEY_IS_CLIPPER, false)

        // Order matters: confUI fills in the default reminder settings, and initEditDeckMode must
        // run afterwards so the deck's own values replace those defaults.
        this.initUI()
        this.confUI()
        if (this.mDeck != null) {
            this.initEditDeckMode()
        }
        val imm = this.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
        // Starts the deck-creation task timer when the screen opens.
        TaskTimerController.startTimer(TaskTimerController.TASK_DECK_CREATE)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(this.IS_DATE_PICKER_OPEN, this.isDatePickerShowing)
        outState.putBoolean(this.IS_TIME_PICKER_OPEN, this.isTimePickerShowing)
        outState.putString(this.EXAM_DATE_STATE, this.mExamDate)
        // The calendar is stored as millis so both the picked day and the reminder hour and minute
        // survive recreation.
        outState.putLong(this.CALENDAR_DATE_STATE, this.calendarDate.timeInMillis)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        // Restoring redraws the time label from the calendar and enables the switch only when an
        // exam date exists, matching the rule set in confUI.
        if (savedInstanceState!!.containsKey(this.CALENDAR_DATE_STATE)) {
            this.calendarDate.timeInMillis = savedInstanceState.getLong(this.CALENDAR_DATE_STATE)
            this.updateTime(this.calendarDate.get(Calendar.HOUR_OF_DAY), this.calendarDate.get(Calendar.MINUTE))
            this.mExamDate = savedInstanceState.getString(this.EXAM_DATE_STATE)
            switchNotificationsEnable.isEnabled = this.mExamDate != null
        }
        // Pickers are rebuilt from the saved flags, because onDestroy dismissed the old dialogs.
        if (savedInstanceState.getBoolean(this.IS_DATE_PICKER_OPEN, false)) {
            this.showDatePicker()
        }
        if (savedInstanceState.getBoolean(this.IS_TIME_PICKER_OPEN, false)) {
            this.showTimePicker()
        }

    }


    private fun initUI() {
        toolbar.title = getString(R.string.screen_title_create_deck)
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        // Not focusable, so a tap opens the date picker instead of the keyboard.
        editTextExamDate.isFocusable = false
        // Frequency and time stay disabled until the notifications switch is turned on.
        spinnerFrequency.isEnabled = false
        textViewTime.isEnabled = false

        // The HTML adds a red asterisk that marks the title as required.
        var labelText = "" + getText(R.string.label_text_deck_title) + " <font color='red'>*</font>"
        val requiredLabel = "" + "<font color='red'>*</font> " + getText(R.string.label_text_required_field) + " "
        textViewLabelDeckTitle.text = Html.fromHtml(labelText)
        textViewLableRequiredFields.text = Html.fromHtml(requiredLabel)
    }

    private fun confUI() {

        if (this.isClipper) {
            this.buttonSaveAndAdd.visibility = View.INVISIBLE
        }
        // The switch is disabled until an exam date exists. The date picker enables it and the
        // remove button disables it again.
        switchNotificationsEnable.isEnabled = false
        switchNotificationsEnable.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                spinnerFrequency.isEnabled = true
                textViewTime.isEnabled = true
            } else {
                spinnerFrequency.isEnabled = false
                textViewTime.isEnabled = false
            }
        }
        // Placeholder label only. getNotificationSettings, called at the end of this method,
        // overwrites it with the default reminder time.
        this.updateTime(8, 30)
        editTextExamDate.setOnClickListener { showDatePicker() }
        textViewTime.setOnClickListener { showTimePicker() }
        populateSpinner()
        // Clearing the date sets mExamDate to null, so a later save stores the text "null" as the
        // exam date and reminders are switched off.
        buttonRemoveDate.setOnClickListener {
            mExamDate = null
            editTextExamDate.setText(null)
            switchNotificationsEnable.isChecked = false
            switchNotificationsEnable.isEnabled = false
        }

        buttonSave.setOnClickListener { saveDeck() }

        // The flag is set before saving so the sync-finished handler sees it.
        buttonSaveAndAdd.setOnClickListener { isNeedToLoadMultiCardCreation = true; saveDeck(); }

        this.getNotificationSettings()

    }

    /**
     * Both buttons are disabled while the request is pending. The sync handlers finish the
     * activity afterwards.
     */
    private fun saveDeck() {
        if (this.isDeckDetailsValid()) {
            buttonSave.isEnabled = false
            buttonSaveAndAdd.isEnabled = false
            if (!this.isDeckEditMode) {
                this.requestCreateDeck()
            } else {
                this.requestUpdateDeck()
            }
        }
    }

    private fun initEditDeckMode() {
        this.isDeckEditMode = true


        toolbar.title = this.getString(R.string.string_title_deck_info)
        toolbar.contentDescription = this.getString(R.string.string_title_deck_info)

        editTextDeckTitle.append(mDeck?.title)

        // Exam dates are stored as strings. A deck saved without one holds "null", because a null
        // mExamDate turns into that text through toString.
        if (this.mDeck?.examDate != "null") {

            switchNotificationsEnable.setEnabled(true)
            this.mExamDate = this.mDeck?.examDate
            this.initialExamDate = this.mDeck?.examDate
            // Shown as yyyy/MM/dd. The calendar is seeded with the stored millis so the pickers
            // open on that date.
            editTextExamDate.setText(DateTimeUtils.fromUnixTime(this.mDeck!!.examDate!!.toLong(), "yyyy/MM/dd"))
            this.calendarDate.timeInMillis = this.mDeck!!.examDate!!.toLong()

            if (this.mDeck?.notificationSettings != null) {
                try {
                    // The stored time is turned into 12-hour text, and the hour and minute put on
                    // the calendar are parsed back from that text. Any parse failure or null field
                    // is passed to BLCommon.handleException, and the defaults stay in place.
                    var formatedTime = DateTimeUtils.get12HourTime(this.mDeck?.notificationSettings?.notificationTime!!)
                    switchNotificationsEnable.isChecked = this.mDeck?.notificationSettings?.areNotificationsEnabled!!
                    textViewTime.text = formatedTime
                    val timeArray = DateTimeUtils.getTimeArray(formatedTime)
                    this.calendarDate.set(Calendar.HOUR_OF_DAY, timeArray[0])
                    this.calendarDate.set(Calendar.MINUTE, timeArray[1])
                    // The stored frequency is a spinner position kept as a string.
                    spinnerFrequency.setSelection(this.mDeck?.notificationSettings?.notificationFrequency!!.toInt())
                } catch (ex: Exception) {
                    BLCommon.handleException(ex)
                }
            }
        }

        // Expert decks cannot be renamed. The title field is locked, Save-and-add is hidden and
        // the keyboard stays hidden.
        if (mDeck?.isExpert!!) {
            this.buttonSaveAndAdd.visibility = View.GONE
            this.editTextDeckTitle.isFocusable = false
            this.editTextDeckTitle.isEnabled = false
            this.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        }


    }

    /**
     * Loads the app's default reminder, shows its time and sets it on the calendar. Seconds and
     * millis are zeroed so the saved time is whole minutes.
     */
    private fun getNotificationSettings() {
        val today = NotificationController.getDefaultNotification(this)
        val formatedTime = today.notificationTime
        val timeArray = DateTimeUtils.getTimeArray(formatedTime!!)
        this.updateTime(timeArray[0], timeArray[1])

        this.calendarDate.set(Calendar.HOUR_OF_DAY, timeArray[0])
        this.calendarDate.set(Calendar.MINUTE, timeArray[1])
        this.calendarDate.set(Calendar.SECOND, 0)
        this.calendarDate.set(Calendar.MILLISECOND, 0)

        // The default frequency must be a position within the four spinner options.
        spinnerFrequency.setSelection(today.notificationFrequency!!.toInt())
    }

    /**
     * The position of each option in this list is the value saved as notificationFrequency, so
     * reordering it changes what stored decks mean.
     */
    private fun populateSpinner() {
        val frequencyOptionsArray = ArrayList<String>()
        frequencyOptionsArray.add(this.getString(R.string.reminder_option_1))
        frequencyOptionsArray.add(this.getString(R.string.reminder_option_2))
        frequencyOptionsArray.add(this.getString(R.string.reminder_option_3))
        frequencyOptionsArray.add(this.getString(R.string.reminder_option_4))

        val frequencyOptionsAdapter = ArrayAdapter<String>(this, R.layout.item_spinner_frequency_options, frequencyOptionsArray)
        spinnerFrequency.adapter = frequencyOptionsAdapter
    }


    /**
     * The date callback changes only the year, month and day, so the hour and minute chosen
     * earlier are kept in the resulting millis. Picking a date also switches notifications on.
     */
    private fun showDatePicker() {
        this.isDatePickerShowing = true
        val mDatePicker = DatePickerDialog(this, DatePickerDialog.OnDateSetListener { datePicker, year, month, day ->
            calendarDate.set(Calendar.YEAR, year)
            calendarDate.set(Calendar.MONTH, month)
            calendarDate.set(Calendar.DATE, day)
            Log.d("ActivityCreatDeck", "-datepicker-" + calendarDate.timeInMillis.toString())
            mExamDate = calendarDate.timeInMillis.toString()
            // Calendar months start at 0, so picking month index 0 shows as 1 in the field.
            editTextExamDate.setText("" + year + "/" + (month + 1) + "/" + day)
            editTextExamDate.setError(null)
            switchNotificationsEnable.isEnabled = true
            switchNotificationsEnable.isChecked = true
        }, calendarDate.get(Calendar.YEAR), calendarDate.get(Calendar.MONTH), calendarDate.get(Calendar.DAY_OF_MONTH))
        mDatePicker.setOnDismissListener(DialogInterface.OnDismissListener { isDatePickerShowing = false })
        val widgetDatePicker = mDatePicker.datePicker
        // minDate is set one second before now, so earlier days cannot be picked while today still
        // can.
        widgetDatePicker.minDate = System.currentTimeMillis() - 1000
        this.datePickerDialog = mDatePicker
        mDatePicker.show()

    }

    /**
     * Sets the hour and minute with seconds zeroed, then refreshes mExamDate with the combined
     * millis. The final false argument selects 12-hour mode.
     */
    private fun showTimePicker() {
        this.isTimePickerShowing = true
        val mtimePicker: TimePickerDialog
        mtimePicker = TimePickerDialog(this@ActivityCreateDeck, TimePickerDialog.OnTimeSetListener { timePicker, selectedHour, selectedMinute ->
            this.calendarDate.set(Calendar.HOUR_OF_DAY, selectedHour)
            this.calendarDate.set(Calendar.MINUTE, selectedMinute)
            this.calendarDate.set(Calendar.SECOND, 0)
            this.calendarDate.set(Calendar.MILLISECOND, 0)
            mExamDate = this.calendarDate.timeInMillis.toString()
            Log.d("ActivityCreatDeck", "-timePicker-" + this.calendarDate.timeInMillis.toString())
            this.updateTime(selectedHour, selectedMinute)
        }, this.calendarDate.get(Calendar.HOUR_OF_DAY), this.calendarDate.get(Calendar.MINUTE), false)
        mtimePicker.setOnDismissListener(DialogInterface.OnDismissListener { this@ActivityCreateDeck.isTimePickerShowing = false })
        this.timePickerDialog = mtimePicker
        mtimePicker.show()
    }

    /**
     * Dismissing the dialogs here keeps them from outliving the window, for example on rotation,
     * and onRestoreInstanceState reopens them.
     */
    override fun onDestroy() {
        datePickerDialog?.dismiss()
        timePickerDialog?.dismiss()
        super.onDestroy()
    }

    /**
     * Updates only the label. Callers set calendarDate themselves.
     */
    private fun updateTime(selectedHour: Int, selectedMinute: Int) {
        textViewTime.text = DateTimeUtils.get12HourTime(selectedHour, selectedMinute)
    }

    /**
     * Only the title is checked. A title made of spaces alone fails, because it is trimmed first.
     */
    private fun isDeckDetailsValid(): Boolean {
        val deckTitle = editTextDeckTitle!!.text.toString()
        if (deckTitle.trim().isNotEmpty()) {
            return true
        }
        editTextDeckTitle.error = this.getString(R.string.error_text_required_field)
        UIUtils.showCustomToast(this, "Deck Title Cant be empty", Toast.LENGTH_LONG)
        return false
    }

    /**
     * Both timestamps get the same computed server time. The reminder time is formatted as HH:mm
     * from calendarDate, so 8:05 PM is saved as "20:05".
     */
    private fun requestCreateDeck() {
        createdDeck = Deck()
        createdDeck.title = editTextDeckTitle.text.toString()
        createdDeck.userId = FCUserController.currentUserId
        createdDeck.examDate = this.mExamDate.toString()
        createdDeck.createdAt = com.dratetia.sfcapi.util.bl.BLCommon.currentServerTimeCalculated
        createdDeck.updatedAt = com.dratetia.sfcapi.util.bl.BLCommon.currentServerTimeCalculated

        val notificationSettings = NotificationSettings()
        notificationSettings.areNotificationsEnabled = switchNotificationsEnable.isChecked
        notificationSettings.notificationFrequency = spinnerFrequency.selectedItemPosition.toString()
        notificationSettings.notificationTime = DateTimeUtils.fromUnixTime(calendarDate.timeInMillis, "HH:mm")
        createdDeck.notificationSettings = notificationSettings

        // The request completes asynchronously. The new id arrives later through
        // SyncFinishEventDeckCreate.
        SyncManager.createDeck(this, createdDeck)
        SFCAnalyticsManager.pushNotifyMeToggle(this, createdDeck, switchNotificationsEnable.isChecked)

        val analyticsEvent = SFCAnalyticsEvent()
        analyticsEvent.deck = createdDeck
        SFCAnalyticsManager.pushScreenView(this, "Deck Create View", analyticsEvent)
    }

    /**
     * A deck created from the ActivityCopyTo flow, where KEY_FROM_ACTIVITY equals
     * KEY_ACTIVITY_NAME, earns no coins. Every other create gets an offer.
     */
    private fun handlePointsAwardCreateDeck(event: SyncFinishEventDeckCreate) {
        if (this.intent.hasExtra(ActivityCopyTo.KEY_FROM_ACTIVITY)) {
            if (this.intent.getStringExtra(ActivityCopyTo.KEY_FROM_ACTIVITY)!!.equals(ActivityCopyTo.KEY_ACTIVITY_NAME)) {
                return
            } else {
                this.offerPointsAward()
            }
        } else {
            this.offerPointsAward()
        }

    }

    private fun handlePointsAwardEditDeck(event: SyncFinishEventDeckUpdate) {
        this.offerPointsAward()

    }

    /**
     * In edit mode, coins are paid only when the deck had no date at the start and has one now.
     * For a new deck, the event depends on whether examDate is the text "null". When no case
     * applies, no toast is shown and no coins are saved.
     */
    private fun offerPointsAward() {
        var eventToUse: String? = null
        var pointsAvailableToOffer: Int? = null
        var harvestMessage: String? = null
        if (mDeck != null) {
            //edit deck mode
            if (this.initialExamDate == null && this.mExamDate != null) {
                harvestMessage = "You've added the exam date!";
                eventToUse = CoinOffline.EVENT_DECK_ADDING_DATE
                pointsAvailableToOffer = FCCoinController.getCoinsForEvent(eventToUse, FCDatabase.getAInstance(this))
                SFCAnalyticsManager.addExamDate(this, mDeck, pointsAvailableToOffer.toString(), "Edit Deck Info")
            }
        } else {
            // A string comparison against the "null" text produced by mExamDate.toString when no
            // date was picked.
            if (createdDeck.examDate == "null") {
                harvestMessage = "You've created a new deck! Add an exam date to earn 2 more coins!"
                eventToUse = CoinOffline.EVENT_DECK_CREATION
                pointsAvailableToOffer = FCCoinController.getCoinsForEvent(eventToUse, FCDatabase.getAInstance(this))
                SFCAnalyticsManager.pushSetExamDateAndTime(this, createdDeck, pointsAvailableToOffer.toString())
            } else {
                harvestMessage = "You've created a new deck and added the exam date!"
                eventToUse = CoinOffline.EVENT_DECK_CREATION_INCLUDING_DATE
                pointsAvailableToOffer = FCCoinController.getCoinsForEvent(eventToUse, FCDatabase.getAInstance(this))
                SFCAnalyticsManager.pushSetExamDateAndTime(this, createdDeck, pointsAvailableToOffer.toString())
                SFCAnalyticsManager.addExamDate(this, createdDeck, pointsAvailableToOffer.toString(), "Deck Creation")
            }
        }
        if (harvestMessage != null && eventToUse != null) {
            UIUtils.showCustomToastCoins(this, "+" + pointsAvailableToOffer + " coins  ", harvestMessage, 3000)
            FCCoinController.saveCoins(this, FCDatabase.getAInstance(this), eventToUse, true, FCUserController.currentUserId.toString())
        }
    }

    /**
     * Edits the passed deck in place. The createdAt and isExpert lines throw if those fields are
     * null, and a removed date is saved as "null".
     */
    private fun requestUpdateDeck() {
        mDeck?.title = editTextDeckTitle!!.text.toString()
        mDeck?.userId = FCUserController.currentUserId
        mDeck?.examDate = this.mExamDate.toString()
        mDeck?.createdAt = mDeck?.createdAt!!
        mDeck?.isExpert = mDeck?.isExpert!!
        mDeck?.updatedAt = com.dratetia.sfcapi.util.bl.BLCommon.currentServerTimeCalculated

        Log.d("ActivityCreatDeck", "-updateAt-" + mDeck?.updatedAt)
        Log.d("ActivityCreatDeck", "-createdAt-" + mDeck?.createdAt)

        // Reminder settings are rebuilt from the form in the same way as for a new deck, replacing
        // the deck's old settings.
        val notificationSettings = NotificationSettings()
        notificationSettings.areNotificationsEnabled = switchNotificationsEnable.isChecked
        notificationSettings.notificationFrequency = spinnerFrequency.selectedItemPosition.toString()
        notificationSettings.notificationTime = DateTimeUtils.fromUnixTime(calendarDate.timeInMillis, "HH:mm")
        mDeck?.notificationSettings = notificationSettings

        if (mDeck != null) {
            SyncManager.updateDeck(this, mDeck!!)
        }

        SFCAnalyticsManager.pushNotifyMeToggle(this, mDeck, switchNotificationsEnable.isChecked)

        val analyticsEvent = SFCAnalyticsEvent()
        analyticsEvent.deck = mDeck
        SFCAnalyticsManager.pushScreenView(this, "Deck Create View", analyticsEvent)
    }

    /**
     * A bus subscriber, reachable only while registered between onResume and onPause. It stores
     * the returned id on createdDeck and makes that deck the selected one. It then awards coins,
     * returns RESULT_OK with the id, opens card creation if requested, and finishes.
     */
    @Subscribe
    fun onSyncFinishedDeckCreate(event: SyncFinishEventDeckCreate) {
        val returnIntent = Intent()
        returnIntent.putExtra(KEY_CREATED_DECK_ID, event.deckId)
        Log.d("PLA", "Created-Deck-ID=" + event.deckId)
        this.createdDeck.id = event.deckId
        SmartFlashCardsApplication.setCurrentlySelectedDeck(this, this.createdDeck)
        this.handlePointsAwardCreateDeck(event)


        this.setResult(Activity.RESULT_OK, returnIntent)

        if (isNeedToLoadMultiCardCreation) {
            UIUtils.openMultiCardCreationView(this, ActivityMultiCardCreation.PATH_SAVE_AND_ADD_CARDS)
        }
        SFCAppTentiveManager.sendEvent(this, SFCApptentive.EVENT_NAME_CREATE_MY_DECK)

        this.finish()


    }

    /**
     * Unlike the create handler, this one sets no result intent before finishing.
     */
    @Subscribe
    fun onSyncFinishedDeckUpdate(event: SyncFinishEventDeckUpdate) {
        this.handlePointsAwardEditDeck(event)
        if (isNeedToLoadMultiCardCreation) {
            UIUtils.openMultiCardCreationView(this, ActivityMultiCardCreation.PATH_SAVE_AND_ADD_CARDS)
        }
        SFCAppTentiveManager.sendEvent(this, SFCApptentive.EVENT_NAME_EDIT_DECK)
        this.finish()
    }

    /**
     * The Up button closes the screen with a cancelled result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {

                this.finish()
                this.setResult(Activity.RESULT_CANCELED)
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Registering here and unregistering in onPause pairs the subscription with the visible
     * lifetime, so sync results are handled only while the screen is in front.
     */
    override fun onResume() {
        super.onResume()
        BusManager.register(this)
    }

    override fun onPause() {
        super.onPause()
        BusManager.unregister(this)
    }
}
