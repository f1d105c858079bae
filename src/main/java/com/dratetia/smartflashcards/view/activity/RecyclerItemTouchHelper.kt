/*
 * ItemTouchHelper drives this callback. getSwipeDirs decides per row whether a swipe may start.
 * The select, draw and clear hooks pass the default animation only to a card holder's
 * viewForeGround. onSwiped forwards the finished swipe with the row's adapter position.
 */
package com.dratetia.smartflashcards.view.activity

import android.graphics.Canvas
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.dratetia.smartflashcards.adapter.AdapterMultiCards

/**
 * Swipe callback for the card drafts list. Only card rows can be swiped, and only their foreground
 * moves, so the background behind it shows while the row slides away. What a swipe does is left to
 * the listener.
 */
class RecyclerItemTouchHelper(dragDirs: Int, swipeDirs: Int, private val listener: RecyclerItemTouchHelperListener)
    : ItemTouchHelper.SimpleCallback(dragDirs, swipeDirs) {

    /**
     * Returning false means a drag never reorders rows.
     */
    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        return false
    }

    /**
     * Rows other than cards (the file upload row) cannot be swiped.
     */
    override fun getSwipeDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        // Returning 0 turns swiping off for this holder; card rows use the swipe directions given
        // to the constructor.
        if (viewHolder !is AdapterMultiCards.CardViewHolder) {
            return 0
        }
        return super.getSwipeDirs(recyclerView, viewHolder)
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        if (viewHolder is AdapterMultiCards.CardViewHolder) {
            // The selection effect goes to the foreground view, not to the whole row.
            ItemTouchHelper.Callback.getDefaultUIUtil().onSelected(viewHolder.viewForeGround)
        }
    }

    override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
                             dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
        if (viewHolder is AdapterMultiCards.CardViewHolder) {
            // The default UI util translates the view it is given by dX and dY, so only the
            // foreground slides while the row itself stays put.
            ItemTouchHelper.Callback.getDefaultUIUtil().onDraw(c, recyclerView, viewHolder.viewForeGround, dX, dY,
                    actionState, isCurrentlyActive)
        }
    }

    override fun onChildDrawOver(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder?,
                                 dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
        if (viewHolder is AdapterMultiCards.CardViewHolder) {
            ItemTouchHelper.Callback.getDefaultUIUtil().onDrawOver(c, recyclerView, viewHolder.viewForeGround, dX, dY,
                    actionState, isCurrentlyActive)
        }
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        if (viewHolder is AdapterMultiCards.CardViewHolder) {
            // Resetting the foreground's translation here keeps a recycled holder from showing up
            // still shifted.
            ItemTouchHelper.Callback.getDefaultUIUtil().clearView(viewHolder.viewForeGround)
        }
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // The position is read when the swipe completes; it is RecyclerView.NO_POSITION if the
        // row's data changed and no layout has run since.
        listener.onSwiped(viewHolder, direction, viewHolder.adapterPosition)
    }

    interface RecyclerItemTouchHelperListener {
        /**
         * direction is the ItemTouchHelper direction constant of the finished swipe, such as
         * ItemTouchHelper.LEFT.
         */
        fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int, position: Int)
    }
}
