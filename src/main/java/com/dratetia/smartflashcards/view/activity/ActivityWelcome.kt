/*
 * Runs a four-page welcome tutorial in a ViewPager with a row of dot indicators, or sends the user
 * straight to another screen. onCreate reads the intent extras, fills the parallel image and
 * description lists, and builds the pager. It then either forwards clipped text to the clipper
 * deck list, or registers the push token and decides whether to stay on the tutorial or go to the
 * decks home. initImages must run before initUi, because the page count, offscreen limit and dots
 * all come from listImages.size.
 */
package com.dratetia.smartflashcards.view.activity

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.firebase.iid.FirebaseInstanceId
import com.dratetia.sfcapi.callbacks.FCCallbackRegisterMpnsToken
import com.dratetia.sfcapi.callbacks.FCError
import com.dratetia.sfcapi.cont.FCMPNSController
import com.dratetia.sfcapi.cont.FCUserController
import com.dratetia.smartflashcards.R
import com.dratetia.smartflashcards.analytics.SFCAnalyticsEvent
import com.dratetia.smartflashcards.analytics.SFCAnalyticsManager
import com.dratetia.smartflashcards.util.bl.BLCommon
import com.dratetia.smartflashcards.view.activity.clipper.ActivityClipperDeckList

class ActivityWelcome : AppCompatActivity() {
    var isComingFromSettingScreen: Boolean = false
    var clippedText: String? = null
    var isLoadingFromClipper: Boolean = false
    /**
     * Set in initValues and reset after each Next press, so each analytics report measures the
     * time spent on a single page.
     */
    var startTime: Long = 0
    lateinit var context: Context
    /**
     * Taken from the launching intent and passed on unchanged to ActivityDecksHome.
     */
    var pushNotificationDeckID: String? = null
    var viewPagerAdapter: ViewPagerAdapter? = null
    /**
     * Kept index-aligned with listDiscription: entry i of that list is the spoken description of
     * image i.
     */
    var listImages: MutableList<Int> = ArrayList()
    var listDiscription: MutableList<String> = ArrayList()
    /**
     * Null until addBottomDots runs; indicateSelectedItem dereferences it with !!, so dots must be
     * built before any page is selected.
     */
    var listPagerItems: MutableList<Button>? = null

    /**
     * Intent extra keys that other screens read to launch this activity; the setters are private,
     * so only this class can change them.
     */
    companion object {
        var KEY_IS_COMING_FROM_SETTING_SCREEN = "KEY_SETTING"
            private set
        var KEY_IS_LOADING_FROM_CLIPPER = "CLIPPER"
            private set
        var KEY_CLIPPED_TEXT = "CLIPPED_TEXT"
            private set
    }

    /**
     * The pager does not call this for the page shown at startup, so onCreate sets the first
     * description itself.
     */
    internal var viewPagerPageChangeListener: ViewPager.OnPageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageSelected(position: Int) {
            indicateSelectedItem(position)
            this@ActivityWelcome.findViewById<ViewPager>(R.id.viewPager_images).contentDescription = listDiscription[position]
            // Moves accessibility focus to the pager so a screen reader announces the newly
            // assigned description.
            this@ActivityWelcome.findViewById<ViewPager>(R.id.viewPager_images).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED)
            // With four images, position 3 is the last page: Next gets its final label and Skip is
            // hidden.
            if (position == listImages.size - 1) {
                this@ActivityWelcome.findViewById<Button>(R.id.button_next).text = this@ActivityWelcome.getString(R.string.activity_welcome_button_next_text1)
                this@ActivityWelcome.findViewById<Button>(R.id.button_skip).visibility = View.INVISIBLE
            } else {
                this@ActivityWelcome.findViewById<Button>(R.id.button_next).text = this@ActivityWelcome.getString(R.string.activity_welcome_button_next_text2)
                this@ActivityWelcome.findViewById<Button>(R.id.button_skip).visibility = View.VISIBLE
            }

        }

        override fun onPageScrolled(arg0: Int, arg1: Float, arg2: Int) {}

        override fun onPageScrollStateChanged(arg0: Int) {}
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this
        setContentView(R.layout.activity_welcome)
        initValues()
        initImages()
        initUi(savedInstanceState)
        // The clipper path skips push registration and the first-launch check entirely.
        if (isLoadingFromClipper) loadDeckListClipper() else {
            // The registration flag is stored per user, using the current user id as a string.
            if (!BLCommon.isMPNSRegistered(context, FCUserController.getCurrentUserId().toString())) {
                Log.e("MPNS", "NEED to register mpns")
                registerMPNSToken(FCUserController.getCurrentUserId().toString(), FirebaseInstanceId.getInstance().token.toString())
            }
            // On first launch the flag is saved and the activity stays on the tutorial; on later
            // launches it goes home at once, unless it was opened from settings.
            if (BLCommon.isFirstTimeLaunch(context, FCUserController.getCurrentUserId().toString())) BLCommon.setFirstTimeLaunch(context, FCUserController.getCurrentUserId().toString())
            else {
                if (!isComingFromSettingScreen) loadHomeScreen(false)
            }
        }
        // The pager's description for page 0 is set here because onPageSelected does not fire for
        // the initial page.
        findViewById<ViewPager>(R.id.viewPager_images).contentDescription = listDiscription[0]
        var myEvent = SFCAnalyticsEvent()
        SFCAnalyticsManager.pushScreenView(context, "Welcome Tutorial View", myEvent)
    }

    /**
     * On success the per-user flag is stored, so later launches skip this call; on failure it only
     * logs, so the check repeats on the next onCreate.
     */
    private fun registerMPNSToken(userId: String, fireBaseToken: String) {
        FCMPNSController.callRegisterMPNSToken(this, userId, fireBaseToken, object : FCCallbackRegisterMpnsToken {
            override fun onSuccess() {
                BLCommon.setMPNSRegistered(this@ActivityWelcome, userId)
            }

            override fun onFailure(error: FCError) {
                Log.e("MPNS", "MPNS register-Failure")
            }
        })
    }

    /**
     * Calls finish after starting the clipper screen, so Back does not return to the tutorial.
     */
    fun loadDeckListClipper() {
        val intent = Intent(this@ActivityWelcome, ActivityClipperDeckList::class.java)
        intent.putExtra(ActivityClipperDeckList.KEY_CLIPPED_TEXT, clippedText)
        startActivity(intent)
        finish()
    }

    /**
     * Reads the intent extras; absent flags default to false, and absent strings are null.
     */
    fun initValues() {
        startTime = System.currentTimeMillis()
        isComingFromSettingScreen = intent.getBooleanExtra(KEY_IS_COMING_FROM_SETTING_SCREEN, false)
        isLoadingFromClipper = intent.getBooleanExtra(KEY_IS_LOADING_FROM_CLIPPER, false)
        clippedText = intent.getStringExtra(KEY_CLIPPED_TEXT)
        pushNotificationDeckID = intent.getStringExtra(MainActivity.KEY_PUSH_NOTIFICATION_DECK_ID)
    }

    fun initImages() {
        listImages.add(R.drawable.sfc_1)
        listImages.add(R.drawable.sfc_2)
        listImages.add(R.drawable.sfc_3)
        listImages.add(R.drawable.sfc_4)

        val str = "Welcome, let's review the main features! \u2022 Find Expert Decks to study\n\u2022 Create Decks of your own flashcards\n\u2022 Upload files to auto-convert into flashcards\n\u2022 Turn info around the web into flashcards \n\u2022 Study anywhere, anytime -- the practice \n   adapts to you!"
        listDiscription.add(str)

        val str1 = "Expert Decks" + "Search for pre-made Expert Decks aligned to your course." + "Progress Bar" + "The progress bar shows you how prepared you are for the exam. Practice your decks to get your progress up!"
        listDiscription.add(str1)

        val str2 = "My Decks" + "You can create your own flashcard decks here." + "Add or Auto-Create Cards" + "Use the + in each My Deck to add individual cards or upload a file to auto-convert your class notes to flashcards."
        listDiscription.add(str2)

        val str3 = "Sessions are personalized for you!" + "Spend more time on cards you still don’t know." + "Use “My progress” bar to track your performance for each deck. The more you practice, the better you get!"
        listDiscription.add(str3)
    }

    /**
     * Opened from settings, this only finishes; otherwise it opens the decks home with the tip
     * flag and the push deck id, and then finishes.
     */
    fun loadHomeScreen(isNeedToShowTip: Boolean) {
        if (!isComingFromSettingScreen) {
            val intent = Intent(this, ActivityDecksHome::class.java)
            intent.putExtra(ActivityDecksHome.KEY_IS_NEED_TO_SHOW_TUTORIAL_BUBBLE, isNeedToShowTip)
            intent.putExtra(MainActivity.KEY_PUSH_NOTIFICATION_DECK_ID, pushNotificationDeckID)
            startActivity(intent)
        }
        finish()
    }

    /**
     * Buttons stay hidden while the pager and dots are built, then are shown once setup is done.
     */
    fun initUi(savedInstanceState: Bundle?) {
        findViewById<Button>(R.id.button_next).visibility = View.INVISIBLE
        findViewById<Button>(R.id.button_skip).visibility = View.INVISIBLE
        viewPagerAdapter = ViewPagerAdapter()
        // The limit equals the page count, so every slide stays instantiated and its image is
        // loaded only once.
        findViewById<ViewPager>(R.id.viewPager_images).offscreenPageLimit = listImages.size
        findViewById<ViewPager>(R.id.viewPager_images).pageMargin = 0
        findViewById<ViewPager>(R.id.viewPager_images).adapter = viewPagerAdapter
        findViewById<ViewPager>(R.id.viewPager_images).addOnPageChangeListener(viewPagerPageChangeListener)
        addBottomDots()
        // The first dot is highlighted here on a fresh start; after recreation the restored page's dot is highlighted once the pager has restored its state.
        if (savedInstanceState == null) indicateSelectedItem(0) else findViewById<ViewPager>(R.id.viewPager_images).post { indicateSelectedItem(findViewById<ViewPager>(R.id.viewPager_images).currentItem) }
        findViewById<Button>(R.id.button_next).visibility = View.VISIBLE
        findViewById<Button>(R.id.button_skip).visibility = View.VISIBLE
        findViewById<Button>(R.id.button_skip).setOnClickListener {
            // The page number is reported one-based: currentItem 0 is sent as "1".
            SFCAnalyticsManager.pushSkipTutorial(context, (findViewById<ViewPager>(R.id.viewPager_images).currentItem + 1).toString())
            loadHomeScreen(true)
        }
        findViewById<Button>(R.id.button_next).setOnClickListener {
            // With four pages, index 2 gives 3 < 4 and advances to index 3; index 3 gives 4 < 4,
            // which is false, so the tutorial is reported done.
            if (findViewById<ViewPager>(R.id.viewPager_images).currentItem + 1 < listImages.size) {
                SFCAnalyticsManager.pushViewTutorialPage(context, (findViewById<ViewPager>(R.id.viewPager_images).currentItem + 1).toString(), (System.currentTimeMillis() - startTime).toString())
                findViewById<ViewPager>(R.id.viewPager_images).setCurrentItem(findViewById<ViewPager>(R.id.viewPager_images).currentItem + 1)
                startTime = System.currentTimeMillis()
            } else {
                SFCAnalyticsManager.pushDoneTutorial(context)
                loadHomeScreen(true)
            }
        }
    }

    /**
     * Clears the dot container first so a repeated call does not duplicate dots; each dot starts
     * disabled, and the enabled state marks the current page.
     */
    private fun addBottomDots() {
        listPagerItems = ArrayList()
        findViewById<LinearLayout>(R.id.layout_Dots).removeAllViews()

        for (i in listImages.indices) {
            listPagerItems!!.add(i, Button(this))
            listPagerItems!![i].background = ContextCompat.getDrawable(this@ActivityWelcome, R.drawable.round_button)
            listPagerItems!![i].minimumWidth = 1
            listPagerItems!![i].width = resources.getDimension(R.dimen.activity_welcome_indicator_width).toInt()
            listPagerItems!![i].height = resources.getDimension(R.dimen.activity_welcome_indicator_height).toInt()
            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            params.rightMargin = resources.getDimension(R.dimen.activity_welcome_indicator_marginRIght).toInt()
            listPagerItems!![i].layoutParams = params
            // Disabled dots cannot be clicked, and the null description keeps screen readers from
            // announcing them.
            listPagerItems!![i].isEnabled = false
            listPagerItems!![i].contentDescription = null
            findViewById<LinearLayout>(R.id.layout_Dots).addView(listPagerItems!![i])
        }
    }

    /**
     * Only the dots at currentPage-1 and currentPage+1 are reset, when in range. For example,
     * selecting 2 disables 1 and 3 and enables 2, which covers moves of one page from Next or a
     * swipe.
     */
    fun indicateSelectedItem(currentPage: Int) {
        if (currentPage - 1 >= 0) listPagerItems!![currentPage - 1].isEnabled = false
        if (currentPage + 1 < listImages.size) listPagerItems!![currentPage + 1].isEnabled = false
        listPagerItems!![currentPage].isEnabled = true
    }

    /**
     * Each page is a slide view inflated from item_welcome_slide, and that view is also the key
     * object the pager uses for the page.
     */
    inner class ViewPagerAdapter : PagerAdapter() {
        private var layoutInflater: LayoutInflater? = null

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            layoutInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val view = layoutInflater!!.inflate(R.layout.item_welcome_slide, container, false)
            val imageView = view.findViewById<View>(R.id.imageView_help) as ImageView
            // The image stays hidden behind the progress bar until Glide reports the image is
            // ready.
            imageView.visibility = View.INVISIBLE
            val pbar = view.findViewById<View>(R.id.pbar) as ProgressBar

            Glide.with(context).load(listImages[position]).listener(object : RequestListener<Drawable> {
                // Returning false lets Glide handle the failure itself; the progress bar stays
                // visible because only onResourceReady hides it.
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                    return false
                }

                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    pbar.visibility = View.GONE
                    imageView.visibility = View.VISIBLE
                    // Returning false lets Glide still set the drawable on the ImageView after the
                    // bar is hidden.
                    return false
                }

            }).into(imageView)
            //Add the view to the ViewGroup container first
            container.addView(view)
            //Return the view object
            return view
        }

        override fun getCount(): Int {
            return listImages.size
        }

        /**
         * Identity comparison works because instantiateItem returns the inflated view itself.
         */
        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view === obj
        }

        /**
         * Removes the view added in instantiateItem; with the offscreen limit equal to the count,
         * this is normally reached only when the pager is torn down.
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            val view = `object` as View
            container.removeView(view)
        }
    }
}
