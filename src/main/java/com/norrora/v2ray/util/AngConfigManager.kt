package com.norrora.v2ray.util

import android.content.Context
import android.net.Uri
import androidx.preference.PreferenceManager
import com.norrora.v2ray.dto.EConfigType
import com.norrora.v2ray.dto.ServerConfig
import org.json.JSONObject

/**
 * Turns share links into stored servers.
 */
object AngConfigManager {
    /**
     * Default-preferences key under which the legacy share links are kept.
     */
    private const val PREF_LEGACY_CONFIGS = "pref_legacy_configs"

    /**
     * Imports every vmess:// and vless:// line of text under the subscription subid and returns
     * how many servers were stored.
     */
    fun importBatchConfig(text: String?, subid: String): Int {
        // Null or blank text imports nothing.
        if (text.isNullOrBlank()) return 0
        var count = 0
        // Lines are trimmed. A line with another prefix parses to null and is skipped, and a line
        // that throws is logged and skipped, so one bad link does not stop the rest; e.g. one good
        // vless line, one garbage line and one vmess line with bad JSON return 1.
        text.lines().map { it.trim() }.forEach { line ->
            val config = try {
                parseConfig(line)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            } ?: return@forEach
            config.subscriptionId = subid
            // The empty guid stores each link as a new server, so importing the same link twice
            // makes two entries.
            MmkvManager.encodeServerConfig("", config)
            count++
        }
        return count
    }

    private fun parseConfig(link: String): ServerConfig? {
        return when {
            link.startsWith(EConfigType.VMESS.protocolScheme) -> {
                // Utils.decode returns empty for bad Base64, which JSONObject then rejects by
                // throwing.
                val json = JSONObject(Utils.decode(link.removePrefix(EConfigType.VMESS.protocolScheme)))
                val config = ServerConfig.create(EConfigType.VMESS)
                config.remarks = json.optString("ps")
                val outbound = config.outboundBean!!
                outbound.settings!!.vnext!![0].apply {
                    address = json.getString("add")
                    // A missing or non-numeric port throws here, so the line is skipped.
                    port = json.getString("port").toInt()
                    users[0].id = json.getString("id")
                    // A missing or non-numeric aid becomes 0.
                    users[0].alterId = json.optString("aid", "0").toIntOrNull() ?: 0
                    users[0].security = json.optString("scy", "auto")
                }
                outbound.streamSettings!!.apply {
                    // path is passed both as the ws path and as the grpc serviceName; the result
                    // is the host, used as the fallback SNI.
                    val sni = populateTransportSettings(json.optString("net", "tcp"), json.optString("type"),
                        json.optString("host"), json.optString("path"), null, null, null, null, json.optString("path"))
                    // An explicit sni wins; e.g. an empty sni with host "h" gives SNI "h". An
                    // empty or "none" tls gives no TLS.
                    populateTlsSettings(json.optString("tls"), false, json.optString("sni").ifEmpty { sni })
                }
                config
            }
            link.startsWith(EConfigType.VLESS.protocolScheme) -> {
                val uri = Uri.parse(link)
                val config = ServerConfig.create(EConfigType.VLESS)
                config.remarks = uri.fragment.orEmpty()
                val outbound = config.outboundBean!!
                outbound.settings!!.vnext!![0].apply {
                    // A missing host or user info throws through !!, and the line is skipped.
                    address = uri.host!!
                    port = uri.port
                    users[0].id = uri.userInfo!!
                }
                outbound.streamSettings!!.apply {
                    val sni = populateTransportSettings(uri.getQueryParameter("type") ?: "tcp",
                        uri.getQueryParameter("headerType"), uri.getQueryParameter("host"), uri.getQueryParameter("path"),
                        null, null, null, uri.getQueryParameter("mode"), uri.getQueryParameter("serviceName"))
                    // A missing security parameter means no TLS; the sni parameter overrides the
                    // host fallback.
                    populateTlsSettings(uri.getQueryParameter("security") ?: "", false,
                        uri.getQueryParameter("sni") ?: sni)
                }
                config
            }
            else -> null
        }
    }

    /**
     * Moves share links an earlier version kept in the default preferences into the server store.
     * null when there is nothing to move, else whether any server was stored.
     */
    fun migrateLegacyConfig(context: Context): Boolean? {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // No stored key means there is nothing to migrate, returned as null.
        val legacy = prefs.getString(PREF_LEGACY_CONFIGS, null) ?: return null
        val count = importBatchConfig(legacy, "")
        // The key is removed after importing whether or not any server was stored.
        prefs.edit().remove(PREF_LEGACY_CONFIGS).apply()
        return count > 0
    }
}
