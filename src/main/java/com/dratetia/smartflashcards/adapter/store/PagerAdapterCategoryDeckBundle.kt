package com.dratetia.smartflashcards.adapter.store

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * The pages of a store category: one fragment per tab, in the order addFragment is called, each
 * with its tab title. getItem returns the added instance itself, so the activity can reach the
 * fragment shown at a position.
 */
class PagerAdapterCategoryDeckBundle(fm: FragmentManager) : FragmentPagerAdapter(fm) {
    private val listFragments = ArrayList<Fragment>()
    private val listTitles = ArrayList<String>()

    fun addFragment(fragment: Fragment, title: String) {
        listFragments.add(fragment)
        listTitles.add(title)
    }

    override fun getItem(position: Int): Fragment {
        return listFragments[position]
    }

    override fun getCount(): Int {
        return listFragments.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        return listTitles[position]
    }
}
