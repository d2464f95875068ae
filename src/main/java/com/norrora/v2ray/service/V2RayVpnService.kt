/*
 * Receives start intents from V2RayServiceManager.startV2Ray and replies on ACTION_ACTIVITY with
 * start, stop and delay results. Each start first stops any running core and closes the old
 * interface, so selecting another server restarts cleanly. Its state is the core shared through
 * V2RayServiceManager plus the tun descriptor. stopCore resets both and runs on every start,
 * failure, stop, revoke and destroy.
 */
package com.norrora.v2ray.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.VpnService
import android.os.ParcelFileDescriptor
import com.norrora.v2ray.R
import com.norrora.v2ray.service.V2RayServiceManager.core
import java.net.InetAddress

/**
 * Runs the core with the config it is started with. In VPN mode it first builds the VPN interface;
 * in proxy-only mode the core's local inbound is all there is.
 */
class V2RayVpnService : VpnService() {
    /**
     * VPN interface descriptor; null in proxy-only mode or when stopped.
     */
    private var tun: ParcelFileDescriptor? = null

    /**
     * Handles stop and delay requests on ACTION_SERVICE; it is registered in onCreate and
     * unregistered in onDestroy.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.getIntExtra(V2RayServiceManager.EXTRA_KEY, 0)) {
                V2RayServiceManager.MSG_STATE_STOP -> stopV2Ray()
                // Measured on a new thread, off the main thread where onReceive runs; a negative
                // delay is reported as a timeout.
                V2RayServiceManager.MSG_MEASURE_DELAY -> Thread {
                    val delay = core.measureDelay()
                    val text = if (delay >= 0) getString(R.string.connection_test_available, delay)
                    else getString(R.string.connection_test_error, "timeout")
                    send(V2RayServiceManager.MSG_MEASURE_DELAY_SUCCESS, text)
                }.start()
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        V2RayServiceManager.registerReceiver(this, receiver, V2RayServiceManager.ACTION_SERVICE)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Stops any earlier run first, since the service can be started again while it is running.
        stopCore()
        try {
            if (intent?.getStringExtra(V2RayServiceManager.EXTRA_MODE) == V2RayServiceManager.MODE_VPN) {
                tun = Builder().setSession(getString(R.string.app_name)).setMtu(1500)
                    .addAddress(InetAddress.getByName("10.10.14.1"), 30).addRoute(InetAddress.getByName("0.0.0.0"), 0).establish()
                    ?: throw IllegalStateException("VPN interface not established")
            }
            // A missing config extra becomes an empty string for the core.
            core.startLoop(intent?.getStringExtra(V2RayServiceManager.EXTRA_CONFIG).orEmpty())
            send(V2RayServiceManager.MSG_STATE_START_SUCCESS, "")
        } catch (e: Exception) {
            e.printStackTrace()
            // Undoes a partly built start, reports the exception message to the app and stops the
            // service.
            stopCore()
            send(V2RayServiceManager.MSG_STATE_START_FAILURE, e.message.orEmpty())
            stopSelf()
        }
        // The system does not restart the service after killing it.
        return START_NOT_STICKY
    }

    private fun stopCore() {
        core.stopLoop()
        tun?.close()
        tun = null
    }

    private fun stopV2Ray() {
        stopCore()
        send(V2RayServiceManager.MSG_STATE_STOP_SUCCESS, "")
        stopSelf()
    }

    /**
     * Called when the system or user revokes the VPN; it reports the stop like a requested one.
     */
    override fun onRevoke() {
        stopV2Ray()
    }

    override fun onDestroy() {
        // Unregisters the receiver first, so no stop or delay request arrives during teardown.
        unregisterReceiver(receiver)
        stopCore()
        super.onDestroy()
    }

    private fun send(what: Int, content: String) =
        V2RayServiceManager.sendMsg(this, V2RayServiceManager.ACTION_ACTIVITY, what, content)
}
