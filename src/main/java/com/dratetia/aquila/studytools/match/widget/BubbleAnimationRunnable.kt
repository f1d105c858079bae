/*
 * Centers a point bubble over an anchor view whose top-left offset is given, then plays a 200 ms
 * scale-in followed by a 400 ms fade that lifts it by half the anchor's height, with both
 * listeners updating the bubble through bubbleView.
 */
package com.dratetia.aquila.studytools.match.widget

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.view.View
import com.solladex.samplematchinggame.PointBubbleView

/**
 * Places the point bubble over the anchor card, then scales it in and floats it up while fading out.
 */
class BubbleAnimationRunnable(itemView: MatchItemView,
                              private val anchorView: View,
                              private val left: Float,
                              val bubbleView: PointBubbleView,
                              private val top: Float) : Runnable {
    override fun run() {
        // Example: left 100, anchor width 200 and bubble width 80 give x = 160, while a bubble
        // width of 0 would put its edge at the anchor's center.
        val x = left + (anchorView.width - bubbleView.width) / 2f
        val y = top + (anchorView.height - bubbleView.height) / 2f
        bubbleView.translationX = x
        bubbleView.translationY = y
        val maxTranslation = anchorView.height / 2f

        val scaleIn = ValueAnimator.ofFloat(0f, 1f).setDuration(200)
        scaleIn.addUpdateListener(BubbleScaleListener(this))
        val fadeOut = ValueAnimator.ofFloat(0f, 1f).setDuration(400)
        fadeOut.addUpdateListener(BubbleFadeListener(this, y, maxTranslation))

        val bubbleAnimSet = AnimatorSet()
        bubbleAnimSet.playSequentially(scaleIn, fadeOut)
        bubbleAnimSet.start()
    }
}
