/*
 * Copies selected user preference changes from the default SharedPreferences into the
 * multi-process MMKV settings store so other processes can read them. startListenPreferenceChange
 * subscribes this view model, onSharedPreferenceChanged copies each known key using the getter for
 * its type, and onCleared unsubscribes when the view model is destroyed. Only changes made after
 * registration are copied; values already stored are not copied at start.
 */
package com.norrora.v2ray.viewmodel

import android.app.Application
import android.content.SharedPreferences

import com.norrora.v2ray.util.MmkvManager
import com.tencent.mmkv.MMKV

import androidx.lifecycle.AndroidViewModel
import androidx.preference.PreferenceManager

class SettingsViewModel(application: Application) : AndroidViewModel(application),
    SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Created on first use, in multi-process mode so that other processes opening the same ID see
     * these writes.
     */
    private val settingsStorage by lazy {  MMKV.mmkvWithID(
        MmkvManager.ID_SETTING,
        MMKV.MULTI_PROCESS_MODE
    )}

    /**
     * Mirrors changed preferences into the settings storage
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        // Android passes a null key when all preferences are cleared; in that case nothing is
        // copied.
        if (key == null) return
        // Each branch reads the value with the getter that matches the key's stored type, since a
        // mismatch throws ClassCastException. Defaults apply only when the key has been removed:
        // false for switches, empty text for strings, an empty set for the app list, and true for
        // sniffing. Keys not listed here are ignored.
        when (key) {
            "pref_local_dns_enabled",
            "pref_fake_dns_enabled" -> settingsStorage?.encode(
                key, sharedPreferences.getBoolean(
                    key, false
                )
            )

            "pref_vpn_dns",
            "pref_routing_domain_strategy",
            "pref_routing_mode" -> settingsStorage?.encode(
                key, sharedPreferences.getString(
                    key, ""
                )
            )

            "pref_proxy_sharing_enabled",
            "pref_per_app_proxy" -> settingsStorage?.encode(
                key, sharedPreferences.getBoolean(
                    key, false
                )
            )

            "pref_mode" -> settingsStorage?.encode(
                key, sharedPreferences.getString(
                    key, ""
                )
            )

            "pref_remote_dns" -> settingsStorage?.encode(
                key, sharedPreferences.getString(
                    key, ""
                )
            )

            "pref_domestic_dns" -> settingsStorage?.encode(
                key, sharedPreferences.getString(
                    key, ""
                )
            )


            "pref_per_app_proxy_set" -> settingsStorage?.encode(
                key, sharedPreferences.getStringSet(
                    key, emptySet()
                )
            )

            "pref_bypass_apps" -> settingsStorage?.encode(
                key, sharedPreferences.getBoolean(
                    key, false
                )
            )

            "pref_sniffing_enabled" -> settingsStorage?.encode(
                key, sharedPreferences.getBoolean(
                    key, true
                )
            )



            "pref_speed_enabled" -> settingsStorage?.encode(
                key, sharedPreferences.getBoolean(
                    key, false
                )
            )

            "pref_forward_ipv6" -> settingsStorage?.encode(
                key, sharedPreferences.getBoolean(
                    key, false
                )
            )

            "pref_v2ray_routing_agent" -> settingsStorage?.encode(
                key, sharedPreferences.getString(
                    key, ""
                )
            )

            "pref_v2ray_routing_direct" -> settingsStorage?.encode(
                key, sharedPreferences.getString(
                    key, ""
                )
            )

            "pref_v2ray_routing_blocked" -> settingsStorage?.encode(
                key, sharedPreferences.getString(
                    key, ""
                )
            )

        }
    }

    /**
     * Registers the preference change listener
     *
     */
    fun startListenPreferenceChange() {
        // Must be called once for copying to start, because nothing in this class calls it.
        PreferenceManager.getDefaultSharedPreferences(getApplication()).registerOnSharedPreferenceChangeListener(this)
    }

    override fun onCleared() {
        // Unregisters before super.onCleared so no change reaches a view model that is being torn
        // down.
        PreferenceManager.getDefaultSharedPreferences(getApplication()).unregisterOnSharedPreferenceChangeListener(this)
        super.onCleared()
    }

}
