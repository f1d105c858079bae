package com.dratetia.smartflashcards.view.utils

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager

import java.util.concurrent.TimeUnit

object AccessibilityUtil {

    const val TALK_BACK_ON = "On"
    const val TALK_BACK_OFF = "Off"

    /**
     * Helper method to check whether talkback is enabled in device.
     */
    fun isTalkBackEnabled(activity: Activity): Boolean {
        val mAccessibilityManager =
            activity.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        // TalkBack counts as on only when accessibility is enabled and touch exploration is on, so
        // a service running without touch exploration reports false.
        return mAccessibilityManager.isEnabled && mAccessibilityManager.isTouchExplorationEnabled
    }

    fun isTalkBackEnabledYesOrNo(activity: Activity?): String {
        val mAccessibilityManager =
            activity?.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        // Same test as isTalkBackEnabled, mapped to the TALK_BACK_ON or TALK_BACK_OFF label.
        return if (mAccessibilityManager.isEnabled && mAccessibilityManager.isTouchExplorationEnabled) {
            TALK_BACK_ON
        } else TALK_BACK_OFF
    }

    /**
     * Sends a focus event for a particular view
     * @param view -the view to send the focus event on
     */
    fun accessibilityFocus(view: View) {
        // The focus event is sent after a one-second delay
        val task = Runnable {
            view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
        }
        view.postDelayed(task, TimeUnit.SECONDS.toMillis(1))
    }

    /**
     * This method can be used to fire an accessibility event only meant to be read out by
     * talkback.
     * @param activity - the current activity
     * @param view - the given view to announce event on
     * @param message - the message (or come content description) to be read out
     */
    fun fireAccessibilityTalkBackEvent(activity: Activity, view: View, message: String) {
        // When TalkBack is off, nothing is announced.
        if (isTalkBackEnabled(activity)) {
            val event = AccessibilityEvent.obtain()
            event.setContentDescription(message)
            event.eventType = AccessibilityEvent.TYPE_ANNOUNCEMENT
            // The event is routed through the parent, so a view with no parent drops the
            // announcement.
            view.parent?.requestSendAccessibilityEvent(view, event)
        }
    }

}
