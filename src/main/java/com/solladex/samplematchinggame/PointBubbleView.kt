/*
 * A frame view that inflates a bubble layout into itself and keeps a points count in step with the
 * TextView that shows it. Subclasses choose the layout by overriding layout, which is read once
 * while the view is built. Visibility calls hide or show only the number, not the bubble.
 */
package com.solladex.samplematchinggame

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.dratetia.matchinggame.R

open class PointBubbleView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var pointsTextView: TextView
    
    var points: Int = 0
        set(value) {
            field = value
            // Each assignment rewrites the shown text, so setting 12 shows "12".
            pointsTextView.text = value.toString()
        }

    open val layout: Int
        get() = R.layout.view_studytools_matching_point_bubble

    init {
        // This runs in the base constructor before any subclass initializer, so an override of
        // layout must not rely on subclass fields.
        View.inflate(context, layout, this)
        pointsTextView = findViewById<TextView>(R.id.points)
    }

    fun hidePoints() {
        // INVISIBLE keeps the number's space in the layout, so the bubble does not change size.
        pointsTextView.visibility = INVISIBLE
    }

    fun showPoints() {
        pointsTextView.visibility = VISIBLE
    }
}
