package com.dratetia.smartflashcards.view.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.dratetia.smartflashcards.R
import com.dratetia.smartflashcards.cont.SortController

/** Custom dialog fragment that allows the user to select a sort options for a list of decks or cards */
class BottomSheetSortOptions : BottomSheetDialogFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A parent fragment takes precedence over the host activity as the listener, so when the
        // sheet is opened from a fragment the activity is never checked.
        when {
            parentFragment != null -> onAttachToParentFragment(parentFragment!!)
            else -> onAttachToActivity(context)
        }
        // Arguments must come from newInstance; a sheet created without them throws here.
        sortType = arguments!!.getInt(KEY_SORT_TYPE)
        // The stored order is read before the view exists so that onViewCreated can mark it.
        this.currentlySortedBy = SortController.getSortBy(context!!, sortType)
    }

    /**
     * Check if a listener has been implemented
     * @param childFragment Fragment in which the bottom sheet was opened from
     */
    fun onAttachToParentFragment(childFragment: Fragment) {
        try {
            // A failed cast is rethrown with a message naming the fragment, so a host that forgets
            // the interface fails when the sheet is created, not on the first tap.
            onSortingOptionSelectedListener = childFragment as OnSortingOptionSelectedListener
        } catch (e: ClassCastException) {
            throw ClassCastException("$childFragment must implement OnSortingOptionSelectedListener")
        }

        super.onAttachFragment(childFragment)
    }

    /**
     * Check if a listener has been implemented
     * @param context Activity on which the bottom sheet was opened
     */
    fun onAttachToActivity(context: Context?) {
        try {
            onSortingOptionSelectedListener = context as OnSortingOptionSelectedListener
        } catch (e: ClassCastException) {
            throw ClassCastException("Parent activity must implement OnSortingOptionSelectedListener")
        }

        super.onAttach(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return View.inflate(context, R.layout.bottomsheet_sort_options, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // confUI uses requireView, so it can only run once the view has been created.
        this.confUI()
    }

    /** Set up view elements */
    private fun confUI() {
        // mark the current sort order
        showCurrentSortOrder()

        // sort alphabetically
        requireView().findViewById<RelativeLayout>(R.id.relativeLayoutAlphabetical).setOnClickListener {
            applySelectedSortOption(SortController.KEY_SORT_BY_ALPHABETICAL)
        }

        // sort by upcoming test date
        requireView().findViewById<RelativeLayout>(R.id.relativeLayoutUpcomingTest).setOnClickListener {
            applySelectedSortOption(SortController.KEY_SORT_BY_UPCOMING_TEST)
        }

        // sort by last modified date
        requireView().findViewById<RelativeLayout>(R.id.relativeLayoutModified).setOnClickListener {
            applySelectedSortOption(SortController.KEY_SORT_BY_LAST_MODIFIED)
        }
    }

    /**
     * Sort items by the selected option and inform the listener
     * @param sortBy Item sort option. One of @link com.dratetia.smartflashcards.cont.SortController#KEY_SORT_BY_ALPHABETICAL,
     * @link com.dratetia.smartflashcards.cont.SortController#KEY_SORT_BY_LAST_MODIFIED,
     * @link com.dratetia.smartflashcards.cont.SortController#KEY_SORT_BY_UPCOMING_TEST
     */
    fun applySelectedSortOption(sortBy: Int) {
        // The choice is stored first, then the listener is told, then the sheet closes. The
        // listener is always notified, even if the option is already the current one.
        SortController.setSortBy(context!!, sortType, sortBy)
        onSortingOptionSelectedListener.onSortingOptionSelected(this.sortType, sortBy)
        this.dismiss()
    }

    /** Mark the current item sort order by making its corresponding active indicator visible */
    fun showCurrentSortOrder() {
        // Every indicator is hidden first so at most one is visible. A stored value matching none
        // of the three keys leaves all of them hidden.
        requireView().findViewById<ImageView>(R.id.imageViewAlphabetical).visibility = View.INVISIBLE
        requireView().findViewById<ImageView>(R.id.imageViewModified).visibility = View.INVISIBLE
        requireView().findViewById<ImageView>(R.id.imageViewUpcomingTest).visibility = View.INVISIBLE

        when (this.currentlySortedBy) {
            SortController.KEY_SORT_BY_ALPHABETICAL -> requireView().findViewById<ImageView>(R.id.imageViewAlphabetical).visibility = View.VISIBLE
            SortController.KEY_SORT_BY_LAST_MODIFIED -> requireView().findViewById<ImageView>(R.id.imageViewModified).visibility = View.VISIBLE
            SortController.KEY_SORT_BY_UPCOMING_TEST -> requireView().findViewById<ImageView>(R.id.imageViewUpcomingTest).visibility = View.VISIBLE
        }
    }

    /**
     * These are only defaults until onCreate overwrites them from the arguments and the stored
     * sort order.
     */
    var sortType = SortController.SORT_TYPE_MY_DECKS
    var currentlySortedBy = SortController.KEY_SORT_BY_LAST_MODIFIED
    lateinit var onSortingOptionSelectedListener: OnSortingOptionSelectedListener

    companion object {
        /**
         * newInstance and onCreate must use the same key to pass the sort type.
         */
        var KEY_SORT_TYPE = "key_sort_type"

        /**
         * Create a new instance of #BottomSheetSortOptions
         * @param sortType Type of items to be sorted
         */
        fun newInstance(sortType: Int): BottomSheetSortOptions {
            // Passing the sort type in the arguments bundle lets it survive when the fragment is
            // recreated.
            return BottomSheetSortOptions().also {
                val args = Bundle()
                args.putInt(KEY_SORT_TYPE, sortType)
                it.arguments = args
            }
        }
    }

    /** Interface that containing activities or fragments must implement in order to be notified of
     * the selected sort option
     */
    interface OnSortingOptionSelectedListener {
        fun onSortingOptionSelected(sortType: Int, sortBy: Int)
    }
}
