package com.norrora.v2ray.ui

/**
 * A server entry of the panel's servers file, as Gson fills it.
 */
data class ServerData(val name: String)
