/*
 * Extends Context with helpers that convert between dp and pixel units using the display metrics,
 * and that use the accessibility service to announce text or to report whether touch exploration
 * is on.
 */
@file:JvmName("ContextUtil")

package com.dratetia.matchinggame.ext

import android.content.Context
import android.util.TypedValue
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager

/**
 * Extension functions for Context.
 */

fun Context.px(dp: Float): Float = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, dp, this.resources.displayMetrics)

/**
 * Divides by the screen density, so 48 px at density 2.0 gives 24 dp.
 */
fun Context.dp(px: Float): Float = px / this.resources.displayMetrics.density

fun Context.sendA11yEvent(text : String?) {

    val accessibilityManager = getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager

    // When accessibility is off, no event is built and the call does nothing.
    if (accessibilityManager.isEnabled) {
        val event = AccessibilityEvent.obtain()
        event.eventType = AccessibilityEvent.TYPE_ANNOUNCEMENT
        event.text.add(text)
        accessibilityManager.sendAccessibilityEvent(event)
    }
}

fun Context.isTalkBackEnabled() : Boolean {
  return (getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager).isTouchExplorationEnabled
}
