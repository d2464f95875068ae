/*
 * Robolectric tests of MainActivity's drawer and about menu. Opening settings starts
 * SettingsActivity, and a mode chosen there is stored in MMKV's SETTING store, where the FAB's
 * start request picks it up. Adding a subscription and updating fetches its links over local HTTP
 * and shows them as rows. The about dialog swaps its icon for a number, and the back key closes an
 * open drawer.
 */
package com.norrora.v2ray

import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.preference.ListPreference
import androidx.preference.PreferenceFragmentCompat
import com.google.android.material.navigation.NavigationView
import com.norrora.v2ray.service.V2RayServiceManager
import com.norrora.v2ray.ui.MainActivity
import com.norrora.v2ray.ui.SettingsActivity
import com.norrora.v2ray.ui.SubSettingActivity
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class DrawerTest {
    /**
     * performIdentifierAction runs the item's handler as a tap would; flags are 0.
     */
    private fun chooseInDrawer(activity: MainActivity, id: Int) {
        val menu = activity.findViewById<NavigationView>(R.id.nav_view).menu
        menu.performIdentifierAction(id, 0)
    }

    @Test
    fun settingsOpenWithRunningFlagAndProxyModeStartsProxyOnly() {
        val main = launchMain()
        chooseInDrawer(main, R.id.settings)
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(SettingsActivity::class.java.name, intent.component!!.className)
        // The default of true makes a false result prove the extra is present and false.
        assertFalse(intent.getBooleanExtra("-218516804640488", true))

        val settings = Robolectric.buildActivity(SettingsActivity::class.java, intent).setup().get()
        idle()
        // single throws unless exactly one fragment is attached.
        val fragment = settings.supportFragmentManager.fragments.single() as PreferenceFragmentCompat
        fragment.findPreference<ListPreference>("pref_mode")!!.value = "Proxy"
        idle()
        // Read straight from MMKV to show the preference screen writes its value there.
        assertEquals("Proxy", MMKV.mmkvWithID("SETTING", MMKV.MULTI_PROCESS_MODE).decodeString("pref_mode"))

        putClipboard(vmessLink("server"))
        shadowOf(main).clickMenuItem(R.id.import_clipboard)
        main.findViewById<EditText>(R.id.etUsername).setText("user")
        main.findViewById<EditText>(R.id.etPassword).setText("secret")
        main.findViewById<Button>(R.id.fab).performClick()
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        // Only the recorded intent is checked; the service is never run in this test.
        assertEquals("Proxy", started.getStringExtra(V2RayServiceManager.EXTRA_MODE))
    }

    @Test
    fun addedSubscriptionIsFetchedAndItsServersBecomeRows() {
        val main = launchMain()
        chooseInDrawer(main, R.id.sub_setting)
        val sub = Robolectric.buildActivity(SubSettingActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        sub.findViewById<EditText>(R.id.et_sub_remarks).setText("mine")
        // The served body is two share links, one per line, so the update should yield two servers
        // in that order.
        sub.findViewById<EditText>(R.id.et_sub_url).setText(serve(vmessLink("from-sub") + "\n" + VLESS_LINK))
        sub.findViewById<Button>(R.id.btn_sub_add).performClick()
        // Pressing add puts one entry in the subscription list.
        assertEquals(1, sub.findViewById<ListView>(R.id.lv_subscriptions).adapter.count)

        shadowOf(main).clickMenuItem(R.id.sub_update)
        // The fetch ends off the main thread, so rows are polled until both servers show, in
        // served order.
        assertTrue(idleUntil { rowTexts(main) == listOf("from-sub", "vless-one") })
    }

    @Test
    fun aboutWhatsappIconShowsNumberAndBackClosesDrawer() {
        val main = launchMain()
        shadowOf(main).clickMenuItem(R.id.menuAbout)
        val dialog = ShadowDialog.getLatestDialog()
        // Tapping the icon hides it and shows the number view in its place.
        dialog.findViewById<ImageView>(R.id.iv_whatsapplink).performClick()
        assertEquals(View.GONE, dialog.findViewById<ImageView>(R.id.iv_whatsapplink).visibility)
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.whatsappnumber).visibility)

        val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
        // Opened without animation, so the drawer is open before the listener is added and the
        // listener sees only the closing.
        drawer.openDrawer(GravityCompat.START, false)
        var closing = false
        drawer.addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
            override fun onDrawerStateChanged(newState: Int) {
                // Latches: once STATE_SETTLING is seen, closing stays true even after the drawer
                // settles idle.
                closing = closing || newState == DrawerLayout.STATE_SETTLING
            }
        })
        main.onBackPressed()
        assertTrue(closing)
        // The activity reports the back key as handled.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
    }
}
