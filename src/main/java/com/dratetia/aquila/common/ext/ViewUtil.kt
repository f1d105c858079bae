/*
 * View extension helpers for spoken accessibility announcements and focus events, dp and pixel
 * conversion using the view's display metrics, and clipping a view to an outline.
 */
package com.dratetia.aquila.common.ext

import android.content.Context
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.view.ViewOutlineProvider
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager
import androidx.annotation.RequiresApi

/**
 * Returns null when the view has no context; otherwise it sends the text as an announcement event,
 * but only while accessibility is enabled.
 */
fun View.sendA11yEvent(text: String?): Unit? = context?.let {
    val am = it.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
    if (am.isEnabled) {
        val event = AccessibilityEvent.obtain()
        event.eventType = AccessibilityEvent.TYPE_ANNOUNCEMENT
        event.text.add(text)
        am.sendAccessibilityEvent(event)
    }
}

fun View.sendA11yFocusEvent() {
    sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
}

/**
 * Converts dp to pixels using the display density, so 16 dp on a density-2 display gives 32 px.
 */
fun View.px(dp: Float): Float {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)
}

fun View.dp(px: Float): Float {
    return px / context.resources.displayMetrics.density
}

/**
 * Clips the view's drawing to the outline from the given provider, which needs API 21 or higher.
 */
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
fun View.clipTo(outlineProvider: ViewOutlineProvider) {
    this.outlineProvider = outlineProvider
    clipToOutline = true
}
