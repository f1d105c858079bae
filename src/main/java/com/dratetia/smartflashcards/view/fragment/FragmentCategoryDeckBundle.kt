/*
 * Shows the store products of one kind in a list, or a message when there are none. newInstance
 * packs the product list and a type string into the fragment's arguments, and onCreate reads them
 * back. onCreateView inflates the layout and calls initUI, which builds the adapter and picks
 * between the list and the empty message. The host activity then sends search keywords, purchase
 * records and refresh requests through the last three methods to that adapter, so they only work
 * after onCreateView has run.
 */
package com.dratetia.smartflashcards.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dratetia.sfcapi.inapp.IABRecord
import com.dratetia.smartflashcards.R
import com.dratetia.smartflashcards.adapter.store.AdapterProducts
import com.dratetia.smartflashcards.model.store.ItemProduct
import com.dratetia.smartflashcards.view.activity.store.ActivityCategoryDeckBundleView

class FragmentCategoryDeckBundle : Fragment() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var textViewEmptyDeckBundle: TextView
    private lateinit var products: ArrayList<ItemProduct>
    private lateinit var adapterProducts: AdapterProducts
    private lateinit var type: String
    lateinit var mViewMain: View

    companion object {
        /**
         * The keys "allProducts" and "type" must match the reads in onCreate, so renaming one side
         * breaks the other.
         */
        fun newInstance(allProducts: ArrayList<ItemProduct>, type: String): FragmentCategoryDeckBundle {
            val arguments = Bundle()
            arguments.putSerializable("allProducts", allProducts)
            arguments.putString("type", type)
            val fragment = FragmentCategoryDeckBundle()
            fragment.arguments = arguments
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both reads use !!, so a fragment created without newInstance has null arguments and
        // throws here.
        products = arguments!!.getSerializable("allProducts") as ArrayList<ItemProduct>
        type = arguments?.getString("type")!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mViewMain = inflater.inflate(R.layout.fragment_category_deck_bundle, container, false)
        initUI()
        return mViewMain
    }

    fun initUI() {
        recyclerView = mViewMain.findViewById(R.id.recyclerViewCategoryDeckBundle)
        textViewEmptyDeckBundle = mViewMain.findViewById(R.id.textViewEmptyCategoryDeckBundle)

        // The host activity must be ActivityCategoryDeckBundleView, or these casts throw. Any type
        // other than "decks" or "bundles" keeps the layout's own text but still shows it. An empty
        // list gets its adapter too, so the methods below work on it.
        adapterProducts = AdapterProducts(activity!!)
        // Only one of the two views is made visible, never both.
        if (products.size == 0) {
            if (type == "decks")
                textViewEmptyDeckBundle.text = getString(R.string.store_empty_decks_msg)
            else if (type == "bundles")
                textViewEmptyDeckBundle.text = getString(R.string.store_empty_bundles_msg)
            textViewEmptyDeckBundle.visibility = View.VISIBLE
            (activity as ActivityCategoryDeckBundleView).hideSearchMenu()
        } else {
            (activity as ActivityCategoryDeckBundleView).showSearchMenu()
            recyclerView.visibility = View.VISIBLE
            recyclerView.adapter = adapterProducts
            recyclerView.layoutManager = LinearLayoutManager(activity)

            // The products are handed over only after the adapter is attached to the list.
            adapterProducts.setData(products)
        }
    }

    fun filterResults(keyword: String) {

        // Trimming makes "  abc " filter the same as "abc".
        adapterProducts.filterResults(keyword.trim())
    }

    fun updateProduct(record: IABRecord) {
        adapterProducts.updateProduct(record)
    }

    fun notifyDataChange() {
        // Rebinds every visible row, not just the changed ones.
        adapterProducts.notifyDataSetChanged()
    }
}
