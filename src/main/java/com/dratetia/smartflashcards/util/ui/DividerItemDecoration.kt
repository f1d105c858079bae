package com.dratetia.smartflashcards.util.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dratetia.smartflashcards.R

/**
 * Custom divider will be used in recycler view which has linear layout manager

 * @param context the current context
 * *
 * @param dividerResId drawable resource used for the divider
 * *
 * @param leftMargin margin that divider should have on the left
 */
class DividerItemDecoration(context: Context, dividerResId: Int, leftMargin: Int) : RecyclerView.ItemDecoration() {

    private var mDivider: Drawable? = null

    private var leftMargin: Int = 0

    /**
     * Uses the default divider drawable and no left margin.
     */
    constructor(context: Context) : this(context, R.drawable.divider_recycler_view) {}

    constructor(context: Context, dividerResId: Int) : this(context, dividerResId, 0) {}

    init {

        this.leftMargin = leftMargin

        // The resource must resolve to a drawable, since drawing dereferences it with !!.
        mDivider = ContextCompat.getDrawable(context, dividerResId)
    }

    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // For example, width 1080, both paddings 16 and leftMargin 72 give a divider from x=88 to
        // x=1064.
        val left = parent.paddingLeft + leftMargin
        val right = parent.width - parent.paddingRight

        val childCount = parent.childCount
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)

            val params = child.layoutParams as RecyclerView.LayoutParams

            // Drawn below every visible child, including the last one. Child bottom 200,
            // bottomMargin 8 and an intrinsic height of 2 give bounds 208 to 210.
            val top = child.bottom + params.bottomMargin
            val bottom = top + mDivider!!.intrinsicHeight

            mDivider!!.setBounds(left, top, right, bottom)
            mDivider!!.draw(canvas)
        }
    }
}
