/*
 * Fills an expandable list where each group title keys a list of PracticeCard entries in
 * expandableListDetail. Group rows show the title, the size of that title's list, an arrow whose
 * selected state follows expansion, and a state icon tinted by group index. Child rows show the
 * card's position and its prompt rendered from HTML. Both view methods reuse convertView and
 * inflate a layout only when none is passed in. Every title in expandableListTitle needs a map
 * entry, because the child lookups use !!.
 */
package com.dratetia.smartflashcards.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.dratetia.smartflashcards.R
import com.dratetia.smartflashcards.practice.PracticeCard

import java.util.ArrayList
import java.util.HashMap

class AdapterSummaryQuestions(
    var context: Context,
    var expandableListTitle: ArrayList<String>,
    var expandableListDetail: HashMap<String, ArrayList<PracticeCard>>
) : BaseExpandableListAdapter() {

    @SuppressLint("SetTextI18n")
    override fun getGroupView(
        listPosition: Int,
        isExpanded: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        val listTitle = getGroup(listPosition)
        var convertView = convertView

        if (convertView == null) {
            val layoutInflater = LayoutInflater.from(context)
            convertView = layoutInflater.inflate(R.layout.item_summary_list_category, null)
        }

        val textViewHeader = convertView?.findViewById<TextView>(R.id.textViewHeader)
        textViewHeader?.text = listTitle.toString()

        val textViewCount = convertView?.findViewById<TextView>(R.id.textViewCount)
        textViewCount?.let {
            // The count is read from the same map entry that getChildrenCount uses, so the number
            // shown matches the rows under this group.
            val count = expandableListDetail[listTitle]?.size
            it.text = count.toString()
        }


        val imageViewArrow = convertView?.findViewById<ImageView>(R.id.imageViewArrow)
        // The arrow's selected state is reset on every call, so a recycled row never keeps another
        // group's expansion look.
        imageViewArrow?.isSelected = isExpanded

        val imageViewState = convertView?.findViewById<ImageView>(R.id.imageViewState)
        // The tint depends only on group order: index 1 gets color_incorrect and every other index
        // gets color_correct, so the titles list must be ordered to match.
        if (listPosition == 1)  {
            imageViewState?.setColorFilter(ContextCompat.getColor(context, R.color.color_incorrect))
        } else {
            imageViewState?.setColorFilter(ContextCompat.getColor(context, R.color.color_correct))
        }

        return convertView!!
    }

    override fun getGroupCount(): Int {
        return expandableListTitle.size
    }

    override fun getChildrenCount(listPosition: Int): Int {
        // The !! throws if the title at this index has no entry in the map.
        return this.expandableListDetail[this.expandableListTitle[listPosition]]!!.size
    }

    override fun getGroup(listPosition: Int): Any {
        return this.expandableListTitle[listPosition]
    }

    override fun getChild(listPosition: Int, expandedListPosition: Int): Any {
        // This does the same title-to-list lookup as getChildrenCount, then indexes into that
        // list.
        return this.expandableListDetail[this.expandableListTitle[listPosition]]!![expandedListPosition]
    }

    override fun getGroupId(listPosition: Int): Long {
        return listPosition.toLong()
    }

    override fun getChildId(listPosition: Int, expandedListPosition: Int): Long {
        // The group index is returned for every child, so all children of a group share one id;
        // hasStableIds returns false, so the list does not rely on these ids.
        return listPosition.toLong()
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    @SuppressLint("SetTextI18n")
    override fun getChildView(
        listPosition: Int,
        expandedListPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        // The cast holds because the map's values are lists of PracticeCard.
        val childCard = getChild(listPosition, expandedListPosition) as PracticeCard
        var convertView = convertView
        if (convertView == null) {
            val layoutInflater = LayoutInflater.from(context)
            convertView = layoutInflater.inflate(R.layout.item_summary_list_item, null)
        }

        val textViewQuestion = convertView?.findViewById<TextView>(R.id.textViewQuestion)
        textViewQuestion?.let {
            // Adding the Spanned result to a String calls toString, so HTML styling is dropped and
            // only its text is kept. For example, position 3 with prompt "<b>x</b>" shows "3. x".
            it.text = (childCard.position.toString() + ". "
                    + Html.fromHtml(childCard.card?.question?.prompt))
        }

        return convertView!!
    }

    /**
     * Returning true lets taps on child rows reach the list's child click handling.
     */
    override fun isChildSelectable(listPosition: Int, expandedListPosition: Int): Boolean {
        return true
    }


}
