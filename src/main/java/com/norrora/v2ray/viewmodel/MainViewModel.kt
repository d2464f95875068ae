/*
 * Keeps the main screen's server list and connection state, and turns the service's broadcasts
 * into LiveData values. serverList is read from MmkvManager at construction and kept in step with
 * storage by removeServer and appendCustomConfigServer. reloadServerList replaces it wholesale.
 * startListenBroadcast seeds isRunning from the core and registers serviceReceiver, and onCleared
 * unregisters that receiver, so startListenBroadcast has to run first. Until it runs, no broadcast
 * reaches the LiveData.
 */
package com.norrora.v2ray.viewmodel

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonParser
import com.norrora.v2ray.R
import com.norrora.v2ray.dto.EConfigType
import com.norrora.v2ray.dto.ServerConfig
import com.norrora.v2ray.extension.toast
import com.norrora.v2ray.service.V2RayServiceManager
import com.norrora.v2ray.util.MmkvManager

class MainViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Server guids in list order. Because of private set, only reloadServerList swaps the list
     * object; every other change edits this same list in place.
     */
    var serverList = MmkvManager.decodeServerList()
        private set
    val updateListAction by lazy { MutableLiveData<Int>() }
    val updateTestResultAction by lazy { MutableLiveData<String>() }
    val isRunning by lazy { MutableLiveData<Boolean>() }

    private val serviceReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A missing content extra becomes an empty string, so this receiver never sets
            // updateTestResultAction to null.
            val content = intent.getStringExtra(V2RayServiceManager.EXTRA_CONTENT).orEmpty()
            // A missing key reads as 0 and, like any code not listed below, matches no branch and
            // leaves every value unchanged.
            when (intent.getIntExtra(V2RayServiceManager.EXTRA_KEY, 0)) {
                V2RayServiceManager.MSG_STATE_START_SUCCESS -> isRunning.value = true
                V2RayServiceManager.MSG_STATE_START_FAILURE -> {
                    getApplication<Application>().toast(R.string.toast_failure)
                    isRunning.value = false
                }
                V2RayServiceManager.MSG_STATE_STOP_SUCCESS -> isRunning.value = false
                V2RayServiceManager.MSG_MEASURE_DELAY_SUCCESS -> updateTestResultAction.value = content
            }
        }
    }

    fun reloadServerList() {
        // Builds a new list, so a reference taken from serverList earlier no longer follows later
        // edits. -1 is the only value this class posts to updateListAction.
        serverList = MmkvManager.decodeServerList()
        updateListAction.value = -1
    }

    fun removeServer(guid: String) {
        serverList.remove(guid)
        MmkvManager.removeServer(guid)
    }

    /**
     * Stores server, a full JSON config, as a CUSTOM server at the end of the list; throws when it
     * is not JSON.
     */
    fun appendCustomConfigServer(server: String) {
        // JSON whose top level is not an object, such as an array, also throws here, from
        // asJsonObject.
        val json = JsonParser.parseString(server).asJsonObject
        val config = ServerConfig.create(EConfigType.CUSTOM)
        // get gives null for an absent key, so remarks fall back to the current time in
        // milliseconds as text. A JSON null, object or array value makes asString throw instead.
        config.remarks = json.get("remarks")?.asString ?: System.currentTimeMillis().toString()
        config.fullConfig = server
        serverList.add(MmkvManager.encodeServerConfig("", config))
    }

    /**
     * Listens to the service's messages and takes the core's present state.
     */
    fun startListenBroadcast() {
        // Read before registering, so observers get the current state without waiting for the next
        // broadcast.
        isRunning.value = V2RayServiceManager.core.isRunning
        V2RayServiceManager.registerReceiver(getApplication(), serviceReceiver, V2RayServiceManager.ACTION_ACTIVITY)
    }

    fun testCurrentServerRealPing() {
        // The delay result comes back as MSG_MEASURE_DELAY_SUCCESS through serviceReceiver, so it
        // is seen only once startListenBroadcast has run.
        V2RayServiceManager.sendMsg(getApplication(), V2RayServiceManager.ACTION_SERVICE, V2RayServiceManager.MSG_MEASURE_DELAY, "")
    }

    override fun onCleared() {
        getApplication<Application>().unregisterReceiver(serviceReceiver)
        super.onCleared()
    }
}
