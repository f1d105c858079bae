package com.dratetia.smartflashcards.adapter.skin

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * The deck lists that a skin is applied from: one fragment per tab, in the order addFragment is
 * called, each with its tab title. getItem returns the added instance itself, so the activity
 * keeps reaching the fragments it added.
 */
class PagerAdapterDeckSkins(fm: FragmentManager) : FragmentPagerAdapter(fm) {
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
