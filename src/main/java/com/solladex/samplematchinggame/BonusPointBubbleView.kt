/*
 * A point bubble that differs from PointBubbleView only by the layout it inflates, which the
 * parent's init block reads through this override.
 */
package com.solladex.samplematchinggame

import android.content.Context
import android.util.AttributeSet

import com.dratetia.matchinggame.R

class BonusPointBubbleView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : PointBubbleView(context, attrs, defStyleAttr) {
    override val layout: Int
        get() = R.layout.view_studytools_matching_bonus_point_bubble
}
