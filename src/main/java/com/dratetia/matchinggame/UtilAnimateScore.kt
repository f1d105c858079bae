package com.dratetia.matchinggame

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView

/**
 * The "coins earned" animation of the toolbar points counter (the action view of action_points).
 * The callers keep both stars INVISIBLE; here they are shown, burst outwards from the counter
 * while fading, and are hidden again at the end. The counter itself pulses once.
 * Any view may be null while the menu is not built yet; the others still animate.
 */
object UtilAnimateScore {

    private const val DURATION = 600L

    fun animate(pointsView: TextView?, imageViewStarStart: ImageView?, imageViewStarEnd: ImageView?) {
        val animators = ArrayList<Animator>()
        pointsView?.let {
            animators.add(ObjectAnimator.ofFloat(it, View.SCALE_X, 1f, 1.3f, 1f))
            animators.add(ObjectAnimator.ofFloat(it, View.SCALE_Y, 1f, 1.3f, 1f))
        }
        // The start star flies to the left, the end star to the right.
        imageViewStarStart?.let { animators.addAll(starAnimators(it, -1f)) }
        imageViewStarEnd?.let { animators.addAll(starAnimators(it, 1f)) }
        if (animators.isEmpty()) return

        AnimatorSet().apply {
            playTogether(animators)
            duration = DURATION
            interpolator = DecelerateInterpolator()
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    resetStar(imageViewStarStart)
                    resetStar(imageViewStarEnd)
                    pointsView?.scaleX = 1f
                    pointsView?.scaleY = 1f
                }
            })
            start()
        }
    }

    private fun starAnimators(star: ImageView, direction: Float): List<Animator> {
        resetStar(star)
        star.visibility = View.VISIBLE
        val distance = direction * star.resources.displayMetrics.density * 16
        return listOf(
                ObjectAnimator.ofFloat(star, View.TRANSLATION_X, 0f, distance),
                ObjectAnimator.ofFloat(star, View.TRANSLATION_Y, 0f, -Math.abs(distance)),
                ObjectAnimator.ofFloat(star, View.SCALE_X, 0.5f, 1.5f),
                ObjectAnimator.ofFloat(star, View.SCALE_Y, 0.5f, 1.5f),
                ObjectAnimator.ofFloat(star, View.ALPHA, 1f, 0f))
    }

    private fun resetStar(star: ImageView?) {
        star?.apply {
            visibility = View.INVISIBLE
            translationX = 0f
            translationY = 0f
            scaleX = 1f
            scaleY = 1f
            alpha = 1f
        }
    }
}
