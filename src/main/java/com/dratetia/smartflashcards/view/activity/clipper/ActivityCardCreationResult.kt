/*
 * Shows the result of clipper card creation and lets the user leave the flow. initValues reads a
 * status int from the intent, and initUI picks the title and message strings for success, network
 * error or server error. Both buttons end with finishAffinity, which closes this activity and
 * those below it in the task with the same affinity; one of them opens MainActivity first.
 */
package com.dratetia.smartflashcards.view.activity.clipper

import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

import com.dratetia.smartflashcards.R
import com.dratetia.smartflashcards.view.activity.MainActivity

class ActivityCardCreationResult : AppCompatActivity() {

    var cardCreationStatus: Int = 0

    /**
     * ActivityCardCreationProgress puts one of these status values under KEY_CARD_CREATION_STATUS.
     */
    companion object {
        val KEY_CARD_CREATION_STATUS: String = "status"
        val CARD_CREATION_SUCCESS: Int = 1
        val CARD_CREATION_ERROR_NETWORK: Int = -2
        val CARD_CREATION_ERROR_SERVER: Int = -3
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_card_creation_result)

        initValues()
        initUI()
    }

    fun initValues() {
        // A missing extra gives 0, which equals none of the three status constants, so initUI sets
        // no title or message text.
        cardCreationStatus = intent.getIntExtra(KEY_CARD_CREATION_STATUS, 0)
    }

    fun initUI() {
        if (cardCreationStatus == CARD_CREATION_SUCCESS) {
            findViewById<TextView>(R.id.textView_title).text = getString(R.string.activity_card_creation_result_textView_title_text_success)
            findViewById<TextView>(R.id.textView_message).text = getString(R.string.activity_card_creation_result_textView_message_text_success)

        } else if (cardCreationStatus == CARD_CREATION_ERROR_NETWORK) {
            findViewById<TextView>(R.id.textView_title).text = getString(R.string.activity_card_creation_result_textView_title_text_error)
            findViewById<TextView>(R.id.textView_message).text = getString(R.string.activity_card_creation_result_textView_message_text_networkError)

        } else if (cardCreationStatus == CARD_CREATION_ERROR_SERVER) {
            findViewById<TextView>(R.id.textView_title).text = getString(R.string.activity_card_creation_result_textView_title_text_error)
            findViewById<TextView>(R.id.textView_message).text = getString(R.string.activity_card_creation_result_textView_message_text_serverError)
        }

        // Ends the clipper flow without opening the main screen.
        findViewById<TextView>(R.id.textView_cancel).setOnClickListener {
            ActivityCompat.finishAffinity(this)
        }

        findViewById<TextView>(R.id.textView_open_flashCards).setOnClickListener {
            // MainActivity is started before finishAffinity runs, so the user lands on it rather
            // than on the screen underneath.
            val intent = Intent(this, MainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)

            ActivityCompat.finishAffinity(this)
        }
    }
}
