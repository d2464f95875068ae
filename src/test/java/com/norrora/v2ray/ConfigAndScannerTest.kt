/*
 * Robolectric tests for the config generator opened from MainActivity's menu and for the scanner's
 * picture import. Generator tests fill a protocol form and press OK. They then check that
 * ConfigActivity finishes and that PrefsHelper holds the config encrypted under "vlessCustom",
 * which they read back through ConfigCrypto.decrypt. Scanner tests hand a PNG file back as the
 * photo chooser's result. They check that a readable QR code returns its text in SCAN_RESULT and
 * that a blank picture leaves the scanner open with a toast.
 */
package com.norrora.v2ray

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.norrora.v2ray.ui.ConfigActivity
import com.norrora.v2ray.ui.ScannerActivity
import com.norrora.v2ray.util.ConfigCrypto
import com.norrora.v2ray.util.ParseJson
import com.norrora.v2ray.util.PrefsHelper
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ConfigAndScannerTest {
    /**
     * Listed in form order. The VLESS test zips these with its values, so reordering either list
     * pairs values with the wrong fields.
     */
    private val vlessIds = listOf(R.id.et_ServerAdress, R.id.et_ServerPort, R.id.et_UserID, R.id.et_Host, R.id.et_Path, R.id.et_SNI)

    /** Opens the generator from MainActivity's menu and picks a protocol. */
    private fun openGenerator(protocol: Int): ConfigActivity {
        val main = launchMain()
        shadowOf(main).clickMenuItem(R.id.generate_config)
        // Builds ConfigActivity from the exact intent MainActivity started, so any extras that
        // intent carries reach the generator.
        val config = Robolectric.buildActivity(ConfigActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        config.findViewById<Spinner>(R.id.spProtocol).setSelection(protocol)
        // AdapterView reports a new selection from its layout pass, so the window is laid out and
        // the looper idled before the chosen protocol's form is used.
        layOut(config.window.decorView)
        idle()
        return config
    }

    @Test
    fun vlessFormChecksFieldsStoresConfigAndRestoresFields() {
        // Position 1 gives the VLESS form; position 0, used by customFormStoresItsTextEncrypted,
        // gives the custom JSON form.
        var config = openGenerator(1)
        // With every field empty, the server address is checked first, so its toast appears and
        // nothing is stored.
        config.findViewById<Button>(R.id.btn_OK).performClick()
        assertEquals("Fillup Server Address", ShadowToast.getTextOfLatestToast())
        assertFalse(PrefsHelper.contains("vlessCustom"))

        val values = listOf("127.0.0.1", "443", "a3482e88-686a-4a58-8126-99c9df64b7bf", "h.example", "/ws", "s.example")
        vlessIds.zip(values).forEach { (id, value) -> config.findViewById<EditText>(id).setText(value) }
        config.findViewById<Button>(R.id.btn_OK).performClick()
        assertTrue(config.isFinishing)
        assertEquals("true", PrefsHelper.read("ConfigGenerated", ""))
        val stored = ConfigCrypto.decrypt("CHANGE_ME_KEY_16", PrefsHelper.read("vlessCustom", ""))
        // The expected text is built by ParseJson.VlessConfig from the same six values, after the
        // protocol name, so the stored config must match it exactly.
        assertEquals(ParseJson.VlessConfig("vless", "127.0.0.1", "443", "a3482e88-686a-4a58-8126-99c9df64b7bf", "h.example", "/ws", "s.example"), stored)
        // The generated JSON keeps certificate checking on.
        assertTrue(stored.contains("\"allowInsecure\": false"))

        config = openGenerator(1)
        // Reopening restores every field from the stored config, in vlessIds order.
        assertEquals(values, vlessIds.map { config.findViewById<EditText>(it).text.toString() })
    }

    @Test
    fun customFormStoresItsTextEncrypted() {
        val config = openGenerator(0)
        config.findViewById<EditText>(R.id.et_CustomConfig).setText("{\"outbounds\":[]}")
        config.findViewById<Button>(R.id.btn_OKCustom).performClick()
        assertTrue(config.isFinishing)
        assertEquals("{\"outbounds\":[]}", ConfigCrypto.decrypt("CHANGE_ME_KEY_16", PrefsHelper.read("vlessCustom", "")))
        // Decrypting with a different key gives null rather than throwing.
        assertEquals(null, ConfigCrypto.decrypt("WRONG_KEY_16_BYT", PrefsHelper.read("vlessCustom", "")))
    }

    private fun choosePicture(bitmap: Bitmap): ScannerActivity {
        // Granted first, so choosing a photo goes straight to the chooser that the next line
        // expects, instead of a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val scanner = Robolectric.buildActivity(ScannerActivity::class.java).setup().get()
        shadowOf(scanner).clickMenuItem(R.id.select_photo)
        val chooser = shadowOf(scanner).nextStartedActivityForResult
        val file = File.createTempFile("picture", ".png")
        // PNG is lossless, so Bitmap.compress ignores the quality of 100.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The file Uri is delivered as the chooser's result for the same intent, as the system
        // would do after a pick.
        shadowOf(scanner).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        return scanner
    }

    @Test
    fun pictureWithQrCodeComesBackAsScanResult() {
        val matrix = QRCodeWriter().encode(VLESS_LINK, BarcodeFormat.QR_CODE, 300, 300)
        val bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)
        // BitMatrix is true for dark modules; the 300 by 300 matrix is copied into the bitmap
        // pixel by pixel as black or white.
        for (x in 0 until 300) for (y in 0 until 300) bitmap.setPixel(x, y, if (matrix[x, y]) Color.BLACK else Color.WHITE)
        val scanner = choosePicture(bitmap)
        assertTrue(scanner.isFinishing)
        assertEquals(VLESS_LINK, shadowOf(scanner).resultIntent.getStringExtra("SCAN_RESULT"))
    }

    @Test
    fun pictureWithoutCodeKeepsScannerOpenWithToast() {
        // A 50 by 50 all-white picture, which holds no code to decode.
        val bitmap = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        val scanner = choosePicture(bitmap)
        assertFalse(scanner.isFinishing)
        assertTrue(ShadowToast.shownToastCount() > 0)
    }
}
