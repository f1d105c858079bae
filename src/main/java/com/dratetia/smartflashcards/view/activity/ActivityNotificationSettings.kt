/*
 * Lets the user choose a daily reminder time and one of four frequency options, loading them from
 * NotificationController on resume and writing them back on pause. The reminder text view holds
 * the chosen time: the time picker's callback formats a value into it, and saving reads that text
 * back as a string. The hour and mins fields hold the picker's starting value and are parsed again
 * from the stored time on every load. Whether the picker was open is kept in the saved instance
 * state, so the settings are loaded and the dialog is reopened after the activity is recreated.
 */
package com.dratetia.smartflashcards.view.activity

import android.app.TimePickerDialog
import android.os.Bundle
import android.view.MenuItem
import android.widget.RadioButton
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.dratetia.sfcapi.db.models.deck.NotificationSettings
import com.dratetia.smartflashcards.R
import com.dratetia.smartflashcards.analytics.SFCAnalyticsEvent
import com.dratetia.smartflashcards.analytics.SFCAnalyticsManager
import com.dratetia.smartflashcards.cont.NotificationController
import com.dratetia.smartflashcards.util.bl.DateTimeUtils

import kotlinx.android.synthetic.main.activity_notification_settings.*

import java.text.DecimalFormat
import java.util.Calendar

class ActivityNotificationSettings : AppCompatActivity() {
    val TIME_AM = "AM"
    val TIME_PM = "PM"
    val IS_TIME_PICKER_OPEN = "IS_TIME_PICKER_OPEN"
    var hour: Int = 8
    var mins: Int = 30
    /**
     * Set when the picker opens and cleared by its dismiss listener, so it is true only while the
     * dialog is showing.
     */
    var isTimePickerShowing: Boolean = false
    private var timePickerDialog: TimePickerDialog? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_settings)
        initUI()
        confUI()
        SFCAnalyticsManager.pushScreenView(this,"Notification Settings View", SFCAnalyticsEvent())
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(IS_TIME_PICKER_OPEN, isTimePickerShowing)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        val isTimePickerOpen = savedInstanceState.getBoolean(IS_TIME_PICKER_OPEN, false)
        // onRestoreInstanceState runs before onResume, so the settings are loaded here first;
        // otherwise the reopened picker would start at the defaults of 8:30 instead of the stored
        // time.
        if (isTimePickerOpen) {
            getNotificationSettings()
            showTimePicker()
        }
    }

    private fun initUI() {
        toolbar.title = getString(R.string.text_notification)
        toolbar.contentDescription = getString(R.string.text_notification)
        // configure toolbars
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

    }

    private fun confUI() {
        textViewReminderTime.setOnClickListener { showTimePicker() }
    }

    private fun showTimePicker() {
        isTimePickerShowing = true
        val mCurrentTime = Calendar.getInstance()
        mCurrentTime.timeInMillis = System.currentTimeMillis()
        val timePickerDialog = TimePickerDialog(
            this,
            { timePicker, hour, minutes ->
                this.hour = hour
                this.mins = minutes
                updateTime(hour, minutes)
            },
            hour, mins, false
        )
        // Dismissing covers both setting a time and cancelling, so the flag is cleared either way.
        timePickerDialog.setOnDismissListener { view -> isTimePickerShowing = false }
        this.timePickerDialog = timePickerDialog
        timePickerDialog.show()
    }

    override fun onDestroy() {
        // Dismisses the dialog before the window goes away, for example when rotation destroys the
        // activity.
        timePickerDialog?.dismiss()
        timePickerDialog = null
        super.onDestroy()
    }

    private fun updateTime(hours: Int, mins: Int) {

        var hours = hours
        val timeSet: String
        val decimalFormat = DecimalFormat("00")
        // Converts 24-hour input to 12-hour form. Hour 0 becomes 12 AM, hour 13 becomes 1 PM, and
        // hour 12 drops to 0 and is then shown as 12 PM.
        if (hours < 12) {
            timeSet = TIME_AM
        } else {
            timeSet = TIME_PM
            hours -= 12
        }
        if (hours == 0) hours = 12

        // The "00" pattern pads single digits, so 7:05 is shown as "07:05 AM".
        val minutes = decimalFormat.format(mins.toLong())

        val aTime = StringBuilder()
            .append(decimalFormat.format(hours.toLong())).append(":")
            .append(minutes).append(" ").append((timeSet)).toString()

       textViewReminderTime.text = aTime
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()

        // Loads every time the screen returns to the foreground, and onPause saves, so edits
        // persist whenever the user leaves.
        getNotificationSettings()
    }

    override fun onPause() {
        super.onPause()

        saveNotificationSettings()
    }

    fun getNotificationSettings() {
        val notification = NotificationController.getDefaultNotification(this)
        textViewReminderTime.text = notification.notificationTime

        val notificationFrequency =  notification.notificationFrequency
        // Stored values 0 to 3 map to options 1 to 4. A null value or any other number checks no
        // button, and whatever button was already checked stays checked.
        val frequencyInt= notificationFrequency?.toInt()

        when (frequencyInt) {
            0 -> radioButtonOption1.isChecked = true
            1 -> radioButtonOption2.isChecked = true
            2 -> radioButtonOption3.isChecked = true
            3 -> radioButtonOption4.isChecked = true
        }

        // Index 0 of the parsed array is taken as the hour and index 1 as the minutes, so the next
        // picker opens at the stored time.
        hour = DateTimeUtils.getTimeArray("${notification.notificationTime}")[0]
        mins = DateTimeUtils.getTimeArray("${notification.notificationTime}")[1]
    }

    fun saveNotificationSettings() {
        val notificationSettings = NotificationSettings()
        // The time is saved in its displayed 12-hour text form. That same text is what
        // getNotificationSettings shows and parses back.
        notificationSettings.notificationTime = textViewReminderTime.text.toString()
        val option2 = radioButtonOption2.isChecked
        val option3 = radioButtonOption3.isChecked
        val option4 = radioButtonOption4.isChecked

        // later options take precedence; nothing selected means option 1
        val selectedOption = when {
            option4 -> 3
            option3 -> 2
            option2 -> 1
            else -> 0
        }
        // Stored as the string index 0 to 3, matching the mapping used when loading.
        notificationSettings.notificationFrequency = selectedOption.toString()
        NotificationController.setDefaultNotification(this, notificationSettings)
    }
}
