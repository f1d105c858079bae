/*
 * Drives the second bubble phase: as the fraction goes from 0 to 1, alpha falls from 1 to 0 and
 * the bubble rises from y by up to maxTranslation.
 */
package com.dratetia.aquila.studytools.match.widget

import android.animation.ValueAnimator

class BubbleFadeListener(private val owner: BubbleAnimationRunnable,
                                  private val y: Float,
                                  private val maxTranslation: Float) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val p = animation.animatedFraction
        owner.bubbleView.alpha = Math.max(0f, 1f - p)
        owner.bubbleView.translationY = y - maxTranslation * p
    }
}
