/*
 * Robolectric tests of MainActivity's first launch and its save-config dialog. The first test
 * launches a fresh install and checks the screen's starting state. The second saves twice to the
 * same file name in Downloads, decrypts the file each time and checks that it carries that
 * dialog's lock choice.
 */
package com.norrora.v2ray

import android.os.Environment
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.norrora.v2ray.ui.MainActivity
import com.norrora.v2ray.util.ConfigCrypto
import com.norrora.v2ray.util.PrefsHelper
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun freshInstallLaunchesWithChecksAndShowsNotConnected() {
        val activity: MainActivity = launchMain()
        idle()
        // The root check (RootBeer sees su on this host) and the label check both finish it.
        assertTrue(activity.isFinishing)
        assertEquals(activity.getString(R.string.connection_not_connected),
            activity.findViewById<TextView>(R.id.tv_test_state).text.toString())
        // A fresh install has no servers, so the spinner is empty.
        assertEquals(0, activity.findViewById<android.widget.Spinner>(R.id.spServer).count)
    }

    @Test
    fun savedFileCarriesOnlyTheChecksOfItsOwnDialog() {
        val main = launchMain()
        PrefsHelper.write("-213581887217384", "stored")
        // Created so the dialog has a folder to write into.
        val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).apply { mkdirs() }
        fun save(lock: Boolean): String {
            shadowOf(main).clickMenuItem(R.id.save_config)
            val dialog = ShadowDialog.getLatestDialog()
            dialog.findViewById<EditText>(R.id.et_FileName).setText("mine")
            // performClick checks the box; skipping it leaves the new dialog's box unchecked.
            if (lock) dialog.findViewById<CheckBox>(R.id.cb_LockConfig).performClick()
            dialog.findViewById<Button>(R.id.btn_saveConfig).performClick()
            return ConfigCrypto.decrypt("-217318508764904", File(downloads, "mine-216927666740968").readText())
        }
        // The same file name is written twice, so the second read shows only the second dialog's
        // false.
        assertTrue(save(true).contains("-213319894212328true"))
        assertTrue(save(false).contains("-213319894212328false"))
    }
}
