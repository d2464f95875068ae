package com.norrora.v2ray

import android.content.ClipData
import android.content.ClipboardManager
import android.net.VpnService
import android.os.Looper
import android.os.ParcelFileDescriptor
import java.io.File
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.Base64
import org.robolectric.RuntimeEnvironment
import com.norrora.v2ray.ui.MainActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Starts MainActivity as the launcher does, and lays it out as a screen would: first right after
 * create, as the host's first frame, then once visible. The view model
 * factory's static instance keeps the previous test's Application; it is dropped first.
 */
fun launchMain(): MainActivity {
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance")
        .apply { isAccessible = true }.set(null, null)
    val controller = Robolectric.buildActivity(MainActivity::class.java).create()
    layOut(controller.get().window.decorView)
    return controller.start().postCreate(null).resume().visible().get().also { layOut(it.window.decorView) }
}

fun layOut(view: View) {
    view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    view.layout(0, 0, 1080, 1920)
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Idles the main looper until check holds or ten seconds pass. */
fun idleUntil(check: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + 10000
    while (System.currentTimeMillis() < end) {
        idle()
        if (check()) return true
        Thread.sleep(20)
    }
    return false
}

fun putClipboard(text: String) {
    val clipboard = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager::class.java)
    clipboard.setPrimaryClip(ClipData.newPlainText("test", text))
}

/** Lays the server list out and gives the remarks of its rows. */
fun rowTexts(activity: MainActivity): List<String> {
    val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
    layOut(list)
    return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tvServerName).text.toString() }
}

/** Serves body once per request on 127.0.0.1 and gives its URL. */
fun serve(body: String): String {
    val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    server.createContext("/") { exchange ->
        val bytes = body.toByteArray()
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
    server.start()
    return "http://127.0.0.1:${server.address.port}/config"
}

fun vmessLink(remarks: String, port: Int = 443): String = "vmess://" + Base64.getEncoder().encodeToString(
    """{"v":"2","ps":"$remarks","add":"127.0.0.1","port":"$port","id":"a3482e88-686a-4a58-8126-99c9df64b7bf","aid":"0","net":"ws","type":"none","host":"h.example","path":"/p","tls":"tls"}""".toByteArray())

const val VLESS_LINK = "vless://b831381d-6324-4d53-ad4f-8cda48b30811@127.0.0.1:8443?type=ws&security=tls&sni=s.example&path=%2Fws#vless-one"

/** The device's VPN interface, which this host lacks: establish hands out a file instead. */
@Implements(VpnService.Builder::class)
class ShadowVpnBuilder {
    @Implementation
    fun establish(): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File.createTempFile("tun", null), ParcelFileDescriptor.MODE_READ_WRITE)
}
