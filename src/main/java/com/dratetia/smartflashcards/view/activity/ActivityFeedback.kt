/*
 * Collects a three-level rating and a required comment, then hands them to a mail app as a
 * prefilled message. onCreate sets up the toolbar, then loads the rating labels and wires the
 * buttons; every rating button both highlights itself through setSelected and stores its label in
 * rating, which sendFeedback puts into the message body. The chooser is launched with
 * CODE_SEND_EMAIL, and when that request returns, onActivityResult thanks the user and closes the
 * screen.
 */
package com.dratetia.smartflashcards.view.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.dratetia.authlib.cont.PiAuthController
import com.dratetia.sfcapi.cont.FCUserController
import com.dratetia.smartflashcards.R
import com.dratetia.smartflashcards.analytics.SFCAnalyticsEvent
import com.dratetia.smartflashcards.analytics.SFCAnalyticsManager

import kotlinx.android.synthetic.main.activity_feedback.*

class ActivityFeedback : AppCompatActivity() {



    // Label of the current choice; confUI sets it to the "awesome" label, so it is never read
    // before being set.
    lateinit var rating: String
    // The three label fields are lateinit and filled from string resources in confUI, so any
    // listener reading them relies on confUI having run first.
    lateinit var RATING_AWESOME: String
    lateinit var RATING_PRETTY_GOOD: String
    lateinit var RATING_TERRIBLE: String
    // Request code that onActivityResult matches to know the mail chooser has returned.
    private val CODE_SEND_EMAIL = 10733


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)

        // initUI runs before confUI, so the toolbar is in place before the buttons are wired.
        initUI()
        confUI()

        //push analytics
        val analyticsEvent = SFCAnalyticsEvent()
        SFCAnalyticsManager.pushScreenView(this, "Feedback View", analyticsEvent)
    }

    private fun initUI() {
        // set toolbar title
        toolbar.title = getString(R.string.text_feedback)
        toolbar.contentDescription = getString(R.string.text_feedback)
        setSupportActionBar(toolbar)

        val actionBar = supportActionBar
        if (actionBar != null) {
            // The up arrow this shows is handled by onOptionsItemSelected as android.R.id.home,
            // which finishes the activity.
            actionBar.setDisplayHomeAsUpEnabled(true)
        }
    }

    private fun confUI() {

        RATING_AWESOME = getString(R.string.text_feedback_awesome)
        RATING_PRETTY_GOOD = getString(R.string.text_feedback_good)
        RATING_TERRIBLE = getString(R.string.text_feedback_terrible)

        this.rating = RATING_AWESOME

        // The highlight starts on the awesome button to match the default rating set just above.
        setSelected(buttonAwesome)


        buttonAwesome.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View?) {
                    setSelected(buttonAwesome)
                    rating = RATING_AWESOME
                }
            }
        )

        buttonGood.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View?) {
                    setSelected(buttonGood)
                    rating = RATING_PRETTY_GOOD
                }
            }
        )

        buttonTerrible.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View?) {
                    setSelected(buttonTerrible)
                    rating = RATING_TERRIBLE
                }
            }
        )



       buttonSend.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // A comment of only spaces still has length above zero and is sent; an empty
                    // one shows an error on the field instead.
                    if (editTextComment.text.length > 0) {
                        sendFeedback()
                    } else {
                        editTextComment.error = "Required"
                    }
                }
            }
        )



    }


    // Fetches the profile for the current user and returns the address of the first email whose
    // isPrimary text equals "true". If the response, its data or its email list is null, or no
    // entry is primary, it returns the fixed fallback text.
    fun getUseEmail(): String {
        val response = PiAuthController.getProfile(FCUserController.getCurrentUserId().toString(),
                FCUserController.getAuthToken().toString())

        response?.data?.let {
            if (it.emails != null) {
                for (email in it.emails!!) {
                    if (email.isPrimary == "true") {
                        return email.emailAddress.toString()
                    }
                }
            }
        }

        return "Not Avilable"
    }


    private fun sendFeedback() {
        val intent = Intent(Intent.ACTION_SEND)
        // The rfc822 type narrows the chooser to apps that handle mail.
        intent.type = "message/rfc822"
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("feedback@mail.example"))
        intent.putExtra(Intent.EXTRA_SUBJECT, "Smart FlashCards Feedback")
        // Example body: "User : <name> \nRating : <label> \nComment : <text>", one field per line.
        intent.putExtra(Intent.EXTRA_TEXT, "User : " + FCUserController.currentUserName + " \nRating : " + this.rating + " \nComment : " + editTextComment.text)

        try {
            startActivityForResult(
                Intent.createChooser(intent, getString(R.string.text_title_sending_feedback)),
                CODE_SEND_EMAIL
            )
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(
                this,
                getString(R.string.text_no_email_client),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    // Clears all three backgrounds first so exactly one button is gray; a null argument leaves
    // none highlighted.
    private fun setSelected(button: LinearLayout?) {
        buttonAwesome.setBackgroundColor(Color.TRANSPARENT);
        buttonTerrible.setBackgroundColor(Color.TRANSPARENT);
        buttonGood.setBackgroundColor(Color.TRANSPARENT);

        button?.setBackgroundColor(Color.GRAY);
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.getItemId()) {
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The result code is not checked, so the thanks toast and finish follow any return from
        // the chooser, including a cancel.
        if (requestCode == CODE_SEND_EMAIL) {
            Toast.makeText(
                this,
                "Thank you for your feedback..!",
                Toast.LENGTH_LONG
            ).show()
            finish()
        }


    }

}
