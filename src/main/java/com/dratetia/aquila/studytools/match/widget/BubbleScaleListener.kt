/*
 * Drives the first bubble phase: scale grows from 0.5 to 1 and alpha from 0 to 1, so at fraction
 * 0.5 the scale is 0.75.
 */
package com.dratetia.aquila.studytools.match.widget

import android.animation.ValueAnimator

class BubbleScaleListener(private val owner: BubbleAnimationRunnable) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val p = animation.animatedFraction
        val scale = 0.5f + 0.5f * p
        owner.bubbleView.scaleX = scale
        owner.bubbleView.scaleY = scale
        owner.bubbleView.alpha = Math.min(1f, p)
    }
}
