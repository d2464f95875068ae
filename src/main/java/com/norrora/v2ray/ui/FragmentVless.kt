/*
 * Builds a VLESS config from six text fields, stores it encrypted in preferences and closes the
 * host activity. onCreateView binds the fields and buttons, then refills the fields with the
 * values saved last time. When every field has text, OK saves the raw field values, stores the
 * encrypted config and the generated flag, and finishes. The lateinit views are only valid after
 * onCreateView has run.
 */
package com.norrora.v2ray.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.norrora.v2ray.R
import com.norrora.v2ray.util.ConfigCrypto
import com.norrora.v2ray.util.ParseJson
import com.norrora.v2ray.util.PrefsHelper

class FragmentVless : Fragment()  {

    /**
     * Bound in onCreateView, so reading any of these before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var _serverAddress: EditText
    lateinit var _serverPort: EditText
    lateinit var _userID: EditText
    lateinit var _host: EditText
    lateinit var _path: EditText
    lateinit var _sni: EditText
    lateinit var _btnOK: Button
    lateinit var _btnCancel: Button



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    /**
     * Checks the fields from top to bottom and toasts only the first empty one. For example, a
     * blank port and a blank SNI show just the port message, and nothing is saved until all six
     * fields are filled.
     */
    private fun generateConfig(){
        if(_serverAddress.text.isEmpty()){
            Toast.makeText(activity,"Fillup Server Address",Toast.LENGTH_LONG).show()
        }else if(_serverPort.text.isEmpty()){
            Toast.makeText(activity,"Fillup Server Port",Toast.LENGTH_LONG).show()
        } else if(_userID.text.isEmpty()){
            Toast.makeText(activity,"Fillup UserID",Toast.LENGTH_LONG).show()
        }else if(_host.text.isEmpty()){
            Toast.makeText(activity,"Fillup Host",Toast.LENGTH_LONG).show()
        }else if(_path.text.isEmpty()){
            Toast.makeText(activity,"Fillup Path",Toast.LENGTH_LONG).show()
        }else if(_sni.text.isEmpty()){
            Toast.makeText(activity,"Fillup SNI",Toast.LENGTH_LONG).show()
        }else{
            // The port stays a string here. Text is not trimmed, so a field holding only spaces
            // passes the emptiness checks above.
            val vlessConfig = ParseJson.VlessConfig("vless",_serverAddress.text.toString(),_serverPort.text.toString(),_userID.text.toString(),_host.text.toString(),_path.text.toString(),_sni.text.toString())
            saveData()
            // Uses the same key and the same fixed key/IV as the custom form, so the stored config
            // is whichever form saved last.
            PrefsHelper.write("vlessCustom", ConfigCrypto.encrypt("CHANGE_ME_KEY_16", "CHANGE_ME_IV__16", vlessConfig))
            PrefsHelper.write("ConfigGenerated", "true")
            activity?.finish()
        }
    }
    /**
     * Keeps plain-text copies under the field names, which setUpData reads back to prefill the
     * form.
     */
    private fun saveData(){
        PrefsHelper.write("_serverAddress",_serverAddress.text.toString())
        PrefsHelper.write("_serverPort",_serverPort.text.toString())
        PrefsHelper.write("_userID",_userID.text.toString())
        PrefsHelper.write("_host",_host.text.toString())
        PrefsHelper.write("_path",_path.text.toString())
        PrefsHelper.write("_sni",_sni.text.toString())
    }

    private fun setUpData(){
        _serverAddress.setText(PrefsHelper.read("_serverAddress", ""))
        _serverPort.setText(PrefsHelper.read("_serverPort", ""))
        _userID.setText(PrefsHelper.read("_userID", ""))
        _host.setText(PrefsHelper.read("_host", ""))
        _path.setText(PrefsHelper.read("_path", ""))
        _sni.setText(PrefsHelper.read("_sni", ""))
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.fragment_vless, container, false)
        _serverAddress = view.findViewById(R.id.et_ServerAdress)
        _serverPort = view.findViewById(R.id.et_ServerPort)
        _userID = view.findViewById(R.id.et_UserID)
        _host = view.findViewById(R.id.et_Host)
        _path = view.findViewById(R.id.et_Path)
        _sni = view.findViewById(R.id.et_SNI)
        _btnOK = view.findViewById(R.id.btn_OK)
        _btnCancel = view.findViewById(R.id.btn_cancel)

        _btnOK.setOnClickListener {
            generateConfig()
        }

        _btnCancel.setOnClickListener {
            activity?.finish()
        }

        // Runs after every field is bound so the saved values land in them. On first use the empty
        // default leaves the fields blank.
        setUpData()

        return view
    }

}
