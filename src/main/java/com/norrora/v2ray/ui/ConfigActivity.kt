/*
 * Shows a protocol spinner and swaps the matching config form into the frame layout: "Custom"
 * loads the free-text form, "Vless" loads the field form.
 */
package com.norrora.v2ray.ui

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.Spinner
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.norrora.v2ray.R

class ConfigActivity : BaseActivity() {

    /**
     * Nullable lazy lookup, so if the layout lacks the spinner no listener is attached.
     */
    private val spProtocols: Spinner? by lazy { findViewById(R.id.spProtocol) }
    private val protocols: Array<String> by lazy { resources.getStringArray(R.array.protocols) }



    /**
     * Replaces the frame's current fragment without adding a back-stack entry, so Back leaves the
     * activity instead of restoring an earlier form.
     */
    fun replaceFragment(fragment: Fragment) {
        val fragmentTransaction: FragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.frameLayout, fragment, null)
        fragmentTransaction.commit()
        setTitle("DarkSideV2ray")
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_config)
        setTitle("Generate Config")


        spProtocols?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Matches on the item's text, so any other entry leaves the form already shown in
                // place.
                when(parent?.getItemAtPosition(position).toString()){
                    "Custom" -> replaceFragment(CustomFragment())
                    "Vless" -> replaceFragment(FragmentVless())
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                TODO("Not yet implemented")
            }

        }
    }

}
