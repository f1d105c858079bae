/*
 * Shows a game summary in a RecyclerView, where each ItemSummary's type picks a header row or a
 * question-and-answer row. getItemViewType reads the type, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder hands the item to that holder's bind. The header shows the
 * coin total, plays a Lottie animation and sends its two clicks back to the summary activity. Item
 * rows show question, answer and coins earned, each with a spoken description.
 */
package com.dratetia.matchinggame

import android.animation.ValueAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.dratetia.matchinggame.model.ItemSummary

class AdapterSummary(var activityMGSummaryActivity: MGSummaryActivity, var listItemCards:List<ItemSummary>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var mRecyclerView: RecyclerView? = null

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        mRecyclerView = recyclerView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        // Any type other than ITEM_TYPE_HEADER gets an item row, so unknown types render as
        // question rows.
        if (viewType == ItemSummary.ITEM_TYPE_HEADER) {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.view_studytools_summary_header, parent, false)
            holder = HeaderViewHolder(v,activityMGSummaryActivity)
        } else {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.view_studytools_summary_item, parent, false)
            holder = ItemViewHolder(v,activityMGSummaryActivity)
        }

        return holder
    }

    override fun getItemViewType(position: Int): Int {
        return listItemCards[position].type
    }

    /**
     * Dispatch goes by holder class, so the holder built in onCreateViewHolder decides which bind
     * runs.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HeaderViewHolder) {
            holder.bind(listItemCards[position])
        } else if (holder is ItemViewHolder) {
            holder.bind(listItemCards[position])
        }
    }

    override fun getItemCount(): Int {
        return listItemCards.size
    }

    class HeaderViewHolder(itemView: View,var activityMGSummaryActivity: MGSummaryActivity) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: ItemSummary) = with(itemView){
            // Example: a score of 12 shows "12 coins", and that same text becomes the description
            // screen readers announce.
            this.findViewById<TextView>(R.id.textViewCoins).text = "${item.score} coins"
            this.findViewById<TextView>(R.id.textViewCoins).contentDescription =
                this.findViewById<TextView>(R.id.textViewCoins).text

            val animation =  ValueAnimator.ofFloat(0.0f,1.0f)
            val animatorvalue = ValueAnimator()
            // The animation starts again each time the header is bound.
            this.findViewById<LottieAnimationView>(R.id.animationView).playAnimation()
            // setOnClickListener replaces any earlier listener, so a rebound view keeps only one
            // per button.
            this.findViewById<Button>(R.id.buttonPractice).setOnClickListener(object:View.OnClickListener{
                override fun onClick(view: View?) {
                    activityMGSummaryActivity.practiseMore()
                }
            })
            this.findViewById<TextView>(R.id.textViewHome).setOnClickListener(object:View.OnClickListener{
                override fun onClick(view: View?) {
                   activityMGSummaryActivity.onHomeSelect()
                }
            })

        }
    }

    class ItemViewHolder(itemView: View,var activityMGSummaryActivity: MGSummaryActivity) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: ItemSummary) = with(itemView){
           this.findViewById<TextView>(R.id.textViewQuestion).text = item.question
            // Descriptions carry spoken labels, e.g. a question "2+2" is announced as "Question
            // 2+2".
            this.findViewById<TextView>(R.id.textViewQuestion).contentDescription =
                "Question " +this.findViewById<TextView>(R.id.textViewQuestion).text
            this.findViewById<TextView>(R.id.textViewAnswer).text = item.answer
            this.findViewById<TextView>(R.id.textViewAnswer).contentDescription =
                "Answer " +this.findViewById<TextView>(R.id.textViewAnswer).text
            // The visible score gets a plus sign, e.g. 5 shows "+5" and is announced as "Coins 5".
            this.findViewById<TextView>(R.id.textViewScore).text = "+" + item.score
            this.findViewById<TextView>(R.id.textViewScore).contentDescription =
                "Coins " + item.score


        }
    }
}
