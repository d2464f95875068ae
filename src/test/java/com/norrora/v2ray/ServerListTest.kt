/*
 * Robolectric tests of how servers get into MainActivity's list and how the list is edited.
 * Servers come from share links, Base64 link blocks or JSON fetched from a URL, all read from the
 * clipboard. Each test checks the rows through rowTexts and the stored order, selection and fields
 * through MmkvManager. The last two tests cover the built-in server from ParseJson.createServer
 * and the icons ServerAdapter picks by server name.
 */
package com.norrora.v2ray

import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norrora.v2ray.dto.EConfigType
import com.norrora.v2ray.helper.SimpleItemTouchHelperCallback
import com.norrora.v2ray.ui.MainRecyclerAdapter
import com.norrora.v2ray.ui.ServerAdapter
import com.norrora.v2ray.ui.ServerData
import com.norrora.v2ray.util.MmkvManager
import com.norrora.v2ray.util.ParseJson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ServerListTest {
    @Test
    fun shareLinksOnClipboardBecomeRows() {
        val activity = launchMain()
        // Two links, one per line, give two rows in clipboard order.
        putClipboard(vmessLink("vmess-one") + "\n" + VLESS_LINK)
        shadowOf(activity).clickMenuItem(R.id.import_clipboard)
        assertEquals(activity.getString(R.string.toast_success), ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("vmess-one", "vless-one"), rowTexts(activity))
        // Index 1 is the second link, VLESS_LINK.
        val vless = MmkvManager.decodeServerConfig(MmkvManager.decodeServerList()[1])!!
        assertEquals(EConfigType.VLESS, vless.configType)
        // The sni parameter of VLESS_LINK becomes the TLS server name.
        assertEquals("s.example", vless.outboundBean!!.streamSettings!!.tlsSettings!!.serverName)
    }

    @Test
    fun base64BlockOfLinksIsImportedAfterDecoding() {
        val activity = launchMain()
        // The whole block is encoded, trailing newline included, so the import has to decode it
        // before it finds any link.
        putClipboard(java.util.Base64.getEncoder().encodeToString((vmessLink("in-block") + "\n").toByteArray()))
        shadowOf(activity).clickMenuItem(R.id.import_clipboard)
        assertEquals(listOf("in-block"), rowTexts(activity))
    }

    @Test
    fun textWithoutLinksGivesFailureToast() {
        val activity = launchMain()
        // Text with no link gives a failure toast and stores nothing.
        putClipboard("no links here")
        shadowOf(activity).clickMenuItem(R.id.import_clipboard)
        assertEquals(activity.getString(R.string.toast_failure), ShadowToast.getTextOfLatestToast())
        assertEquals(emptyList<String>(), rowTexts(activity))
    }

    @Test
    fun jsonConfigFromUrlOnClipboardBecomesCustomRow() {
        val activity = launchMain()
        putClipboard(serve("""{"remarks":"served","outbounds":[{"protocol":"freedom"}]}"""))
        shadowOf(activity).clickMenuItem(R.id.import_config_custom_url_clipboard)
        // This import fetches off the main thread, so rows are polled; the JSON's remarks become
        // the row text.
        assertTrue(idleUntil { rowTexts(activity) == listOf("served") })
        val config = MmkvManager.decodeServerConfig(MmkvManager.decodeServerList()[0])!!
        assertEquals(EConfigType.CUSTOM, config.configType)
    }

    @Test
    fun badOrMissingUrlGivesItsToast() {
        val activity = launchMain()
        // An empty clipboard and text that is not a URL give two different toasts.
        putClipboard("")
        shadowOf(activity).clickMenuItem(R.id.import_config_custom_url_clipboard)
        assertEquals(activity.getString(R.string.toast_none_data_clipboard), ShadowToast.getTextOfLatestToast())
        putClipboard("not a url")
        shadowOf(activity).clickMenuItem(R.id.import_config_custom_url_clipboard)
        assertEquals(activity.getString(R.string.toast_invalid_url), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun tappingRowSelectsItAndDragReordersStoredList() {
        val activity = launchMain()
        putClipboard(vmessLink("first") + "\n" + vmessLink("second"))
        shadowOf(activity).clickMenuItem(R.id.import_clipboard)
        val guids = MmkvManager.decodeServerList()
        // After an import, the first imported server is the selected one.
        assertEquals(guids[0], MmkvManager.getSelectServer())
        // Called for its layout pass, so the rows exist as child views before getChildAt.
        rowTexts(activity)
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        list.getChildAt(1).performClick()
        assertEquals(guids[1], MmkvManager.getSelectServer())
        // Laid out again so the row is rebound with its new selected state.
        rowTexts(activity)
        assertTrue(list.getChildAt(1).isSelected)

        // Moving position 0 onto position 1 swaps them, and the stored guid order follows.
        SimpleItemTouchHelperCallback(list.adapter as MainRecyclerAdapter).onMove(list,
            list.findViewHolderForAdapterPosition(0)!!, list.findViewHolderForAdapterPosition(1)!!)
        assertEquals(listOf(guids[1], guids[0]), MmkvManager.decodeServerList())
    }

    @Test
    fun parseJsonStoresItsVmessServer() {
        launchMain()
        // createServer stores one built-in VMESS server; single fails if it stores none or more
        // than one.
        ParseJson.createServer()
        val config = MmkvManager.decodeServerConfig(MmkvManager.decodeServerList().single())!!
        assertEquals(EConfigType.VMESS, config.configType)
        assertEquals("US TRY", config.remarks)
        val stream = config.outboundBean!!.streamSettings!!
        assertEquals("ws", stream.network)
        assertEquals("/strong", stream.wsSettings!!.path)
    }

    @Test
    fun serverAdapterGivesRowsIconsByName() {
        val activity = launchMain()
        val adapter = ServerAdapter(activity, listOf(ServerData("Smart Data"), ServerData("Dubai Zain"), ServerData("Plain")))
        // A null convertView makes getView inflate a fresh row. createdFromResId gives the
        // resource the icon was loaded from.
        fun icon(position: Int) = shadowOf((adapter.getView(position, null, null)
            .findViewById<ImageView>(R.id.pImages)).drawable).createdFromResId
        assertEquals(R.drawable.ic_data, icon(0))
        assertEquals(R.drawable.ic_du, icon(1))
        // A name matching neither special case falls back to the launcher icon.
        assertEquals(R.mipmap.ic_launcher, icon(2))
        assertEquals("Plain", adapter.getView(2, null, null).findViewById<TextView>(R.id.tvServerName).text)
    }
}
