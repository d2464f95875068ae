/*
 * Collects a raw config as free text. It stores the text encrypted under the same preference key
 * the Vless form writes, then closes the host activity.
 */
package com.norrora.v2ray.ui

import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.norrora.v2ray.R
import com.norrora.v2ray.util.ConfigCrypto
import com.norrora.v2ray.util.PrefsHelper

class CustomFragment : Fragment()  {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view: View = inflater.inflate(R.layout.fragment_custom, container, false)
        view.findViewById<Button>(R.id.btn_OKCustom).setOnClickListener {
            val configCustom: Editable = view.findViewById<EditText>(R.id.et_CustomConfig).text
            // The text is encrypted with a fixed key and IV before it is stored, and the
            // "ConfigGenerated" flag written next marks that a config is now available.
            PrefsHelper.write("vlessCustom", ConfigCrypto.encrypt("CHANGE_ME_KEY_16", "CHANGE_ME_IV__16", configCustom.toString()))
            PrefsHelper.write("ConfigGenerated", "true")
            activity?.finish()
        }

        view.findViewById<Button>(R.id.btn_CancelCustom).setOnClickListener {
            // Cancel closes the activity and leaves stored preferences untouched.
            activity?.finish()
        }


        return view
    }

}
