/*
 * Protocol kinds of a stored server, each with its stored integer code and share-link prefix;
 * fromInt returns null for an unknown code.
 */
package com.norrora.v2ray.dto

enum class EConfigType(val value: Int, val protocolScheme: String) {
    VMESS(1, "vmess://"),
    CUSTOM(2, ""),
    VLESS(5, "vless://");

    companion object {
        fun fromInt(value: Int) = values().firstOrNull { it.value == value }
    }
}
