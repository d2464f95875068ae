/*
 * Three MMKV stores are used. The default one holds the ordered guid list as Gson JSON and the
 * selected guid; SERVER_CONFIG holds each server's Gson JSON by guid; SUB holds subscriptions by
 * key. The list and the server entries have to change together, and encodeServerConfig with an
 * empty guid and removeServer keep them in step. The server and subscription stores open in
 * multi-process mode, so other processes of the app can read them.
 */
package com.norrora.v2ray.util

import com.google.gson.Gson
import com.norrora.v2ray.dto.ServerConfig
import com.norrora.v2ray.dto.SubscriptionItem
import com.tencent.mmkv.MMKV
import java.util.UUID
import unnamed.StringDecoder

/**
 * Servers, their order and the selected one, and subscriptions, kept in MMKV. The selected server
 * lives in the default store under the key MainActivity.startV2Ray reads.
 */
object MmkvManager {
    const val ID_SERVER_CONFIG = "SERVER_CONFIG"
    const val ID_SUB = "SUB"
    /**
     * Store that V2RayServiceManager reads for the run mode.
     */
    const val ID_SETTING = "SETTING"
    /**
     * Key of the guid list in the default store.
     */
    private const val KEY_SERVER_LIST = "ANG_CONFIGS"
    val KEY_SELECTED_SERVER: String = StringDecoder.decode(-214217542377192L)

    private val mainStorage get() = MMKV.defaultMMKV()
    private val serverStorage get() = MMKV.mmkvWithID(ID_SERVER_CONFIG, MMKV.MULTI_PROCESS_MODE)
    private val subStorage get() = MMKV.mmkvWithID(ID_SUB, MMKV.MULTI_PROCESS_MODE)

    fun decodeServerList(): MutableList<String> {
        // With no list stored yet, an empty mutable list is returned.
        val json = mainStorage.decodeString(KEY_SERVER_LIST) ?: return mutableListOf()
        return Gson().fromJson(json, Array<String>::class.java).toMutableList()
    }

    fun encodeServerList(list: List<String>) {
        mainStorage.encode(KEY_SERVER_LIST, Gson().toJson(list))
    }

    fun decodeServerConfig(guid: String): ServerConfig? {
        val json = serverStorage.decodeString(guid) ?: return null
        return Gson().fromJson(json, ServerConfig::class.java)
    }

    /**
     * Stores the config under guid, or under a new guid when guid is empty, and returns it. A new
     * server becomes the selected one when none is selected.
     */
    fun encodeServerConfig(guid: String, config: ServerConfig): String {
        // A new key is a random UUID without dashes: 32 hex characters.
        val key = guid.ifEmpty { UUID.randomUUID().toString().replace("-", "") }
        serverStorage.encode(key, Gson().toJson(config))
        // Only new servers are appended to the list; updating an existing guid keeps its position
        // and the selection.
        if (guid.isEmpty()) {
            encodeServerList(decodeServerList().apply { add(key) })
            if (getSelectServer().isNullOrEmpty()) {
                setSelectServer(key)
            }
        }
        return key
    }

    fun removeServer(guid: String) {
        // Clears the selection first, so it never points at the deleted server.
        if (getSelectServer() == guid) {
            mainStorage.removeValueForKey(KEY_SELECTED_SERVER)
        }
        encodeServerList(decodeServerList().apply { remove(guid) })
        serverStorage.removeValueForKey(guid)
    }

    fun getSelectServer(): String? = mainStorage.decodeString(KEY_SELECTED_SERVER)

    fun setSelectServer(guid: String) {
        mainStorage.encode(KEY_SELECTED_SERVER, guid)
    }

    fun decodeSubscriptions(): List<Pair<String, SubscriptionItem>> {
        // Reads each key's JSON back into an item and sorts the result by remarks.
        return subStorage.allKeys().orEmpty().map {
            Pair(it, Gson().fromJson(subStorage.decodeString(it), SubscriptionItem::class.java))
        }.sortedBy { it.second.remarks }
    }

    fun encodeSubscription(guid: String, item: SubscriptionItem): String {
        // Same key rule as for servers: an empty guid always adds a new entry.
        val key = guid.ifEmpty { UUID.randomUUID().toString().replace("-", "") }
        subStorage.encode(key, Gson().toJson(item))
        return key
    }
}
