/*
 * Builds the settings screen: it inflates a layout, fills in the username and version labels, and
 * wires each button to open another activity, a web page, the message center or the sign-out flow.
 * onCreateView runs initUI before confUI, and both read the inflated mViewMain; it then logs a
 * screen view. Sign-out follows a fixed order: a confirmation dialog, then a server call to delete
 * the push token, and only if that call succeeds, the clearing of local data, session and
 * notifications and a restart at MainActivity. Many handlers force-unwrap context or activity, so
 * they assume the fragment is still attached when they run.
 */
package com.dratetia.smartflashcards.view.fragment

import android.app.AlertDialog
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import com.google.firebase.iid.FirebaseInstanceId
import com.dratetia.authlib.conf.PIAuthLib
import com.dratetia.sfcapi.callbacks.FCCallbackRegisterMpnsToken
import com.dratetia.sfcapi.callbacks.FCError
import com.dratetia.sfcapi.cont.FCMPNSController
import com.dratetia.sfcapi.cont.FCUserController
import com.dratetia.sfcapi.db.SyncManager
import com.dratetia.smartflashcards.R
import com.dratetia.smartflashcards.SmartFlashCardsApplication
import com.dratetia.smartflashcards.analytics.SFCAnalyticsEvent
import com.dratetia.smartflashcards.analytics.SFCAnalyticsManager
import com.dratetia.smartflashcards.apptentive.SFCAppTentiveManager
import com.dratetia.smartflashcards.cont.SortController
import com.dratetia.smartflashcards.util.bl.BLCommon
import com.dratetia.smartflashcards.util.bl.FireBaseRemoteConfigUtil
import com.dratetia.smartflashcards.util.bl.NetworkUtils
import com.dratetia.smartflashcards.view.activity.ActivityFeedback
import com.dratetia.smartflashcards.view.activity.ActivityNotificationSettings
import com.dratetia.smartflashcards.view.activity.ActivityWelcome
import com.dratetia.smartflashcards.view.activity.MainActivity
import com.dratetia.smartflashcards.view.utils.AccessibilityUtil
import com.dratetia.smartflashcards.view.utils.UIUtils

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

/**
 * Fragment: Settings Screen
 */

class FragmentSettings : Fragment() {

    /**
     * Set in onCreateView and read by initUI, confUI and every click handler, so none of them may
     * run before inflation or the lateinit access throws.
     */
    lateinit var mViewMain: View

    companion object {
        /**
         * Returns a plain instance with no arguments bundle, since the screen reads all its data
         * from the host and shared controllers.
         */
        fun newInstance(): FragmentSettings {
            return FragmentSettings()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        mViewMain = inflater.inflate(R.layout.fragment_settings, container, false)

        initUI()
        confUI()

        SFCAnalyticsManager.pushScreenView(context!!, "Settings View", SFCAnalyticsEvent())
        return mViewMain
    }


    /**
     * Init Ui components
     */
    private fun initUI() {

        // Set username
        mViewMain.findViewById<TextView>(R.id.textViewUsername).text = PIAuthLib.getUserName(activity as AppCompatActivity)

        // If the package lookup throws, the exception goes to BLCommon.handleException and the
        // label shows this prefix with nothing appended.
        var versionText = "Pearson Prep: "
        try {
            // Flags of 0 request only the basic package info, which is enough to read versionName.
            val pInfo: PackageInfo? = context?.packageManager?.getPackageInfo(context?.packageName, 0)
            versionText += pInfo?.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            BLCommon.handleException(e)
        }

        mViewMain.findViewById<TextView>(R.id.textViewVersion).text = versionText
    }


    /**
     * Configure Ui components actions
     */
    private fun confUI() {

        // Each handler reads context at click time, not when it is registered.
        mViewMain.findViewById<Button>(R.id.buttonNotifications).setOnClickListener {
            val notificationSettingIntent = Intent(context, ActivityNotificationSettings::class.java)
            startActivity(notificationSettingIntent)
        }

        mViewMain.findViewById<Button>(R.id.buttonChangePassword).setOnClickListener {
        }

        mViewMain.findViewById<Button>(R.id.buttonFeedback).setOnClickListener {
            val feedbackIntent = Intent(context, ActivityFeedback::class.java)
            startActivity(feedbackIntent)

        }

        mViewMain.findViewById<Button>(R.id.buttonFAQ).setOnClickListener {
            // FAQ content comes from an HTML file bundled in the app's assets, so it opens without
            // a network request.
            UIUtils.openWebView(context!!, getString(R.string.text_faqs), "file:///android_asset/FAQ.html")

        }

        mViewMain.findViewById<Button>(R.id.buttonGetHelp).setOnClickListener {
            // A remote config flag chooses between the in-app message center and the help web
            // page.
            if (FireBaseRemoteConfigUtil.apptentiveMessagingStatus()) {
                SFCAppTentiveManager.showMessageCenter(context!!)
            } else {
                UIUtils.openWebView(context!!, getString(R.string.text_get_help), getString(R.string.url_get_help))
            }
        }

        mViewMain.findViewById<Button>(R.id.buttonPrivacyPolicy).setOnClickListener {
            UIUtils.openWebView(context!!, getString(R.string.text_privacy_policy), getString(R.string.url_privacy_policy))
        }

        mViewMain.findViewById<Button>(R.id.buttonTerms).setOnClickListener {
            UIUtils.openWebView(context!!, getString(R.string.text_terms_of_service), getString(R.string.url_terms_of_service))
        }

        mViewMain.findViewById<Button>(R.id.buttonSignOut).setOnClickListener {
            // Sign-out needs a connection because requestSignOut must reach the server to delete
            // the push token; when offline, only the error dialog is shown.
            if (NetworkUtils.isNetworkConnected(context!!)) {
                promptSignOut()
            } else {
                NetworkUtils.showNetworkErrorDialog(context!!)
            }
        }

        mViewMain.findViewById<Button>(R.id.buttonHowTo).setOnClickListener {
            val welcomeIntent = Intent(context, ActivityWelcome::class.java)
            // This extra tells ActivityWelcome that it was opened from this screen rather than at
            // first launch.
            welcomeIntent.putExtra(ActivityWelcome.KEY_IS_COMING_FROM_SETTING_SCREEN, true)
            startActivity(welcomeIntent)
        }

    }

    /**
     * Prompt to sign out
     */
    private fun promptSignOut() {

        val dialogBuilder = AlertDialog.Builder(activity)
        dialogBuilder.setTitle(getString(R.string.dialog_signout_title))
        dialogBuilder.setMessage(getString(R.string.dialog_signout_message))
        // When cancelable, Back or a tap outside the dialog dismisses it like Cancel; only the
        // positive button leads to requestSignOut.
        dialogBuilder.setCancelable(true)
        dialogBuilder.setPositiveButton(getString(R.string.common_text_yes)) { _: DialogInterface, _: Int ->
            requestSignOut()
        }
        // The empty handler still gives a Cancel button, and the dialog closes itself when it is
        // pressed.
        dialogBuilder.setNegativeButton(getString(R.string.common_text_cancel)) { _: DialogInterface, _: Int ->

        }

        dialogBuilder.create().show()
    }

    /**
     * Sign out request
     */
    private fun signOut(hostActivity: AppCompatActivity) {

        // Clear db
        SyncManager.clearAll(hostActivity)
        // Sort options and the selected deck are reset so that the next user who signs in starts
        // without them.
        SortController.clearSortingOptions(hostActivity)
        SmartFlashCardsApplication.setCurrentlySelectedDeck(hostActivity, null)

        // Clear user
        GlobalScope.async {
            // Clear Session Data
            PIAuthLib.signOut(hostActivity)
            // This runs in a coroutine that nobody awaits, so the auth sign-out and instance ID
            // deletion proceed in parallel with the navigation below.
            FirebaseInstanceId.getInstance().deleteInstanceId()
        }

        val mainScreenIntent = Intent(hostActivity, MainActivity::class.java)
        // Finishing the host after starting MainActivity removes the settings stack, so Back
        // cannot return to the signed-in screens.
        hostActivity.startActivity(mainScreenIntent)
        hostActivity.finish()

        val manager = (hostActivity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // Clears every notification this app has posted, so none from the previous session remain
        // visible.
        manager.cancelAll()
    }

    private fun requestSignOut() {
        //delete token
        val hostActivity = activity as AppCompatActivity
        // The server call gets the current Firebase token as a string; on failure only a log line
        // is written and the user stays signed in.
        FCMPNSController.deleteMPNSToken(hostActivity,
                FirebaseInstanceId.getInstance().getToken().toString(), object : FCCallbackRegisterMpnsToken {
            override fun onSuccess() {
                Log.d("MPNS", "Token Deleted")

                Log.e("MPNS", "NEED to remove mpns")
                // This runs before signOut, so the user id is read before any of the clearing that
                // signOut does.
                BLCommon.removetMPNSRegistered(hostActivity, FCUserController.getCurrentUserId().toString());
                signOut(hostActivity)
            }

            override fun onFailure(error: FCError) {
                Log.d("MPNS", "Token Delete failed")
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Moves accessibility focus to the toolbar title in the host activity, which must contain
        // R.id.toolbar, or the lookup fails.
        AccessibilityUtil.accessibilityFocus(
            activity!!.findViewById<Toolbar>(R.id.toolbar).findViewById<TextView>(R.id.toolbar_title))
    }
}
