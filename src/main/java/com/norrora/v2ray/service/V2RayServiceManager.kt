package com.norrora.v2ray.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.util.Log
import com.google.gson.Gson
import com.norrora.v2ray.dto.EConfigType
import com.norrora.v2ray.dto.ServerConfig
import com.norrora.v2ray.util.MmkvManager
import com.tencent.mmkv.MMKV
import libv2ray.CoreController
import org.json.JSONArray
import org.json.JSONObject

/**
 * Starts the V2Ray service with the selected server and carries the messages between it and the
 * app as broadcasts within the package.
 */
object V2RayServiceManager {
    const val ACTION_SERVICE = "com.norrora.v2ray.action.service"
    const val ACTION_ACTIVITY = "com.norrora.v2ray.action.activity"
    const val EXTRA_KEY = "key"
    const val EXTRA_CONTENT = "content"
    const val EXTRA_CONFIG = "config"
    const val EXTRA_MODE = "mode"
    const val MODE_VPN = "VPN"
    const val MSG_STATE_START_SUCCESS = 1
    const val MSG_STATE_START_FAILURE = 2
    const val MSG_STATE_STOP = 3
    const val MSG_STATE_STOP_SUCCESS = 4
    const val MSG_MEASURE_DELAY = 5
    const val MSG_MEASURE_DELAY_SUCCESS = 6

    val core = CoreController { running, message -> Log.i("V2RayCore", "running=$running: $message") }

    private val settingsStorage get() = MMKV.mmkvWithID(MmkvManager.ID_SETTING, MMKV.MULTI_PROCESS_MODE)

    /**
     * Starts the service in the mode of the settings store, VPN unless proxy only is chosen, with
     * the selected server's config.
     */
    fun startV2Ray(context: Context) {
        val guid = MmkvManager.getSelectServer() ?: return
        val config = MmkvManager.decodeServerConfig(guid) ?: return
        val mode = settingsStorage.decodeString("pref_mode").orEmpty().ifEmpty { MODE_VPN }
        context.startService(Intent(context, V2RayVpnService::class.java)
            .putExtra(EXTRA_CONFIG, getV2rayConfig(config))
            .putExtra(EXTRA_MODE, mode))
    }

    /**
     * A CUSTOM server's own JSON; for the others a config with a local SOCKS inbound and the
     * server's outbound.
     */
    fun getV2rayConfig(config: ServerConfig): String {
        if (config.configType == EConfigType.CUSTOM) return config.fullConfig.orEmpty()
        val inbound = JSONObject().put("tag", "socks").put("port", 10808).put("listen", "127.0.0.1")
            .put("protocol", "socks").put("settings", JSONObject().put("auth", "noauth").put("udp", true))
        return JSONObject()
            .put("inbounds", JSONArray().put(inbound))
            .put("outbounds", JSONArray().put(JSONObject(Gson().toJson(config.outboundBean))))
            .toString()
    }

    fun sendMsg(context: Context, action: String, what: Int, content: String) {
        context.sendBroadcast(Intent(action).setPackage(context.packageName)
            .putExtra(EXTRA_KEY, what).putExtra(EXTRA_CONTENT, content))
    }

    fun registerReceiver(context: Context, receiver: BroadcastReceiver, action: String) {
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, IntentFilter(action), Context.RECEIVER_NOT_EXPORTED)
        } else {
            context.registerReceiver(receiver, IntentFilter(action))
        }
    }
}
