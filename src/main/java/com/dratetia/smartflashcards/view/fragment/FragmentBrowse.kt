package com.dratetia.smartflashcards.view.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.arlib.floatingsearchview.FloatingSearchView
import com.arlib.floatingsearchview.suggestions.SearchSuggestionsAdapter
import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion
import com.dratetia.sfcapi.cont.FCStoreController
import com.dratetia.sfcapi.db.FCDatabase
import com.dratetia.smartflashcards.R
import com.dratetia.smartflashcards.adapter.AdapterCategories
import com.dratetia.smartflashcards.analytics.SFCAnalyticsEvent
import com.dratetia.smartflashcards.analytics.SFCAnalyticsManager
import com.dratetia.smartflashcards.conf.Constants
import com.dratetia.smartflashcards.model.store.KeyWord
import com.dratetia.smartflashcards.util.bl.NetworkUtils
import com.dratetia.smartflashcards.view.activity.store.ActivitySearchResults
import com.dratetia.smartflashcards.view.utils.AccessibilityUtil
import com.dratetia.smartflashcards.view.utils.UIUtils

import kotlinx.android.synthetic.main.fragment_browse.view.*

/**
 * The browse fragment gives the user the option to browse between the categories available on the smart flashcard store
 * It also has a floating search view which allows users to search between the categories available.
 */
class  FragmentBrowse : Fragment() {

    lateinit var mViewMain: View
    // Search history kept only in memory for this fragment instance, oldest first and capped at 10
    // entries by handleSuggestions.
    var suggestions:ArrayList<SearchSuggestion>  = ArrayList<SearchSuggestion>()
    val KEY_KEYWORD: String = "SEARCH_KEYWORD"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        mViewMain = inflater.inflate(R.layout.fragment_browse, container, false)
        SFCAnalyticsManager.pushScreenView(context!!,
            "Expert Deck Store View", SFCAnalyticsEvent())
        confUI()
        // Gives the search view's left action icon a spoken label for screen readers.
        mViewMain.floatingSearchView.findViewById<AppCompatImageView>(R.id.left_action).contentDescription = "Search"
        return mViewMain
    }

    /**
     * The method sets up the recycler view that holds the list of categories
     */
    private fun confUI() {
        val context = context!!
        val categories = AdapterCategories(context,getCategoriesDynamically())
        mViewMain.recyclerViewCategories.adapter = categories
        mViewMain.recyclerViewCategories.layoutManager = LinearLayoutManager(context)
        mViewMain.floatingSearchView.isFocusable = false
        setSearchViewListeners()
    }

    /**
     * The method used to set the search view listeners.
     * The onBindSuggestion in the callback works independently of the listeners for the floating search view
     */
    fun setSearchViewListeners() {
        mViewMain.floatingSearchView.setOnSearchListener(object: FloatingSearchView.OnSearchListener {
            override fun onSearchAction(query: String?) {
                this@FragmentBrowse.handleOnSearchAction(query)
            }

            override fun onSuggestionClicked(suggestion: SearchSuggestion?) {
                this@FragmentBrowse.handleOnSuggestionClicked(suggestion)
            }

        })
        // The stored history is shown whole, not filtered by the new text. It is cleared only when
        // the old and new queries are both empty.
        mViewMain.floatingSearchView.setOnQueryChangeListener { oldQuery, newQuery ->
            if (oldQuery == "" && newQuery == "") {
                mViewMain.floatingSearchView.clearSuggestions()
            } else {
                mViewMain.floatingSearchView.swapSuggestions(suggestions)
            }
        }

        mViewMain.floatingSearchView.setOnBindSuggestionCallback(object: SearchSuggestionsAdapter.OnBindSuggestionCallback{
            override fun onBindSuggestion(
                suggestionView: View?,
                leftIcon: ImageView?,
                textView: TextView?,
                item: SearchSuggestion?,
                itemPosition: Int
            ){
                // Every suggestion row gets the history icon, whatever the item, because every
                // entry in the list is a past search.
                leftIcon?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_history_black_24dp, null));
            }

        })
    }

    /**
     * Handles a search action.
     * This method basically launches an Activity destined to show the results coming from the query.
     */
    private fun handleOnSearchAction(query: String?){
        // Connectivity is checked before the length rule, so offline users see the network dialog
        // even for a short query.
        if (NetworkUtils.isNetworkConnected(context!!)) {
            // The trimmed length must be at least 4. For example, " abc " trims to 3 and shows the
            // toast, and null is rejected the same way.
            if (query == null || query.trim().length < 4) {
                UIUtils.showCustomToast(activity as AppCompatActivity, getString(R.string.dialog_message_minimum_search_characters), Toast.LENGTH_SHORT)
            } else {
                val intent = Intent(context, ActivitySearchResults::class.java)
                intent.putExtra(Constants.KEY_DECK, query)
                startActivity(intent)
                // The history is updated after the view is cleared. The untrimmed query is both
                // sent and stored.
                mViewMain.floatingSearchView.clearQuery()
                mViewMain.floatingSearchView.clearSuggestions()
                handleSuggestions(query)
            }
        } else {
            NetworkUtils.showNetworkErrorDialog(context!!)
        }
    }

    /**
     * The method is used to add suggestions to the suggestion list when a query is inserted in the search view.
     * If the query is already in the suggestions list the method does nothing.
     * Only 10 suggestions are stored.
     */
    private fun handleSuggestions(query: String?) {
        // Duplicates are matched by exact, case-sensitive body, so "Math" and "math" are stored
        // separately.
        if (query != "") {
            for (keyword in suggestions) {
                if (keyword.getBody() == query) {
                    return
                }
            }
            // The non-null assertion holds here because the only caller rejects a null query
            // first.
            suggestions.add(KeyWord(query!!))
            // The size reaches 11 only right after an add, so removing index 0 drops the single
            // oldest entry.
            if (suggestions.size > 10)
                suggestions.removeAt(0)
        }
    }

    /**
     * This method is used to handle the click action on a specific suggestion.
     * The method starts an activity to show the results coming from the query.
     */
    private fun handleOnSuggestionClicked(suggestion:SearchSuggestion?){
        if (NetworkUtils.isNetworkConnected(context!!)) {
            val intent = Intent(context, ActivitySearchResults::class.java)
            // No minimum-length check here, because entries only reach the history after passing
            // it in handleOnSearchAction.
            intent.putExtra(Constants.KEY_DECK, suggestion?.getBody())
            startActivity(intent)
            mViewMain.floatingSearchView.clearQuery()
            mViewMain.floatingSearchView.clearSuggestions()
        } else {
            NetworkUtils.showNetworkErrorDialog(context!!)
        }
    }

    companion object {
        fun newInstance(): FragmentBrowse {
            return FragmentBrowse()
        }
    }

    /**
     * The method is used to get a sorted arraylist of categories that are available in the backend.
     * The "Other" category is not returned.
     */
    private fun getCategoriesDynamically(): ArrayList<String> {
        val categories = FCStoreController.getCategories(activity!!, FCDatabase.getAInstance(activity!!))
        val cats = ArrayList<String>()
        for (c in categories)
            cats.add(c.name)
        // "Other" is dropped only on an exact, case-sensitive match. The rest are sorted in
        // natural String order, so uppercase names sort before lowercase.
        return ArrayList<String>(cats.filter { !it.equals("Other") }.sorted())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The hosting activity must have a toolbar with a toolbar_title view, or this throws.
        // Focus moves to the title so screen readers announce the screen.
        val toolbarTitle:TextView = activity!!.findViewById<Toolbar>(R.id.toolbar).findViewById<TextView>(R.id.toolbar_title)
        AccessibilityUtil.accessibilityFocus(toolbarTitle)
    }
}
