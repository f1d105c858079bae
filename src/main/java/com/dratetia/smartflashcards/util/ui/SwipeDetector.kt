package com.dratetia.smartflashcards.util.ui

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

/**
 * Detects a swipe on the given view: it sets itself as the view's touch listener and, when a touch
 * ends at least MIN_DISTANCE pixels from where it began, reports the swipe's main direction.
 * Usage:
 * ```
 * SwipeDetector(view).setOnSwipeListener(object : SwipeDetector.onSwipeEvent { ... })
 * ```
 */
class SwipeDetector(private val v: View) : View.OnTouchListener {

    private var downX: Float = 0f
    private var downY: Float = 0f

    private var swipeEventListener: onSwipeEvent? = null

    init {
        v.setOnTouchListener(this)
    }

    fun setOnSwipeListener(listener: onSwipeEvent) {
        swipeEventListener = listener
    }

    interface onSwipeEvent {
        fun SwipeEventDetected(v: View, swipeType: SwipeTypeEnum)
    }

    enum class SwipeTypeEnum {
        RIGHT_TO_LEFT, LEFT_TO_RIGHT, TOP_TO_BOTTOM, BOTTOM_TO_TOP
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (event.action) {
            // The down event is taken so that the up event of the same touch comes here too.
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                return true
            }
            MotionEvent.ACTION_UP -> {
                val deltaX = downX - event.x
                val deltaY = downY - event.y
                // The longer of the two movements decides the direction; a shorter touch is no swipe.
                if (Math.abs(deltaX) >= Math.abs(deltaY)) {
                    if (Math.abs(deltaX) >= MIN_DISTANCE) {
                        onSwipe(if (deltaX > 0) SwipeTypeEnum.RIGHT_TO_LEFT else SwipeTypeEnum.LEFT_TO_RIGHT)
                        return true
                    }
                } else if (Math.abs(deltaY) >= MIN_DISTANCE) {
                    onSwipe(if (deltaY > 0) SwipeTypeEnum.BOTTOM_TO_TOP else SwipeTypeEnum.TOP_TO_BOTTOM)
                    return true
                }
            }
        }
        return false
    }

    private fun onSwipe(swipeType: SwipeTypeEnum) {
        swipeEventListener?.SwipeEventDetected(v, swipeType)
    }

    companion object {
        /**
         * Shortest movement, in pixels, that counts as a swipe.
         */
        private const val MIN_DISTANCE = 100
    }
}
