/*
 * Adds a subscription only when the remarks are not blank and Utils.isValidUrl accepts the URL. It
 * stores the entry under a new key, then clears both fields and rebuilds the list from storage.
 */
package com.norrora.v2ray.ui

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import com.norrora.v2ray.R
import com.norrora.v2ray.dto.SubscriptionItem
import com.norrora.v2ray.extension.toast
import com.norrora.v2ray.util.MmkvManager
import com.norrora.v2ray.util.Utils

/**
 * Lists the stored subscriptions and adds one from its remarks and URL.
 */
class SubSettingActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sub_setting)
        title = getString(R.string.nav_sub_setting)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val remarks = findViewById<EditText>(R.id.et_sub_remarks)
        val url = findViewById<EditText>(R.id.et_sub_url)
        showSubscriptions()
        findViewById<Button>(R.id.btn_sub_add).setOnClickListener {
            // Blank remarks are rejected before the URL is checked, so only one toast shows.
            if (remarks.text.isBlank()) {
                toast(R.string.toast_remarks_missing)
                return@setOnClickListener
            }
            if (!Utils.isValidUrl(url.text.toString())) {
                toast(R.string.toast_invalid_url)
                return@setOnClickListener
            }
            // The empty guid makes MmkvManager create a new key, so adding the same URL twice
            // stores two entries.
            MmkvManager.encodeSubscription("", SubscriptionItem(remarks.text.toString(), url.text.toString()))
            remarks.text.clear()
            url.text.clear()
            showSubscriptions()
        }
    }

    /**
     * Entries arrive sorted by remarks; each is shown as remarks, then the URL on the next line,
     * all inside text1.
     */
    private fun showSubscriptions() {
        findViewById<ListView>(R.id.lv_subscriptions).adapter = ArrayAdapter(this, android.R.layout.simple_list_item_2,
            android.R.id.text1, MmkvManager.decodeSubscriptions().map { it.second.remarks + "\n" + it.second.url })
    }
}
