package com.dratetia.smartflashcards.util.bl

/**
 * The app reaches the same network helpers as the sign-in library.
 */
typealias NetworkUtils = com.dratetia.authlib.utils.NetworkUtils
