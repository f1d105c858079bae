package com.dratetia.smartflashcards.view.activity.skin

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dratetia.authlib.utils.NetworkUtils
import com.dratetia.sfcapi.cont.FCCoinController
import com.dratetia.sfcapi.cont.FCUserController
import com.dratetia.sfcapi.db.FCDatabase
import com.dratetia.sfcapi.db.eventbus.BusManager
import com.dratetia.smartflashcards.R
import com.dratetia.smartflashcards.adapter.skin.AdapterSkins
import com.dratetia.smartflashcards.analytics.TaskTimerController
import com.dratetia.smartflashcards.cont.SkinController
import com.dratetia.smartflashcards.view.activity.ActivityDecksHome
import com.dratetia.smartflashcards.view.utils.UIUtils

/**
 * Screen for choosing a skin to apply to a deck.
 */

class ActivitySelectSkin : AppCompatActivity(), InterfaceSkin {
    
    companion object {
        val SELECTED_SKIN = "SELECTED_SKIN"
        val BM_SKIN_CLOSE = "BM_SKIN_CLOSE"
        val REQUEST_CODE_APPLY_SKIN = 1
    }
    
    private lateinit var recyclerView: RecyclerView
    private var selectedSkin: Int = 0
    private lateinit var viewAdapter: RecyclerView.Adapter<*>
    private lateinit var viewManager: RecyclerView.LayoutManager
    //  ACTIVE_VIEW for bundle which screen is coming to apply skin for deck
    private var comingView: String = ""
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_skin)
        initUI(savedInstanceState)
    }
    
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Keeps the chosen position across recreation, such as rotation, so initUI can reselect
        // it.
        outState.putInt(SELECTED_SKIN, selectedSkin)
    }
    
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            // The home button shows the close icon, so it ends this screen instead of navigating
            // up.
            android.R.id.home -> {
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }
    
    // Initialize UI components for screen
    private fun initUI(savedInstanceState: Bundle?) {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = getString(R.string.screen_select_skin)
        
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close_black_24dp)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        
        findViewById<TextView>(R.id.textViewDeckTitle).text = Html.fromHtml(getString(R.string.select_skin_default_deck_title))
        setNextButton()
        
        //List of skins for RecyclerView
        var skins = SkinController.getSkins()
        
        comingView = intent.getStringExtra(ActivityDecksHome.ACTIVE_VIEW_FOR_SKIN)
        
        //Restore the selected skin from the saved state.
        if (savedInstanceState != null) {
            savedInstanceState.getInt(SELECTED_SKIN)
            // getInt returns 0 when the key is absent, which falls back to the first skin.
            selectedSkin = savedInstanceState.getInt(SELECTED_SKIN)
        }
        
        // Skins scroll sideways in a single row.
        viewManager = LinearLayoutManager(this@ActivitySelectSkin, LinearLayoutManager.HORIZONTAL, false)
        viewAdapter = AdapterSkins(this@ActivitySelectSkin, this@ActivitySelectSkin, skins, selectedSkin)
        // selectedSkin indexes into the skin list, so the list must hold at least one skin. On a
        // fresh start the index is 0; after recreation it is the restored position.
        setDeckSkin(skins.get(selectedSkin).skinDrawableInt, selectedSkin)
        
        recyclerView = findViewById<RecyclerView>(R.id.rcvSelectSkin).apply {
            // use this setting to improve performance if you know that changes
            // in content do not change the layout size of the RecyclerView
            setHasFixedSize(true)
            layoutManager = viewManager
            adapter = viewAdapter
        }
        
        //  Start timer for tracking time
        TaskTimerController.startTimer(TaskTimerController.TASK_OPEN_APPLY_SKIN)
    }
    
    private fun setNextButton() {
        // The coin check runs once, when the screen is created. With fewer than 200 coins, Next is
        // disabled and the message is shown. With 200 or more, both stay as the layout defines
        // them.
        if (FCCoinController.getCoinsSummary(
                this@ActivitySelectSkin,
                FCDatabase.getAInstance(this),
                FCUserController.getCurrentUserId().toString()
            ).totalCoins < 200
        ) {
            //Disable Button: Not Enough Stars
            findViewById<Button>(R.id.buttonSkinNext).setEnabled(false)
            
            //Show bottom message: Not Enough Stars
            findViewById<TextView>(R.id.textViewMessageNotEnoughCoins).visibility = View.VISIBLE
        }
        // The listener is attached either way. A disabled button does not deliver clicks.
        findViewById<Button>(R.id.buttonSkinNext).setOnClickListener {
            //Don't move to next screen if Network is not available
            if (!NetworkUtils.isNetworkConnected(this)) {
                UIUtils.showCustomToast(
                    this@ActivitySelectSkin, this.getString(R.string
                        .select_skin_next_button_text_network_unavailable), 1)
            } else {
                var intent = Intent(this@ActivitySelectSkin, ActivitySelectDeckForSkin::class.java).apply {
                    //send the screen this one was opened from
                    putExtra(ActivityDecksHome.ACTIVE_VIEW_FOR_SKIN, comingView)
                    // The skin name is looked up from selectedSkin when Next is clicked, so it
                    // reflects the latest choice made through setDeckSkin.
                    putExtra(SELECTED_SKIN, SkinController.getSkins()[selectedSkin].skinName)
                }
                startActivityForResult(intent, REQUEST_CODE_APPLY_SKIN)
            }
        }
    }
    
    /**
     * load selected skin on default deck image
     */
    fun setDeckSkin(drawableId: Int, position: Int) {
        // Also records the position, so saved state and the Next button follow the user's latest
        // pick.
        Glide.with(this)
            .load(drawableId)
            .into(findViewById<ImageView>(R.id.imageViewBackgroundImg))
        //setting selected skin position for save instance state.
        selectedSkin = position
    }
    
    /**
     * This function will be called when any skin is applied
     */
    override fun onSkinApplied() {
        //Close the screen after the skin is applied.
        BusManager.post(BM_SKIN_CLOSE)
        // Posting before finishing lets other screens registered on the bus close too.
        finish()
    }
    
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_APPLY_SKIN && resultCode == RESULT_OK) onSkinApplied()
    }

    override fun onResume() {
        super.onResume()
        //Register the Item for BusManager
        BusManager.register(this@ActivitySelectSkin)
    }
    
    override fun onDestroy() {
        super.onDestroy()
        //UnRegister the Item for BusManager
        BusManager.unregister(this@ActivitySelectSkin)
    }
}
