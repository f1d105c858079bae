/*
 * Stores and reads single values in one private SharedPreferences file, opening the file again on
 * every call, so each method needs only a Context and a key. Writes go through an editor and end
 * with apply, so a read straight after a write in the same process already sees the new value
 * while the disk write finishes in the background.
 */
package com.dratetia.smartflashcards.util.bl

import android.content.Context
import android.content.SharedPreferences

object SharedPreferenceHelper{
    /**
     * Every method opens this one file name, so all setters share one key space; reading a key
     * with a getter of a different type than it was stored with makes the platform throw
     * ClassCastException.
     */
    private var PREF_FILE = "SFC_PREf"
    // USE THIS METHOD TO SAVE THE SHAREDPREFERENCE


    fun setSharedPreferenceString(context:Context, key:String, value:String){
        val settings: SharedPreferences = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE)
        val editor: SharedPreferences.Editor = settings.edit()
        editor.putString(key, value)
        // apply returns before the value reaches disk and reports no failure to the caller.
        editor.apply()
    }

    fun setSharedPreferenceStringSet(context:Context, key:String, value:Set<String>){
        val settings: SharedPreferences = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE)
        val editor: SharedPreferences.Editor = settings.edit()
        editor.putStringSet(key, value)
        editor.apply()
    }

    fun setSharedPreferenceInt(context:Context, key:String, value:Int){
        val settings: SharedPreferences = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE)
        val editor: SharedPreferences.Editor = settings.edit()
        editor.putInt(key, value)
        editor.apply()
    }

    fun setSharedPreferenceBoolean(context:Context, key:String, value:Boolean){
        val settings: SharedPreferences = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE)
        val editor: SharedPreferences.Editor = settings.edit()
        editor.putBoolean(key, value)
        editor.apply()
    }


    // use this method to retrieve the shared preference for string
    fun getSharedPreferenceString(context:Context, key:String, defValue:String):String?{
        val pref = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE)
        // Returns defValue only when the key is absent from the file.
        return pref.getString(key, defValue)
    }

    fun getSharedPreferenceStringSet(context:Context, key:String):Set<String>{
        val settings = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE)
        // A missing key yields a new empty set; a stored set comes back as the platform's own
        // instance, which callers must not modify.
        return settings.getStringSet(key, mutableSetOf())
    }

    fun getSharedPreferenceInt(context:Context, key:String, defValue:Int):Int{
        val pref = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE)
        return pref.getInt(key, defValue)
    }

    fun getSharedPreferenceBoolean(context:Context, key:String, defValue:Boolean):Boolean{
        val pref = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE)
        return pref.getBoolean(key, defValue)
    }

    // use this method to clear the sharedpref
    fun clearItem(context:Context, key:String){
        val settings: SharedPreferences = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE)
        val editor: SharedPreferences.Editor = settings.edit()
        // Removing a key that was never stored leaves the file unchanged.
        editor.remove(key)
        editor.apply()
    }
}
