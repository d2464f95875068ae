/*
 * Launches MainActivity once, prints its title, FAB text, test state and server rows, then draws
 * the whole window into a PNG at target/main-screen.png. The relative path resolves against the
 * working directory.
 */
package com.norrora.v2ray

import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.Button
import android.widget.TextView
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The README's start command: launches MainActivity, prints its screen and saves a screenshot. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val activity = launchMain()
        idle()
        println("Title: " + activity.title)
        println("FAB: " + activity.findViewById<Button>(R.id.fab).text)
        println("Test state: " + activity.findViewById<TextView>(R.id.tv_test_state).text)
        println("Server rows: " + rowTexts(activity))
        val view = activity.window.decorView
        // The decor view was laid out at 1080 by 1920 by launchMain, so the bitmap has that size.
        // Native graphics mode makes draw fill in real pixels.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/main-screen.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: " + file.absolutePath)
    }
}
