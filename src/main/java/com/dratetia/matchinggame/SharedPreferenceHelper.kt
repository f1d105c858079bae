/*
 * Reads and writes single string, string-set, int and boolean values in one app-private
 * preferences file named by PREF_FILE, so every key shares one namespace. Each setter opens the
 * file, writes through an editor and calls apply, which updates the in-memory values at once and
 * writes to disk in the background. Getters fall back to a default when the key is absent, which
 * for string sets is an empty LinkedHashSet rather than a caller-supplied value.
 */
package com.dratetia.matchinggame

import android.content.Context
import java.util.LinkedHashSet

/**
Static class used for storing data in shared preferences
 *
 */
object SharedPreferenceHelper {

    private val PREF_FILE = "SFC_PREf"

    fun setSharedPreferenceString(context: Context, key: String, value: String) {
        val settings = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE)
        val editor = settings.edit()
        editor.putString(key, value)
        // apply reports no failure, but a read right after it already sees the new value.
        editor.apply()
    }

    fun setSharedPreferenceStringSet(context: Context, key: String, value: Set<String>) {
        val settings = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE)
        val editor = settings.edit()
        // The preferences may keep this same set instance, so callers should not change it after
        // passing it in.
        editor.putStringSet(key, value)
        editor.apply()
    }

    fun setSharedPreferenceInt(context: Context, key: String, value: Int) {
        val settings = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE)
        val editor = settings.edit()
        editor.putInt(key, value)
        editor.apply()
    }

    fun setSharedPreferenceBoolean(context: Context, key: String, value: Boolean) {
        val settings = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE)
        val editor = settings.edit()
        editor.putBoolean(key, value)
        editor.apply()
    }

    fun getSharedPreferenceString(context: Context, key: String, defValue: String): String? {
        val settings = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE)
        return settings.getString(key, defValue)
    }

    fun getSharedPreferenceStringSet(context: Context, key: String): Set<String> {
        val settings = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE)
        // A missing key yields an empty set instead of null; callers should copy the result before
        // changing it.
        return settings.getStringSet(key, LinkedHashSet<String>())
    }

    fun getSharedPreferenceInt(context: Context, key: String, defValue: Int): Int {
        val settings = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE)
        return settings.getInt(key, defValue)
    }

    fun getSharedPreferenceBoolean(context: Context, key: String, defValue: Boolean): Boolean {
        val settings = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE)
        return settings.getBoolean(key, defValue)
    }

    fun clearItem(context: Context, key: String) {
        val settings = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE)
        val editor = settings.edit()
        // Removes only this key, so a later getter returns its default.
        editor.remove(key)
        editor.apply()
    }

}
