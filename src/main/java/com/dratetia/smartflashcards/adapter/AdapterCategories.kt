/*
 * Shows a plain list of category names and sends a tap on a row to the deck bundle screen for that
 * category. Because that screen needs the network, each tap first checks connectivity and shows an
 * error dialog instead when offline. The list comes straight from the given ArrayList, so the row
 * count and the names follow that list.
 */
package com.dratetia.smartflashcards.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dratetia.smartflashcards.R
import com.dratetia.smartflashcards.util.bl.NetworkUtils
import com.dratetia.smartflashcards.view.activity.store.ActivityCategoryDeckBundleView

class  AdapterCategories  constructor(var context:Context, var data:ArrayList<String>): RecyclerView.Adapter<AdapterCategories.CategoryViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_category, parent, false)
        return CategoryViewHolder(v)
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        holder.textViewTitle.text = data[position]
    }

    inner  class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var textViewTitle: TextView = itemView.findViewById(R.id.textViewBundleTitle)
        init {

            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // Connectivity is checked on every tap, so a row can open the screen at one
                    // moment and show the error the next.
                    if(NetworkUtils.isNetworkConnected(context)) {
                        val intent = Intent(context, ActivityCategoryDeckBundleView::class.java)
                        // The category name itself is passed as the "category" extra, read from
                        // the row's current adapter position.
                        intent.putExtra("category",data.get(adapterPosition))
                        context.startActivity(intent)
                    }else{
                        NetworkUtils.showNetworkErrorDialog(context,context.getString(R.string.dialog_network_error_message_for_categories))
                    }
                }

            })


        }
    }

    override fun getItemCount(): Int {
        return data.size
    }
}
