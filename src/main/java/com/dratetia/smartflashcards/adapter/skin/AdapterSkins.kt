/*
 * Shows skin images in a RecyclerView and marks one of them with a blue border. The marked index
 * is kept in lastSelected, which starts at the constructor's itemPosition. Tapping an image stores
 * its position and sends its drawable and position to ActivitySelectSkin.setDeckSkin. It then
 * rebinds every row, so only the tapped row keeps the border. Images are loaded with Glide from
 * each item's skinDrawableInt.
 */
package com.dratetia.smartflashcards.adapter.skin

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dratetia.smartflashcards.R
import com.dratetia.smartflashcards.model.skin.ItemSkin
import com.dratetia.smartflashcards.view.activity.skin.ActivitySelectSkin

import java.util.ArrayList

class AdapterSkins
/**
 * Creates a new instance of AdapterSkins
 * @param context
 * @param data all available items
 * @param itemPosition position of current item
 */
constructor(
    var context: Context,
    var activitySelectSkin: ActivitySelectSkin,
    var data: ArrayList<ItemSkin>,
    itemPosition: Int
) : RecyclerView.Adapter<AdapterSkins.SkinHolder>() {

    // When this is null, no row shows the border.
    var lastSelected: Int? = null

    init {
        lastSelected = itemPosition
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SkinHolder {

        // Passing false for attach leaves adding the view to the parent to the RecyclerView.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_skinlist, parent, false)

        return SkinHolder(view)
    }

    override fun onBindViewHolder(holder: SkinHolder, position: Int) {
        val info = data[position]

        Glide.with(context).load(info.skinDrawableInt)
            .into(holder.imageViewSkin)

        // Both branches set visibility because holders are recycled. For example, with
        // lastSelected 2, row 2 shows the border and rows 0, 1 and 3 hide it.
        if (lastSelected == null || lastSelected != position)
            holder.imageViewSkinActiveBlue.visibility = View.INVISIBLE
        else
            holder.imageViewSkinActiveBlue.visibility = View.VISIBLE

    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * ViewHolder for our skin
     * @property imageViewSkin image
     * @property imageViewSkinActiveBlue blue border showing active
     */
    inner class SkinHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imageViewSkin: ImageView =
            itemView.findViewById<View>(R.id.imageViewselectSkin) as ImageView
        var imageViewSkinActiveBlue: ImageView =
            itemView.findViewById<View>(R.id.imageViewselectSkinBorderBlue) as ImageView

        init {
            imageViewSkin.setOnClickListener {
                // adapterPosition is NO_POSITION while the layout is being updated, and a click at
                // that moment is ignored.
                val position = adapterPosition
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                lastSelected = position
                imageViewSkinActiveBlue.visibility = View.VISIBLE
                activitySelectSkin.setDeckSkin(data[position].skinDrawableInt,position)
                // A full rebind hides the border on the row that was selected before.
                notifyDataSetChanged()

            }
        }
    }

}
