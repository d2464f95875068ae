package com.norrora.v2ray

import android.widget.TextView
import com.norrora.v2ray.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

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
        assertEquals(0, activity.findViewById<android.widget.Spinner>(R.id.spServer).count)
    }
}
