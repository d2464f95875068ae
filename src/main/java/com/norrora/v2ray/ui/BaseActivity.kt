/*
 * Base for screens where the toolbar's Up (home) button acts like Back; any other menu item goes
 * to the default handling.
 */
package com.norrora.v2ray.ui

import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity

 abstract class BaseActivity : AppCompatActivity() {


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
