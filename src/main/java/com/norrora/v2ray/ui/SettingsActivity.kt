/*
 * Shows pref_settings in a PreferenceFragmentCompat and starts the view model listening for
 * preference changes before the fragment is added.
 */
package com.norrora.v2ray.ui

import android.os.Bundle
import androidx.activity.viewModels
import androidx.preference.PreferenceFragmentCompat
import com.norrora.v2ray.R
import com.norrora.v2ray.viewmodel.SettingsViewModel

/**
 * The preferences whose changes SettingsViewModel mirrors into the settings store.
 */
class SettingsActivity : BaseActivity() {
    private val settingsViewModel: SettingsViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.nav_settings)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        settingsViewModel.startListenPreferenceChange()
        // Adds the fragment only on first creation; after a recreate the fragment manager restores
        // it, and replacing it again would throw away the restored fragment.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(android.R.id.content, SettingsFragment()).commit()
        }
    }

    class SettingsFragment : PreferenceFragmentCompat() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.pref_settings, rootKey)
        }
    }
}
