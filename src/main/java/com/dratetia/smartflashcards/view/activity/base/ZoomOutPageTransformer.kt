package com.dratetia.smartflashcards.view.activity.base

import android.view.View

import androidx.viewpager.widget.ViewPager

/**
 * Pages in [-1, 1] shrink and fade as they move away from the centre, and pages farther out are
 * hidden.
 */
class ZoomOutPageTransformer : ViewPager.PageTransformer {
    override fun transformPage(view: View, position: Float) {
        val pageWidth = view.width
        val pageHeight = view.height
        if (position < -1)
        // [-Infinity,-1)
        {
            // This page is way off-screen to the left
            view.alpha = 0f
        } else if (position <= 1)
        // [-1,1]
        {
            // Modify the default slide transition for shrink animation
            val scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position))
            // The margins are the space the shrink frees up. At position 0.5 the scale is clamped
            // to 0.85, so each margin is 7.5% of the page height or width.
            val vertMargin = pageHeight * (1 - scaleFactor) / 2
            val horzMargin = pageWidth * (1 - scaleFactor) / 2
            // Shift the shrunken page back toward the centre so the gap between pages does not
            // widen.
            if (position < 0)
                view.translationX = horzMargin - vertMargin / 2
            else
                view.translationX = -horzMargin + vertMargin / 2

            // Scale the page down (between MIN_SCALE and 1)
            view.scaleX = scaleFactor
            // Alpha scales linearly from 0.5 at MIN_SCALE to 1 at full size.
            view.scaleY = scaleFactor

            // Fade the page relative to its size
            view.alpha = (MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA))
        } else
        // (1,+Infinity]
        {
            // This page is way off-screen to the right
            view.alpha = 0f
        }
    }

    companion object {
        private var MIN_SCALE = 0.85f
        private var MIN_ALPHA = 0.5f
    }
}
