/*
 * Wraps one private SharedPreferences file for string and int values. init must run first, because
 * every other method dereferences prefs with !! and throws NullPointerException while it is null.
 */
package com.norrora.v2ray.util

import android.content.Context
import android.content.SharedPreferences

/**
 * Helper class for SharedPreferences.
 */
object PrefsHelper {
    private const val PREFS_NAME = "DarkSide"
    private var prefs: SharedPreferences? = null

    fun init(context: Context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    fun write(key: String, value: String) {
        // commit writes to disk synchronously on the calling thread, and its success flag is
        // discarded.
        val prefsEditor = prefs!!.edit() // Always written in "Commit"
        prefsEditor.putString(key, value)
        prefsEditor.commit()
    }




    /**
     * The default is returned when the key is absent; the result is nullable only because
     * getString is declared that way.
     */
    fun read(key: String, defaultValue: String): String? {
        return prefs!!.getString(key, defaultValue)
    }

    fun writeint(key: String, value: Int) {
        val prefsEditor = prefs!!.edit()// Always written in "Commit"
        prefsEditor.putInt(key, value)
        prefsEditor.commit()
    }

    fun readint(key: String, defaultValue: Int): Int {
        return prefs!!.getInt(key, defaultValue)
    }

    fun clearPrefs() {
        prefs!!.edit().clear().commit()
    }

    /**
     * As an operator, this lets callers write key in PrefsHelper.
     */
    operator fun contains(key: String): Boolean {
        return prefs!!.contains(key)
    }

}
