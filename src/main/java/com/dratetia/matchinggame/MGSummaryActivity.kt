/*
 * Shows the summary screen after a matching game. onCreate reads the summary items, deck title,
 * card list, deck id and completion flag from the launching Intent, sets the toolbar title, and
 * passes the summary list to a RecyclerView adapter. practiseMore and onHomeSelect notify the
 * static matchingGameInteraction callback and then finish. The close button and the back key
 * finish without notifying it.
 */
package com.dratetia.matchinggame

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dratetia.matchinggame.model.ItemSummary
import com.dratetia.matchinggame.model.TermDef

class MGSummaryActivity : AppCompatActivity() {
    var listSummary: List<ItemSummary> = ArrayList()
    var listTermDefs = ArrayList<TermDef>()
    var deckTitle = ""
    var deckId = ""

    companion object {
        /**
         * This is static, so it is shared by every instance. If it is null, practiseMore and
         * onHomeSelect skip the notification and only close the screen.
         */
        var matchingGameInteraction: MatchingGameInteraction? = null
        val KEY_LIST_SUMMARY_ITEMS = "summaryitems"
        val KEY_DECK_TITLE = "decktitle"
        val ACTIVITY_REQUEST_CODE = 200
        val KEY_SUMMARY_OPERATION = "summaryOperation"
        val ACTIVITY_OPERATION_HOME = 1
        val ACTIVITY_OPERATION_EXIT = 2
        val ACTIVITY_OPERATION_PRACTICE_MORE = 3
        public var KEY_HAS_USER_COMPLETED_THE_SESSION = "hasCompletedTheSession"
    }

    var hasUserCompletedSession = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_summary_mg)
        // The !! makes onCreate throw if any of these four extras is missing. Only the completion
        // flag has a default, which is false.
        listSummary = intent.getParcelableArrayListExtra(KEY_LIST_SUMMARY_ITEMS)!!
        deckTitle = intent.getStringExtra(KEY_DECK_TITLE)!!
        listTermDefs = intent.getParcelableArrayListExtra(MGMainActivity.KEY_CARD_LIST)!!
        deckId = intent.getStringExtra(MGMainActivity.KEY_DECK_ID)!!
        hasUserCompletedSession = intent.getBooleanExtra(KEY_HAS_USER_COMPLETED_THE_SESSION, false)

        val color = ContextCompat.getColor(this, R.color.studytools_text)
        setToolbarTitle(deckTitle, color)
        setSupportActionBar(findViewById(R.id.toolbar))
        // The up button shows a close icon. onOptionsItemSelected handles it by finishing, with no
        // callback.
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close_black_24dp)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        initList()
    }

    fun setToolbarTitle(title: String, color: Int) {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title= title
        findViewById<Toolbar>(R.id.toolbar).setTitleTextColor(color)
    }

    fun initList() {
        val adapter = AdapterSummary(this, listSummary)
        findViewById<RecyclerView>(R.id.recyclerViewSummary).adapter = adapter
        findViewById<RecyclerView>(R.id.recyclerViewSummary).layoutManager = LinearLayoutManager(this)
    }


    fun practiseMore() {
        // Passes on the completion flag read from the Intent.
        matchingGameInteraction?.onKeepPractice(hasUserCompletedSession)
        finish()
    }

    fun onHomeSelect() {
        matchingGameInteraction?.onHome()
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                finish()
            }
        }
        // Even after finish, the superclass still gets the item for its default handling.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Finishes without calling super, so the system's own back handling is skipped.
     */
    override fun onBackPressed() {
        finish()
    }
}
