/*
 * Reports whether a screen reader is likely active: accessibility must be enabled and touch
 * exploration turned on.
 */
package com.dratetia.authlib.utils

import android.app.Activity
import android.content.Context
import android.view.accessibility.AccessibilityManager

object AccessibilityUtil {
    fun isTalkBackEnabled(activity: Activity): Boolean {
        val am = activity.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        return am.isEnabled && am.isTouchExplorationEnabled
    }
}
