package com.dratetia.aquila.studytools.match.widget

import android.animation.ValueAnimator

/**
 * Mirrors the shake rotation onto the second card of an incorrect selection
 */
class EvaluateUpdateListener(private val cardView: MatchCardView) :
        ValueAnimator.AnimatorUpdateListener {
    /**
     * The cast holds only for animators built with ofFloat, as the shake animators are.
     */
    override fun onAnimationUpdate(animation: ValueAnimator) {
        cardView.rotation = animation.animatedValue as Float
    }
}
