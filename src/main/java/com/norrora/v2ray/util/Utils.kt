/*
 * Helpers for decoding share-link Base64, reading the clipboard, checking and fetching URLs,
 * opening a URI, and asking the service to stop by broadcast.
 */
package com.norrora.v2ray.util

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Base64
import android.webkit.URLUtil
import com.norrora.v2ray.service.V2RayServiceManager
import java.net.HttpURLConnection
import java.net.URL

object Utils {
    /**
     * Decodes Base64 text, standard or URL-safe, with or without padding; empty when it is not
     * Base64.
     */
    fun decode(text: String): String {
        return try {
            // URL-safe - and _ become + and /, then padding is stripped and added back up to a
            // multiple of 4; e.g. "YWI" (3 chars) gets one "=" and becomes "YWI=".
            val clean = text.trim().replace('-', '+').replace('_', '/').trimEnd('=')
            String(Base64.decode(clean + "=".repeat((4 - clean.length % 4) % 4), Base64.DEFAULT))
        } catch (e: Exception) {
            ""
        }
    }

    fun getClipboard(context: Context): String {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Only the first clip item's text is read; the result is empty when the clipboard has
        // none.
        return clipboard.primaryClip?.getItemAt(0)?.text?.toString().orEmpty()
    }

    fun isValidUrl(value: String?): Boolean {
        // Requires an http or https scheme and a non-empty host.
        return !value.isNullOrBlank() && (URLUtil.isHttpUrl(value) || URLUtil.isHttpsUrl(value)) &&
            Uri.parse(value).host.orEmpty().isNotEmpty()
    }

    fun getUrlContentWithCustomUserAgent(urlStr: String?): String {
        val conn = URL(urlStr).openConnection() as HttpURLConnection
        // Sets 15-second connect and read timeouts; the finally block disconnects even when
        // reading throws.
        conn.connectTimeout = 15000
        conn.readTimeout = 15000
        conn.setRequestProperty("User-Agent", "v2ray/" + com.norrora.v2ray.BuildConfig.VERSION_NAME)
        try {
            return conn.inputStream.bufferedReader().use { it.readText() }
        } finally {
            conn.disconnect()
        }
    }

    fun openUri(context: Context, uriString: String) {
        // NEW_TASK lets this start an activity from a context that is not an activity.
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uriString)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    fun stopVService(context: Context) {
        // Stop is a broadcast handled by the service's receiver; when the service is not running,
        // no one receives it.
        V2RayServiceManager.sendMsg(context, V2RayServiceManager.ACTION_SERVICE, V2RayServiceManager.MSG_STATE_STOP, "")
    }
}
