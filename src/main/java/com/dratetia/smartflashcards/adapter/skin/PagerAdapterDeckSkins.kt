package com.dratetia.smartflashcards.adapter.skin

import com.dratetia.smartflashcards.adapter.store.PagerAdapterCategoryDeckBundle

/**
 * The deck lists that a skin is applied from: the same tabbed pager as a store category's, one
 * fragment per tab in the order addFragment is called, getItem returning the added instance.
 */
typealias PagerAdapterDeckSkins = PagerAdapterCategoryDeckBundle
