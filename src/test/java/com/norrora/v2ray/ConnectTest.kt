/*
 * Robolectric tests of connecting from MainActivity. A share link is imported from the clipboard,
 * the credentials are filled in and the FAB is pressed. Robolectric only records the service the
 * app starts, so each test then runs that recorded V2RayVpnService intent by hand.
 * ShadowVpnBuilder gives establish a temporary file as the tunnel. The tests check the state text,
 * the locked inputs, the core's running flag, the real-ping result and the core refusing an empty
 * outbound list.
 */
package com.norrora.v2ray

import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.norrora.v2ray.service.V2RayServiceManager
import com.norrora.v2ray.service.V2RayVpnService
import com.norrora.v2ray.ui.MainActivity
import java.net.ServerSocket
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowVpnBuilder::class])
class ConnectTest {
    /**
     * Both credential fields are filled because an empty username stops the FAB from starting
     * anything, as emptyUsernameGivesSnackbarAndStartsNothing shows.
     */
    private fun importAndFillIn(activity: MainActivity, link: String) {
        putClipboard(link)
        shadowOf(activity).clickMenuItem(R.id.import_clipboard)
        activity.findViewById<EditText>(R.id.etUsername).setText("user")
        activity.findViewById<EditText>(R.id.etPassword).setText("secret")
    }

    /** Starts the service the way the system does for the intent the app sent. */
    private fun runStartedService(): Intent {
        // nextStartedService takes the recorded start request. create and startCommand (flags 0,
        // start id 1) then play the system's part, and idle delivers the service's broadcasts to
        // the activity.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        Robolectric.buildService(V2RayVpnService::class.java, intent).create().startCommand(0, 1)
        idle()
        return intent
    }

    @Test
    fun fabConnectsLocksInputsAndDisconnects() {
        val activity = launchMain()
        importAndFillIn(activity, vmessLink("server"))
        activity.findViewById<Button>(R.id.fab).performClick()
        val intent = runStartedService()
        // These tests choose no mode, and the intent asks for VPN mode; DrawerTest shows a mode
        // picked in settings replacing it.
        assertEquals(V2RayServiceManager.MODE_VPN, intent.getStringExtra(V2RayServiceManager.EXTRA_MODE))
        assertEquals(activity.getString(R.string.connection_connected), activity.findViewById<TextView>(R.id.tv_test_state).text.toString())
        // Inputs stay locked while connected and are enabled again after disconnecting.
        assertFalse(activity.findViewById<EditText>(R.id.etUsername).isEnabled)
        assertTrue(V2RayServiceManager.core.isRunning)

        // A second FAB press stops the core; idle lets the stop broadcast update the screen.
        activity.findViewById<Button>(R.id.fab).performClick()
        idle()
        assertFalse(V2RayServiceManager.core.isRunning)
        assertEquals(activity.getString(R.string.connection_not_connected), activity.findViewById<TextView>(R.id.tv_test_state).text.toString())
        assertTrue(activity.findViewById<EditText>(R.id.etUsername).isEnabled)
    }

    @Test
    fun emptyUsernameGivesSnackbarAndStartsNothing() {
        val activity = launchMain()
        importAndFillIn(activity, vmessLink("server"))
        activity.findViewById<EditText>(R.id.etUsername).setText("")
        activity.findViewById<Button>(R.id.fab).performClick()
        idle()
        // Null means the activity recorded no service start at all.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedService)
        assertEquals("-217936984055528", activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text.toString())
    }

    @Test
    fun realPingWritesResultIntoTestState() {
        // Port 0 picks a free port on loopback with a backlog of 1, so the link points at a socket
        // that accepts the ping's connection.
        ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1")).use { peer ->
            val activity = launchMain()
            importAndFillIn(activity, vmessLink("server", peer.localPort))
            activity.findViewById<Button>(R.id.fab).performClick()
            runStartedService()
            val state = activity.findViewById<TextView>(R.id.tv_test_state)
            state.performClick()
            // The text switches to the testing message at once, before any result comes back.
            assertEquals(activity.getString(R.string.connection_test_testing), state.text.toString())
            // The result arrives off the main thread, so this polls for up to ten seconds for text
            // starting with "Success".
            assertTrue(idleUntil { state.text.startsWith("Success") })
            // Stopped inside use, before the peer socket closes; this test never presses the FAB a
            // second time.
            V2RayServiceManager.core.stopLoop()
        }
    }

    @Test
    fun coreRefusesConfigWithoutOutbounds() {
        val activity = launchMain()
        // Served over local HTTP because this menu item imports a config from a URL on the
        // clipboard.
        putClipboard(serve("""{"remarks":"empty","outbounds":[]}"""))
        shadowOf(activity).clickMenuItem(R.id.import_config_custom_url_clipboard)
        // The fetch finishes off the main thread, so rowTexts is polled until a row appears.
        assertTrue(idleUntil { rowTexts(activity).isNotEmpty() })
        activity.findViewById<EditText>(R.id.etUsername).setText("user")
        activity.findViewById<EditText>(R.id.etPassword).setText("secret")
        activity.findViewById<Button>(R.id.fab).performClick()
        runStartedService()
        // The service was run, yet the core did not start, and the screen still shows the
        // not-connected state.
        assertFalse(V2RayServiceManager.core.isRunning)
        assertEquals(activity.getString(R.string.connection_not_connected), activity.findViewById<TextView>(R.id.tv_test_state).text.toString())
    }
}
