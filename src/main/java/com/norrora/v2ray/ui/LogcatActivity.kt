/*
 * Runs logcat once, filtered to this process id, on the IO dispatcher and shows the result in a
 * scrolling TextView; if the command fails, the exception text is shown instead.
 */
package com.norrora.v2ray.ui

import android.os.Bundle
import android.os.Process
import android.widget.ScrollView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.norrora.v2ray.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Shows the app's own log, read from logcat.
 */
class LogcatActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.nav_logcat)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val logView = TextView(this)
        setContentView(ScrollView(this).apply { addView(logView) })
        lifecycleScope.launch {
            logView.text = withContext(Dispatchers.IO) {
                try {
                    // -d dumps the buffer and exits, so readText can return; -v time adds
                    // timestamps to each line.
                    val process = Runtime.getRuntime().exec(arrayOf("logcat", "-d", "-v", "time", "--pid", Process.myPid().toString()))
                    process.inputStream.bufferedReader().use { it.readText() }
                } catch (e: Exception) {
                    e.toString()
                }
            }
        }
    }
}
