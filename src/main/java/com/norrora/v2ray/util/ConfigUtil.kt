package com.norrora.v2ray.util

import android.content.Context
import java.io.File
import org.json.JSONArray
import org.json.JSONObject
import unnamed.StringDecoder

/**
 * Reads the servers file that MainActivity.updateconfig writes from the panel's answer.
 */
object ConfigUtil {
    private fun readConfigFile(context: Context): JSONObject? {
        val file = File(context.filesDir, StringDecoder.decode(-241743987777256L))
        if (!file.exists()) return null
        return try {
            JSONObject(file.readText())
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * The servers of the panel's file; an empty array while there is none.
     */
    fun getServersArray(context: Context): JSONArray? {
        return readConfigFile(context)?.optJSONArray("servers") ?: JSONArray()
    }

    fun getVersion(context: Context): String {
        return readConfigFile(context)?.optString(StringDecoder.decode(-216382205894376L)).orEmpty()
    }

    /**
     * true when version a is newer than b, dotted parts compared as numbers.
     */
    fun versionCompare(a: String, b: String): Boolean {
        val partsA = a.trim().split(".").map { it.toIntOrNull() ?: 0 }
        val partsB = b.trim().split(".").map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(partsA.size, partsB.size)) {
            val diff = partsA.getOrElse(i) { 0 } - partsB.getOrElse(i) { 0 }
            if (diff != 0) return diff > 0
        }
        return false
    }
}
