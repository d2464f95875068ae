/*
 * The activity is the main screen of a V2Ray client. It shows a server spinner and account fields,
 * imports configurations from the clipboard, QR scans, local files, URLs and subscriptions, and
 * starts or stops the proxy through V2RayServiceManager and Utils.stopVService. Much of its state
 * lives under PrefsHelper keys: configchecker stores an encrypted config file, and makeconfig
 * later decrypts it, clears the server list held through MmkvManager and re-imports the decrypted
 * text through importConfigCustomClipboard. makeconfig runs on every resume and every spinner
 * pick, and only while the service is known to be stopped. MainViewModel's LiveData drives the
 * list adapter and the connect button, and a running state schedules accountcheck, which asks a
 * remote endpoint about the account and may stop the service. Ads are requested in onCreate and
 * onResume, throttled to one load per 300000 ms by a timestamp kept in PrefsHelper.
 */
package com.norrora.v2ray.ui

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.content.Intent
import android.net.Uri
import android.net.VpnService
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.Settings
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.core.view.GravityCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.scottyab.rootbeer.RootBeer
import com.norrora.v2ray.R
import com.norrora.v2ray.databinding.ActivityMainBinding
import com.norrora.v2ray.extension.toast
import com.norrora.v2ray.helper.SimpleItemTouchHelperCallback
import com.norrora.v2ray.service.V2RayServiceManager
import com.norrora.v2ray.util.AngConfigManager
import com.norrora.v2ray.util.ConfigCrypto
import com.norrora.v2ray.util.ConfigUtil
import com.norrora.v2ray.util.MmkvManager
import com.norrora.v2ray.util.PrefsHelper
import com.norrora.v2ray.util.Utils
import com.norrora.v2ray.viewmodel.MainViewModel
import com.tbruyelle.rxpermissions.RxPermissions
import com.tencent.mmkv.MMKV
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import me.drakeet.support.toast.ToastCompat
import org.json.JSONException
import org.json.JSONObject
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import unnamed.StringDecoder

/**
 * Registers itself as the drawer's item listener in onCreate, so drawer picks arrive in
 * onNavigationItemSelected below.
 */
class MainActivity : BaseActivity(), NavigationView.OnNavigationItemSelectedListener {
    /**
     * Built on first use. The recycler view, the view-model observers, importCustomizeConfig and
     * the swipe helper all share this one instance.
     */
    private val adapter by lazy { MainRecyclerAdapter(this) }
    /**
     * The default MMKV store; startV2Ray reads the selected-server key from it.
     */
    private val mainStorage by lazy { MMKV.defaultMMKV() }
    /**
     * Opened in MMKV multi-process mode, so values written by another process of the app are
     * visible here; the fab handler reads the VPN mode from it.
     */
    private val settingsStorage by lazy { MMKV.mmkvWithID(MmkvManager.ID_SETTING, MMKV.MULTI_PROCESS_MODE) }
    /**
     * Registered while the activity is constructed, because result launchers must exist before the
     * activity starts. Only RESULT_OK goes on to startV2Ray; if the user refuses, nothing happens.
     */
    private val requestVpnPermission = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == RESULT_OK) {
            startV2Ray()
        }
    }
    /**
     * Scoped to this activity, so the view model and its LiveData survive configuration changes.
     */
    val mainViewModel: MainViewModel by viewModels()
    private lateinit var binding: ActivityMainBinding
    /**
     * The save dialog sets these three flags from its checkboxes, and saveConfig writes them into
     * the exported text.
     */
    var notesIsCheck: Boolean = false
    var expiryconfig: Boolean = false
    var lockConfig: Boolean = false
    private var TAG: String = StringDecoder.decode(-224688672644840L)
    /**
     * Assigned only in setSpinner. When onCreate skips setSpinner, the field stays uninitialized,
     * and reading it would throw UninitializedPropertyAccessException.
     */
    lateinit var spServer: Spinner
    /**
     * Assigned inside loadbannerAds, and only when that method actually starts a banner load.
     */
    lateinit var mAdView: AdView

    /**
     * Holds the last interstitial that loaded. A failed load sets it back to null.
     */
    var mInterstitialAd: InterstitialAd? = null
    private var mItemTouchHelper: ItemTouchHelper? = null

    /**
     * The migration runs on an IO thread. A null result means there is nothing to act on, and only
     * true reloads the list. The reload hops back to Main because it updates LiveData and the
     * adapter.
     */
    private fun migrateLegacy() {

        GlobalScope.launch(Dispatchers.IO) {
            val result = AngConfigManager.migrateLegacyConfig(this@MainActivity)
            if (result != null) {
                launch(Dispatchers.Main) {
                    if (result) {
                        mainViewModel.reloadServerList()
                    }
                }
            }
        }

    }

    /**
     * Wipes every PrefsHelper value, then relaunches this activity with its own intent. The new
     * instance starts with no stored config keys, so onCreate and makeconfig take their
     * empty-state branches.
     */
    private fun configReset() {

        PrefsHelper.clearPrefs()
        finish()
        startActivity(intent)
    }

    /**
     * The scanner returns the decoded text in an extra. That text goes through importBatchConfig
     * under the same default subscription id that the clipboard import uses.
     */
    private val scanQRCodeForConfig = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == RESULT_OK) {
            importBatchConfig(it.data?.getStringExtra(StringDecoder.decode(-238256474332904L)), StringDecoder.decode(-216399385763560L))
        }
    }

    /**
     * The scanned text is treated as a URL. importConfigCustomUrl validates it and downloads it in
     * the background.
     */
    private val scanQRCodeForUrlToCustomConfig = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == RESULT_OK) {
            importConfigCustomUrl(it.data?.getStringExtra(StringDecoder.decode(-238209229692648L)))
        }
    }

    /**
     * A cancelled chooser gives no data, so both the result code and a non-null URI are required
     * before anything is read.
     */
    private val chooseFileForCustomConfig = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        val uri = it.data?.data
        if (it.resultCode == RESULT_OK && uri != null) {
            readContentFromUri(uri)
        }
    }

    /**
     * Wraps the content intent in a system chooser. If no installed app can handle it, the
     * ActivityNotFoundException becomes a toast instead of a crash.
     */
    private fun showFileChooser() {
        val intent = Intent(StringDecoder.decode(-219392977968872L))
        intent.type = StringDecoder.decode(-219281308819176L)
        intent.addCategory(StringDecoder.decode(-219229769211624L))

        try {
            chooseFileForCustomConfig.launch(
                Intent.createChooser(
                    intent,
                    getString(R.string.title_file_chooser)
                )
            )
        } catch (ex: android.content.ActivityNotFoundException) {
            toast(R.string.toast_require_file_manager)
        }
    }
    /**
     * Two passes. The text is first imported as it is. If that yields zero or fewer entries, the
     * result of Utils.decode on the same text is imported instead. For example, a first pass
     * giving 0 and a second giving 3 shows the success toast and reloads the list. Because of the
     * !!, a null server throws once the first pass finds nothing.
     */
    fun importBatchConfig(server: String?, subid: String = StringDecoder.decode(-216399385763560L)) {
        // AngConfigManager.importBatchConfig returns the number of entries it added; only the sign
        // of that count is used below.
        var count = AngConfigManager.importBatchConfig(server, subid)
        if (count <= 0) {
            count = AngConfigManager.importBatchConfig(Utils.decode(server!!), subid)
        }
        if (count > 0) {
            toast(R.string.toast_success)
            mainViewModel.reloadServerList()
        } else {
            toast(R.string.toast_failure)
        }
    }

    /**
     * Compares one field of the update response with the fixed build number 7 using
     * ConfigUtil.versionCompare. Invalid JSON or a missing field throws JSONException, which is
     * turned into false, so a bad response never triggers the update dialog.
     */
    private fun isNewBuild(string: String): Boolean {

        val version = 7.toString()
        try {
            val jsonObject = JSONObject(string)
            val lastversion = jsonObject.getString(StringDecoder.decode(-216292011581160L))
            return ConfigUtil.versionCompare(lastversion, version)
        } catch (e: JSONException) {
            e.printStackTrace()
            return false
        }
    }
    /**
     * Same test as isNewBuild, but it reads a different field and compares it with
     * ConfigUtil.getVersion for this context rather than a fixed number.
     */
    private fun isNewVersion(string: String): Boolean {

        val version = ConfigUtil.getVersion(this@MainActivity).toString()
        try {
            val jsonObject = JSONObject(string)
            val lastversion = jsonObject.getString(StringDecoder.decode(-216382205894376L))
            return ConfigUtil.versionCompare(lastversion, version)
        } catch (e: JSONException) {
            e.printStackTrace()
            return false
        }
    }
    /**
     * If no timestamp key exists yet, an interstitial is requested at once. Otherwise a request is
     * made only when more than 300000 ms have passed since the stored time. For example, with a
     * stored 1000000 and a current 1200000 the gap is 200000, so nothing loads. The timestamp is
     * written only in onAdLoaded, so failed loads do not start a new waiting period.
     */
    internal fun loadAdsInter() {
        //load ads
        if (!PrefsHelper.contains(StringDecoder.decode(-212649879314152L))) {
            var adRequest: AdRequest = AdRequest.Builder().build()
            InterstitialAd.load(this, StringDecoder.decode(-212581159837416L), adRequest, object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    mInterstitialAd = null
                }
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    mInterstitialAd = interstitialAd
                    PrefsHelper.write(StringDecoder.decode(-223026520301288L), System.currentTimeMillis().toString())
                }
            })
        } else {
            val presenttime = System.currentTimeMillis()
            // The stored value is a millisecond count written as text by the onAdLoaded callbacks,
            // and it is parsed back to a Long here.
            val adscheck = PrefsHelper.read(StringDecoder.decode(-212379296374504L), StringDecoder.decode(-212310576897768L))!!.toLong()
            if (presenttime - adscheck > 300000) {
                var adRequest: AdRequest = AdRequest.Builder().build()
                InterstitialAd.load(this, StringDecoder.decode(-212340641668840L), adRequest, object : InterstitialAdLoadCallback() {
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        mInterstitialAd = null
                    }
                    override fun onAdLoaded(interstitialAd: InterstitialAd) {
                        mInterstitialAd = interstitialAd
                        PrefsHelper.write(StringDecoder.decode(-222841836707560L), System.currentTimeMillis().toString())
                    }
                })
            }
        }
    }
    /**
     * Uses the same 300000 ms throttle and the same success-only timestamp as loadAdsInter, under
     * its own key. MobileAds is initialized each time a load starts. The banner becomes visible
     * once it loads, and it is hidden again as soon as it is opened or clicked.
     */
    private fun loadbannerAds() {
        if (!PrefsHelper.contains(StringDecoder.decode(-212138778205928L))) {
            MobileAds.initialize(this) {}
            mAdView = binding.adView
            var adRequest: AdRequest = AdRequest.Builder().build()
            mAdView.loadAd(adRequest)
            mAdView.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    PrefsHelper.write(StringDecoder.decode(-222687217884904L), System.currentTimeMillis().toString())
                    binding.adView.visibility = View.VISIBLE
                }
                override fun onAdFailedToLoad(adError: LoadAdError) {
                }
                override fun onAdOpened() {
                    binding.adView.visibility = View.GONE
                }
                override fun onAdClicked() {
                    binding.adView.visibility = View.GONE
                }
                override fun onAdClosed() {
                }
            }
        } else {
            val presenttime = System.currentTimeMillis()
            // Long.valueOf parses the stored millisecond text. The default only matters when the
            // key was never written, which the contains check above rules out.
            val adscheck = java.lang.Long.valueOf(PrefsHelper.read(StringDecoder.decode(-212018519121640L), StringDecoder.decode(-211962684546792L)))
            if (presenttime - adscheck > 300000) {
                MobileAds.initialize(this) {}
                mAdView = binding.adView
                var adRequest: AdRequest = AdRequest.Builder().build()
                mAdView.loadAd(adRequest)
                mAdView.adListener = object : AdListener() {
                    override fun onAdLoaded() {
                        PrefsHelper.write(StringDecoder.decode(-222493944356584L), System.currentTimeMillis().toString())
                        binding.adView.visibility = View.VISIBLE
                    }
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                    }
                    override fun onAdOpened() {
                        binding.adView.visibility = View.GONE
                    }
                    override fun onAdClicked() {
                        binding.adView.visibility = View.GONE
                    }
                    override fun onAdClosed() {
                    }
                }
            }
        }
    }

    /**
     * Storage permission is requested before the URI is read. The whole file is read into memory.
     * If the stream is null, the text becomes the literal "null". Any failure, including
     * decryption or JSON errors inside configchecker, prints a stack trace and shows a toast.
     */
    private fun readContentFromUri(uri: Uri) {
        RxPermissions(this)
            .request(StringDecoder.decode(-219088035290856L))
            .subscribe {
                if (it) {
                    try {
                        contentResolver.openInputStream(uri).use { input ->
                            val s = input?.bufferedReader()?.readText().toString()
                            // Gets the file text still in its encrypted form. configchecker
                            // decrypts it, and any decryption or JSON error is caught by the
                            // handler below.
                            configchecker(s)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        toast(R.string.toast_malformed_josn)
                    }
                } else
                    toast(R.string.toast_permission_denied)
            }
    }



    /**
     * Decrypts the text with a fixed key, parses the result as JSON and reads one field. A blank
     * field only shows a toast. Otherwise the encrypted text is stored as it is, together with a
     * marker value, so that makeconfig can decrypt it again later. A missing field throws
     * JSONException to the caller.
     */
    private fun configchecker(fileString: String) {
        val json = JSONObject(ConfigCrypto.decrypt(StringDecoder.decode(-218911941631720L), fileString))
        val stringData = json.get(StringDecoder.decode(-218838927187688L)).toString()
        // JSONObject.get never returns Kotlin null, so this check only catches an empty or
        // whitespace value. A JSON null would arrive here as the text "null" and would pass.
        if (stringData.isNullOrBlank()) {
            Toast.makeText(applicationContext, StringDecoder.decode(-218697193266920L), Toast.LENGTH_SHORT).show()
        } else {
            PrefsHelper.write(StringDecoder.decode(-218834632220392L), fileString)
            PrefsHelper.write(StringDecoder.decode(-218787387580136L), StringDecoder.decode(-218718668103400L))
        }
    }
    /**
     * Collects the file name, the three dialog flags, the expiry label text, the notes and the
     * stored bandwidth value, and splices them between fixed fragments into one string. That
     * string is encrypted with two fixed arguments, and export writes the result. The expiry text
     * comes from the label that updatelabel fills, so it stays as laid out in the dialog if no
     * date was picked.
     */
    private fun saveConfig(v: View) {
        val fileNameText = v.findViewById<EditText>(R.id.et_FileName)
        val bandwidth = PrefsHelper.read(StringDecoder.decode(-213474513034984L), StringDecoder.decode(-213388613689064L))
        val notesText = v.findViewById<EditText>(R.id.et_Notes)
        val expiryon = v.findViewById<TextView>(R.id.tv_Expiredon)
        // lockConfig, expiryconfig and notesIsCheck hold the boxes of this dialog; each new
        // dialog resets them.
        val config = StringDecoder.decode(-213384318721768L) + fileNameText.text +
            StringDecoder.decode(-213319894212328L) + lockConfig +
            StringDecoder.decode(-217640631312104L) + expiryconfig +
            StringDecoder.decode(-217589091704552L) + expiryon.text +
            StringDecoder.decode(-217516077260520L) + notesIsCheck +
            StringDecoder.decode(-217460242685672L) + notesText.text +
            StringDecoder.decode(-217391523208936L) + bandwidth +
            StringDecoder.decode(-217297033928424L)
        // The raw file name typed by the user. export appends a fixed suffix to it.
        val fileName = fileNameText.text.toString()
        val encdata = ConfigCrypto.encrypt(StringDecoder.decode(-217318508764904L), StringDecoder.decode(-217245494320872L), config )
        export(fileName, encdata)
    }
    /**
     * Restores the saved username and password before the watchers are attached. If the watchers
     * came first, the two setText calls would immediately write the same values back. After this,
     * every edit is saved at once, and any storage error is shown as a toast rather than thrown.
     */
    private fun setAccounts() {
        binding.etUsername.setText(PrefsHelper.read(StringDecoder.decode(-227334372499176L), StringDecoder.decode(-227295717793512L)))
        binding.etPassword.setText(PrefsHelper.read(StringDecoder.decode(-227257063087848L), StringDecoder.decode(-227252768120552L)))
        binding.etUsername.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                try {
                    PrefsHelper.write(StringDecoder.decode(-225539076169448L), binding.etUsername.text.toString())
                } catch (e: Throwable) {
                    Toast.makeText(this@MainActivity, e.toString(), Toast.LENGTH_SHORT).show()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        binding.etPassword.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                try {
                    PrefsHelper.write(StringDecoder.decode(-225500421463784L), binding.etPassword.text.toString())
                } catch (e: Throwable) {
                    Toast.makeText(this@MainActivity, e.toString(), Toast.LENGTH_SHORT).show()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }
    /**
     * Reads two fields of the server entry at this index, shows one as text and maps the other to
     * a flag drawable. An index outside the array makes getJSONObject throw JSONException. Any
     * country value that is not listed falls back to flag_empty.
     */
    private fun setNetworkDetails(index: Int) {
        val country = ConfigUtil.getServersArray(this)!!.getJSONObject(index).getString(StringDecoder.decode(-226522623680232L))
        val info = ConfigUtil.getServersArray(this)!!.getJSONObject(index).getString(StringDecoder.decode(-213272649572072L))
        binding.tvNetworkInfo.text = info
        binding.imFlag.setImageResource(
            when (country) {
                StringDecoder.decode(-213216814997224L) -> R.drawable.flag_de
                StringDecoder.decode(-213160980422376L) -> R.drawable.flag_nf
                StringDecoder.decode(-213199635128040L) -> R.drawable.flag_gb
                StringDecoder.decode(-213113735782120L) -> R.drawable.flag_ph
                StringDecoder.decode(-213203930095336L) -> R.drawable.flag_sg
                StringDecoder.decode(-213139505585896L) -> R.drawable.flag_kr
                StringDecoder.decode(-213075081076456L) -> R.drawable.flag_nl
                StringDecoder.decode(-213225404931816L) -> R.drawable.flag_in
                StringDecoder.decode(-213122325716712L) -> R.drawable.flag_ca
                StringDecoder.decode(-213186750226152L) -> R.drawable.flag_cz
                // Two different country values both map to the same US flag.
                StringDecoder.decode(-213178160291560L) -> R.drawable.flag_us
                StringDecoder.decode(-213100850880232L) -> R.drawable.flag_us
                else -> R.drawable.flag_empty
            }
        )
    }
    /**
     * Parses the same server array that setNetworkDetails reads, this time through Gson into
     * ServerData objects for the adapter. It then restores the last chosen position, which
     * defaults to 0. Positions in the spinner line up with indexes in the JSON array, and the
     * listener depends on that.
     */
    private fun setSpinner() {
        binding.tvRawConfig.visibility = View.GONE
        spServer = findViewById<Spinner>(R.id.spServer)
        val jsonArray = ConfigUtil.getServersArray(this).toString()
        val servers: Array<ServerData> = Gson().fromJson(jsonArray, Array<ServerData>::class.java)
        spServer.adapter = ServerAdapter(this, servers.toList())
        spServer.setSelection(PrefsHelper.readint(StringDecoder.decode(-226569868320488L), 0))
        spServer.onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Saves the position so setSpinner can restore it, stores one field of the chosen
                // entry and shows another. It then refreshes the flag and calls makeconfig so the
                // stored config matches the new choice.
                PrefsHelper.writeint(StringDecoder.decode(-225427407019752L), position)
                PrefsHelper.write(StringDecoder.decode(-225315737870056L), ConfigUtil.getServersArray(this@MainActivity)!!.getJSONObject(position).getString(StringDecoder.decode(-225311442902760L)))
                binding.tvInfo.text = ConfigUtil.getServersArray(this@MainActivity)!!.getJSONObject(position).getString(StringDecoder.decode(-225165414014696L))
                setNetworkDetails(position)
                makeconfig()
            }
        }
    }
    /**
     * Three observers. An updateListAction index of 0 or more refreshes one row, and a negative
     * index refreshes the whole list. Test results are copied to the status text. The running
     * state switches the button label, the status text and whether the inputs are enabled.
     * Broadcast listening starts only after all three observers are attached.
     */
    private fun setupViewModelObserver() {
        mainViewModel.updateListAction.observe(this) { index ->
            if (index == null) return@observe
            // For example, index 2 repaints only row 2, while -1 rebinds every row.
            if (index >= 0) {
                adapter.notifyItemChanged(index)
            } else {
                adapter.notifyDataSetChanged()
            }
        }
        mainViewModel.updateTestResultAction.observe(this) { binding.tvTestState.text = it }
        mainViewModel.isRunning.observe(this) {
            // isRunning can be null before any state arrives; that case changes nothing.
            if (it == null) return@observe
            adapter.setRunning(it)

            if (it) {
                binding.fab.text = StringDecoder.decode(-239295856418536L)
                binding.tvTestState.text = getString(R.string.connection_connected)
                binding.tvTestState.isFocusable = true

                // Handler() takes the current thread's looper, and this observer runs on the main
                // thread. accountcheck therefore runs on the main thread 3000 ms after the service
                // reports running.
                Handler().postDelayed({
                    accountcheck()
                }, 3000)
                // While connected, the server and the credentials are locked, so they cannot
                // change under a running session.
                binding.spServer.isEnabled = false
                binding.etUsername.isEnabled = false
                binding.etPassword.isEnabled = false

            } else {
                binding.fab.text = StringDecoder.decode(-239042453348072L)
                binding.tvTestState.text = getString(R.string.connection_not_connected)
                binding.tvTestState.isFocusable = false

                binding.spServer.isEnabled = true
                binding.etUsername.isEnabled = true
                binding.etPassword.isEnabled = true

            }
            hideCircle()
        }
        mainViewModel.startListenBroadcast()

    }

    /**
     * The first icon opens a fixed URI with a view-type intent and then closes the dialog. The
     * second icon hides itself and shows a number in its place, and the dialog stays open.
     */
    private fun showAboutDialog() {
        val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_about, null)
        val dialog = AlertDialog.Builder(this).setView(dialogView).show()
        dialogView.findViewById<ImageView>(R.id.iv_FBlink).setOnClickListener {
            this.startActivity(
                Intent(
                    StringDecoder.decode(-238582891847400L),
                    Uri.parse(StringDecoder.decode(-238432567992040L))
                )
            )
            dialog.dismiss()
        }
        dialogView.findViewById<ImageView>(R.id.iv_whatsapplink).setOnClickListener {
            dialogView.findViewById<ImageView>(R.id.iv_whatsapplink).visibility =View.GONE
            dialogView.findViewById<TextView>(R.id.whatsappnumber).visibility =View.VISIBLE
        }
    }
    /**
     * Two checks must pass before the dialog opens. First, if a subscription marker is stored, its
     * decrypted config is read, and one type value ends the method with a toast. Second, a config
     * key must exist. The dialog cannot be cancelled, so only the save or cancel button closes it.
     */
    private fun showDialogSaveConfig() {
        val issubscription = PrefsHelper.contains(StringDecoder.decode(-213908304731880L))
        if (issubscription) {
            // Decryption and JSON parsing are not guarded here, so a stored value that cannot be
            // decrypted or parsed throws out of the menu handler.
            val configis = JSONObject(ConfigCrypto.decrypt(StringDecoder.decode(-213826700353256L), PrefsHelper.read(StringDecoder.decode(-213753685909224L), StringDecoder.decode(-213740801007336L))))
            val ftype = configis.get(StringDecoder.decode(-213736506040040L)).toString()
            if (ftype == StringDecoder.decode(-213654901661416L)) {
                toast(StringDecoder.decode(-213667786563304L))
                return
            }
        }
        val config = PrefsHelper.contains(StringDecoder.decode(-213581887217384L))
        if (!config) {
            toast(StringDecoder.decode(-213564707348200L))
            return
        }

        val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_save, null)
        val dialog = AlertDialog.Builder(this)
            .setView(dialogView)
            .setCancelable(false)
            .show()
        // Cleared before any box is wired, because the boxes of a new dialog start unchecked and
        // saveConfig reads these fields rather than the checkboxes.
        this@MainActivity.lockConfig = false
        this@MainActivity.notesIsCheck = false
        this@MainActivity.expiryconfig = false
        val lockCheckBox = dialogView.findViewById<CheckBox>(R.id.cb_LockConfig)
        val notesCheckBox = dialogView.findViewById<CheckBox>(R.id.cb_Notes)
        val expiryCheckBox= dialogView.findViewById<CheckBox>(R.id.cb_Expiry)
        lockCheckBox.setOnClickListener {
            this@MainActivity.lockConfig = lockCheckBox.isChecked
        }
        notesCheckBox.setOnClickListener {
            this@MainActivity.notesIsCheck = notesCheckBox.isChecked
            val hide = dialogView.findViewById<TextInputLayout>(R.id.ti_Notes)
            if (notesCheckBox.isChecked) {
                hide.visibility = View.VISIBLE
            } else {
                hide.visibility = View.GONE
            }
        }
        // Starts at the current date and keeps each picked date, so reopening the picker shows the
        // last choice.
        val myCalendar = Calendar.getInstance()
        // DatePickerDialog reports a zero-based month, just as Calendar.MONTH expects. For
        // example, March arrives as 2 and is stored as 2.
        val dateSetListener = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            myCalendar.set(Calendar.YEAR, year)
            myCalendar.set(Calendar.MONTH, monthOfYear)
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            updatelabel(myCalendar, dialogView)
        }

        // The picker opens on every click, including a click that unchecks the box. The flag
        // follows the box either way.
        expiryCheckBox.setOnClickListener {
            this@MainActivity.expiryconfig = expiryCheckBox.isChecked
            DatePickerDialog(this, dateSetListener, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)).show()
        }
        val saveButton = dialogView.findViewById<Button>(R.id.btn_saveConfig)
        val cancelButton = dialogView.findViewById<Button>(R.id.btn_CancelConfig)
        saveButton.setOnClickListener {
            saveConfig(dialogView)
            dialog.dismiss()
        }
        cancelButton.setOnClickListener {
            dialog.dismiss()
        }
    }

    /**
     * Sends one GET request, and the response is tested two ways independently. A newer build
     * shows a dialog that cannot be dismissed, whose OK opens a fixed URI and closes the activity.
     * A newer version saves the body and restarts the activity. Network errors are silently
     * ignored.
     */
    private fun updateconfig() {
        val queue = Volley.newRequestQueue(this)
        val url = StringDecoder.decode(-216107327987432L)
        val stringRequest = StringRequest(Request.Method.GET, url, { response ->
            if (isNewBuild(response)) {
                var alertDialog = AlertDialog.Builder(this).create()
                alertDialog.setTitle(StringDecoder.decode(-237590754402024L))
                alertDialog.setMessage(StringDecoder.decode(-241864246861544L))
                alertDialog.setCancelable(false)
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok)) { _, _ ->
                    this@MainActivity.startActivity(Intent(StringDecoder.decode(-238093265575656L), Uri.parse(StringDecoder.decode(-237977301458664L))))
                    finish()
                }
                alertDialog.show()
            }
            if (isNewVersion(response)) {
                try {
                    // The entire response body is stored under a fixed name in the app's private
                    // files directory, replacing any earlier copy. The activity is then restarted
                    // so it starts again with the new file.
                    val downloadedFile = File(this.filesDir,StringDecoder.decode(-241743987777256L))
                    val outputStream : OutputStream = FileOutputStream(downloadedFile)
                    //getting data in byte and writing to file
                    outputStream.write(response.toByteArray())
                    outputStream.flush()
                    outputStream.close()
                    finish()
                    startActivity(intent)
                } catch (ex:Exception){

                }

            }
        }) {
            error ->
        }
        queue.add(stringRequest)
    }

    /**
     * The pattern is formatted with Locale.US, so digits and month names do not change with the
     * device language. The label starts hidden and becomes visible once a date is chosen.
     */
    private fun updatelabel(myCalendar: Calendar, v: View) {
        val myFormat = StringDecoder.decode(-213487397936872L)
        val dateFormat = SimpleDateFormat(myFormat, Locale.US)
        val dateview = v.findViewById<TextView>(R.id.tv_Expiredon)
        dateview.visibility = View.VISIBLE
        dateview.text = dateFormat.format(myCalendar.time)
    }
    /**
     * Setup order: root check, layout, an update check, input handlers, the list, an app-label
     * check, observers, migration, ads, then the server spinner and the account fields.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val rootBeer = RootBeer(this)

        // On a rooted device every stored server is removed and the activity is closed. finish
        // only schedules the close, so the rest of onCreate still runs in this call.
        if (rootBeer.isRooted) {
            // phone is rooted
            val keysList =  MmkvManager.decodeServerList()
            if (keysList.isNotEmpty()) {
                keysList.forEach {
                    mainViewModel.removeServer(it)
                }
            }
            finish()
        }
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        title = getString(R.string.title_server)
        setSupportActionBar(binding.toolbar)
        findViewById<NavigationView>(R.id.nav_view).setNavigationItemSelectedListener(this)
        updateconfig()

        // Both credential fields must be filled, otherwise a snackbar explains and nothing else
        // happens. An account check is then launched. After that the button stops a running
        // service or starts one.
        binding.fab.setOnClickListener {
            if (binding.etUsername.text.isEmpty()) {
                Snackbar.make(it, StringDecoder.decode(-217936984055528L), Snackbar.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (binding.etPassword.text.isEmpty()) {
                Snackbar.make(it, StringDecoder.decode(-217735120592616L), Snackbar.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            lifecycleScope.launch {
                accountcheck()
            }

            if (mainViewModel.isRunning.value == true) {
                Utils.stopVService(this)
            } else {
                // The VPN mode comes from the multi-process settings store, with a fixed default.
                // Only one mode value needs the system VPN consent.
                val vpnMode = settingsStorage?.decodeString(StringDecoder.decode(-239626568900328L)) ?: StringDecoder.decode(-239617978965736L)
                if (vpnMode == StringDecoder.decode(-239566439358184L)) {
                    val intent = VpnService.prepare(this)
                    // VpnService.prepare returns null when consent was already given, so the
                    // service starts at once. Otherwise the system consent screen is shown, and
                    // requestVpnPermission continues from there.
                    if (intent == null) {
                        startV2Ray()
                    } else {
                        requestVpnPermission.launch(intent)
                    }
                } else {
                    startV2Ray()
                }
            }
        }
        // A real-ping test only makes sense while connected, so taps are ignored when the service
        // is stopped.
        binding.tvTestState.setOnClickListener {
            if (mainViewModel.isRunning.value == true) {
                binding.tvTestState.text = getString(R.string.connection_test_testing)
                mainViewModel.testCurrentServerRealPing()
            }
        }

        binding.recyclerView.setHasFixedSize(true)
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = adapter

        // Attaches swipe and drag handling. SimpleItemTouchHelperCallback passes those gestures to
        // the same adapter.
        mItemTouchHelper = ItemTouchHelper(SimpleItemTouchHelperCallback(adapter))
        mItemTouchHelper?.attachToRecyclerView(binding.recyclerView)
        // The app's display label is compared with a fixed string, and any other label closes the
        // activity.
        if (applicationInfo.loadLabel(packageManager).toString() != StringDecoder.decode(-227781049097960L)) {
            finish()
        }
        binding.tvVersion.text = StringDecoder.decode(-227673674915560L)


        setupViewModelObserver()
        migrateLegacy()
        loadbannerAds()
        loadAdsInter()

        // When this key exists, the spinner and its related views are hidden and setSpinner is
        // skipped, which leaves spServer uninitialized.
        val nosaveconfig = PrefsHelper.contains(StringDecoder.decode(-227609250406120L))
        if (!nosaveconfig) {
            setSpinner()

        } else {
            binding.linearSpinner.visibility = View.GONE
            binding.tvSelectConfig.visibility = View.GONE
            binding.tvInfo.visibility = View.GONE
            binding.tvConfigVersion.visibility = View.GONE
        }
        binding.tvConfigVersion.setText(ConfigUtil.getVersion(this))
        setAccounts()

    }

    /**
     * Shows a snackbar, hides the expiry and device-use views, then sends a GET request. Its URL
     * joins the username, the password and the secure Android id, none of them escaped. Depending
     * on the status and reason in the reply, it either shows the expiry date or shows a device-use
     * message and stops the service. Replies that are not valid JSON are only printed, and network
     * errors are ignored.
     */
    fun accountcheck() {
        Snackbar.make(findViewById(android.R.id.content), StringDecoder.decode(-215875399753448L), Snackbar.LENGTH_SHORT).show()
        val username = binding.etUsername.text.toString()
        val password = binding.etPassword.text.toString()
        // toString turns a null lookup result into the text "null", so the URL always gets some
        // value here.
        val androidId = Settings.Secure.getString(contentResolver, StringDecoder.decode(-215733665832680L)).toString()
        binding.LinearExpiry.visibility=View.GONE
        binding.tvDeviceUse.visibility=View.GONE
        val url = StringDecoder.decode(-215583341977320L) + username + StringDecoder.decode(-219753755221736L) + password + StringDecoder.decode(-219672150843112L) + androidId
        val stringRequest = StringRequest(Request.Method.GET, url, { response ->
            try {
                val jsonObject = JSONObject(response)
                val status = jsonObject.getString(StringDecoder.decode(-241473404837608L))
                if (status == StringDecoder.decode(-241417570262760L)) {
                    val reason = jsonObject.getString(StringDecoder.decode(-241430455164648L))
                    if (reason == StringDecoder.decode(-241374620589800L)) {
                        binding.LinearExpiry.visibility = View.VISIBLE
                        val date = jsonObject.getString(StringDecoder.decode(-241250066538216L))
                        binding.tvExpiration.text = date
                        binding.tvDeviceUse.visibility = View.GONE
                    } else if (reason == StringDecoder.decode(-241185642028776L)) {
                        binding.LinearExpiry.visibility = View.GONE
                        binding.tvDeviceUse.visibility = View.VISIBLE
                        Utils.stopVService(this)
                    }
                } else if (status == StringDecoder.decode(-241129807453928L)) {
                    binding.LinearExpiry.visibility = View.GONE
                    binding.tvDeviceUse.visibility = View.VISIBLE
                    binding.tvDeviceUse.text = StringDecoder.decode(-240966598696680L)
                    Utils.stopVService(this)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }) { error ->
        }
        // A new request queue is created for each call. The retry policy allows a 60000 ms
        // timeout, one retry and a backoff multiplier of 1.0, and it is set on the request that
        // add returns.
        Volley.newRequestQueue(this).add(stringRequest).retryPolicy = (DefaultRetryPolicy(60000, 1, 1.0f))
    }

    /**
     * Writes the content to the public Downloads directory as the file name plus a fixed suffix,
     * then shows a success toast. Any exception, such as missing storage access, is shown through
     * its message instead.
     */
    fun export(fileName: String, content: String) {
        try {
            val fOut = FileOutputStream(File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "/", fileName + StringDecoder.decode(-216927666740968L)))
            fOut.write(content.toByteArray())
            Toast.makeText(this, StringDecoder.decode(-216717213343464L), Toast.LENGTH_SHORT).show()
            fOut.close()
        } catch (e: java.lang.Exception) {
            Toast.makeText(this, e.message, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Runs on every return to the screen. Both ad loaders are called again, but their 300000 ms
     * throttle usually turns the calls into no-ops. A stored marker switches the screen to the raw
     * config view. makeconfig then rebuilds the server list from stored prefs.
     */
    override fun onResume() {
        super.onResume()
        loadbannerAds()
        loadAdsInter()
        if (PrefsHelper.contains(StringDecoder.decode(-214148822900456L))) {
            binding.linearSpinner.visibility = View.GONE
            binding.tvSelectConfig.visibility = View.GONE
            binding.tvInfo.visibility = View.GONE
            binding.tvConfigVersion.visibility = View.GONE
            binding.tvRawConfig.visibility = View.VISIBLE
        }
        makeconfig()
    }

    /**
     * Only runs when isRunning is exactly false. A null value, before any state has arrived, skips
     * the whole method. Each run copies fields of the stored encrypted config into prefs, enforces
     * its expiry date, sets the raw config text, removes every stored server and, when a raw
     * config exists, imports its decrypted text as the only custom server.
     */
    fun makeconfig() {
        if (mainViewModel.isRunning.value == false) {
            val vconfig = PrefsHelper.contains(StringDecoder.decode(-211627677097704L))
            if (vconfig) {
                // Decrypts the stored file text that configchecker saved, and parses it as JSON.
                // Every configis.get below throws JSONException if its field is missing.
                val configis = JSONObject(ConfigCrypto.decrypt(StringDecoder.decode(-211614792195816L), PrefsHelper.read(StringDecoder.decode(-211541777751784L), StringDecoder.decode(-211460173373160L))))
                val configName = configis.get(StringDecoder.decode(-211421518667496L)).toString()
                val configNote = configis.get(StringDecoder.decode(-211348504223464L)).toString()
                binding.tvConfigName.text = configName
                binding.tvNoteMsg.text = configNote
                PrefsHelper.write(StringDecoder.decode(-211344209256168L), configis.get(StringDecoder.decode(-211305554550504L)).toString())
                PrefsHelper.write(StringDecoder.decode(-211266899844840L), configis.get(StringDecoder.decode(-211232540106472L)).toString())
                PrefsHelper.write(StringDecoder.decode(-211193885400808L), configis.get(StringDecoder.decode(-211107986054888L)).toString())
                PrefsHelper.write(StringDecoder.decode(-215475967794920L), configis.get(StringDecoder.decode(-215463082893032L)).toString())
                binding.linear4.visibility = View.VISIBLE
                // The expiry check runs only when this flag field has one particular value. The
                // end date is then parsed with a fixed pattern in Locale.US.
                if (configis.get(StringDecoder.decode(-215347118776040L)).toString() == StringDecoder.decode(-215325643939560L)) {
                    val endDateString = configis.get(StringDecoder.decode(-215269809364712L)).toString()
                    val formatter = SimpleDateFormat(StringDecoder.decode(-215261219430120L), Locale.US)
                    // Text that does not match the pattern makes parse throw ParseException.
                    // Nothing in this method catches it.
                    val endDate = formatter.parse(endDateString)
                    val currentDate = Date()
                    if (currentDate.after(endDate)) {
                        toast(StringDecoder.decode(-215213974789864L))
                        // The 2000 ms pause gives the toast time to show before configReset wipes
                        // prefs and relaunches. lifecycleScope cancels the reset if the activity
                        // is destroyed before the pause ends.
                        lifecycleScope.launch {
                            delay(2000)
                            configReset()
                        }
                    }
                }
            }
            // Three ways to fill the raw config label: a fixed text when a stored flag has one
            // value, the decrypted text of one key, or the decrypted text of another key when the
            // first key is absent.
            val cconfig = PrefsHelper.contains(StringDecoder.decode(-215149550280424L))
            if (cconfig) {
                val sshenable = PrefsHelper.read(StringDecoder.decode(-215067945901800L), StringDecoder.decode(-215055060999912L))
                if (sshenable == StringDecoder.decode(-215050766032616L)) {
                    binding.tvRawConfig.text = StringDecoder.decode(-214960571719400L)
                } else {
                    val configText = ConfigCrypto.decrypt(StringDecoder.decode(-214909032111848L), PrefsHelper.read(StringDecoder.decode(-214836017667816L), StringDecoder.decode(-214750118321896L)).toString())
                    binding.tvRawConfig.text = configText
                }
            } else {
                val base64Config =  ConfigCrypto.decrypt(StringDecoder.decode(-214745823354600L), PrefsHelper.read(StringDecoder.decode(-214672808910568L), StringDecoder.decode(-214586909564648L)).toString())
                binding.tvRawConfig.text = base64Config
            }
            // Every stored server is removed before the reload, so the list never keeps entries
            // from an earlier config. The optional import below then adds the current one.
            val keysList =  MmkvManager.decodeServerList()
            if (keysList.isNotEmpty()) {
                keysList.forEach {
                    mainViewModel.removeServer(it)
                }
            }
            mainViewModel.reloadServerList()
            val rawConfig = PrefsHelper.contains(StringDecoder.decode(-214582614597352L))
            if(rawConfig) {
                val base64Config = ConfigCrypto.decrypt(StringDecoder.decode(-214565434728168L), PrefsHelper.read(StringDecoder.decode(-214492420284136L), StringDecoder.decode(-214406520938216L)).toString())
                importConfigCustomClipboard(base64Config)
            }
        }
    }
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onPause() {
        super.onPause()
    }
    /**
     * Back sends the task to the background instead of finishing, so the activity and its state
     * survive. With the drawer open, back goes on to onBackPressed, which closes it.
     */
    override fun onKeyDown(key: Int, event: KeyEvent) : Boolean{
        if (key == KeyEvent.KEYCODE_BACK && !binding.drawerLayout.isDrawerOpen(GravityCompat.START)){
            moveTaskToBack(false)
            return true
        } else return super.onKeyDown(key, event)
    }


    /**
     * The import entries return their handler's own Boolean, which tells whether the action was
     * started. The other entries return true themselves.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menuAbout -> {
                showAboutDialog()
                true
            }
            R.id.generate_config -> { startActivity(Intent(this, ConfigActivity::class.java)); true }
            R.id.import_clipboard -> importClipboard()
            R.id.import_config_custom_url_clipboard -> importConfigCustomUrlClipboard()
            R.id.sub_update -> importConfigViaSub()
            R.id.import_qrcode -> importQRcode(true)
            R.id.import_qrcode_url -> importQRcode(false)
            R.id.import_config_custom_local -> importConfigCustomLocal()
            R.id.save_config -> { showDialogSaveConfig(); true }
            else -> super.onOptionsItemSelected(item)
        }
    }
    /**
     * The settings screen receives whether the service is running right now. Every pick closes the
     * drawer and is reported as handled.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.sub_setting -> startActivity(Intent(this, SubSettingActivity::class.java))
            R.id.settings -> startActivity(Intent(this, SettingsActivity::class.java)
                .putExtra(StringDecoder.decode(-218516804640488L), mainViewModel.isRunning.value == true)
            )
            R.id.promotion -> Utils.openUri(this, StringDecoder.decode(-218267696537320L))
            R.id.feedback -> Utils.openUri(this, StringDecoder.decode(-218439495229160L))
            R.id.logcat -> startActivity(Intent(this, LogcatActivity::class.java))
        }

        binding.drawerLayout.closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * Closes the drawer when it is open, and otherwise keeps normal back behaviour. onKeyDown
     * above only sends back presses here when the drawer is open.
     */
    override fun onBackPressed() {
        if (binding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            binding.drawerLayout.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Without a non-empty selected-server entry in the default MMKV store, nothing starts.
     */
    fun startV2Ray() {
        if (mainStorage?.decodeString(StringDecoder.decode(-214217542377192L)).isNullOrEmpty()) {
            return
        }
        showCircle()
        V2RayServiceManager.startV2Ray(this)
        hideCircle()
    }
    /**
     * Waits 300 ms and hides the progress circle on the main thread, but only if it is currently
     * shown. Any exception while setting up the timer is swallowed.
     */
    fun hideCircle()
    {
        try {
            Observable.timer(300, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (binding.fabProgressCircle.isShown) {
                        binding.fabProgressCircle.hide()
                    }
                }
        } catch (e: Exception) {
        }
    }
    fun showCircle()
    {

    }
    /**
     * The return value only says the request was made. The permission answer arrives later in the
     * subscriber, which chooses the scanner launcher for a config or for a URL.
     */
    fun importQRcode(forConfig : Boolean) : Boolean{
        RxPermissions(this)
            .request(StringDecoder.decode(-216536824717032L))
            .subscribe {
                if (it)
                    if (forConfig) {
                        scanQRCodeForConfig.launch(Intent(this, ScannerActivity::class.java))
                    } else {
                        scanQRCodeForUrlToCustomConfig.launch(Intent(this, ScannerActivity::class.java))
                    }
                else
                    toast(R.string.toast_permission_denied)
            }
        return true
    }
    /**
     * Any clipboard or import exception makes the method return false, which the menu treats as
     * not handled.
     */
    fun importClipboard()
            : Boolean {
        try {
            val clipboard = Utils.getClipboard(this)
            importBatchConfig(clipboard, StringDecoder.decode(-216399385763560L))
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        return true
    }
    fun importConfigCustomLocal(): Boolean {
        try {
            showFileChooser()
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        return true
    }
    /**
     * An empty clipboard gives a toast and false. Otherwise the clipboard text is handled exactly
     * like a scanned URL.
     */
    fun importConfigCustomUrlClipboard()
            : Boolean {
        try {
            val url = Utils.getClipboard(this)
            if (TextUtils.isEmpty(url)) {
                toast(R.string.toast_none_data_clipboard)
                return false
            }
            return importConfigCustomUrl(url)
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }
    /**
     * Returns true once the background download has started, not once it succeeds. A failed
     * download is only printed, and no config is imported.
     */
    fun importConfigCustomUrl(url: String?): Boolean {
        try {
            if (!Utils.isValidUrl(url)) {
                toast(R.string.toast_invalid_url)
                return false
            }
            // The download runs on an IO thread. importCustomizeConfig touches the adapter, so it
            // runs on Main.
            GlobalScope.launch(Dispatchers.IO) {
                val configText = try {
                    Utils.getUrlContentWithCustomUserAgent(url)
                } catch (e: Exception) {
                    e.printStackTrace()
                    return@launch
                }
                launch(Dispatchers.Main) {
                    importCustomizeConfig(configText)
                }
            }

            return true
        } catch (e: Exception) {
            e.printStackTrace()
            toast(StringDecoder.decode(-219530416922344L))
        }
        return false
    }
    /**
     * Skips any subscription with an empty id, remarks or URL, or with an invalid URL. Every
     * subscription that passes is downloaded in its own coroutine and imported under its own id,
     * so the imports can finish in any order.
     */
    @SuppressLint("LongLogTag")
    fun importConfigViaSub(): Boolean {
        try {
            toast(R.string.title_sub_update)
            MmkvManager.decodeSubscriptions().forEach {
                if (TextUtils.isEmpty(it.first)) return@forEach
                if (TextUtils.isEmpty(it.second.remarks) || TextUtils.isEmpty(it.second.url)) return@forEach
                if (!Utils.isValidUrl(it.second.url)) return@forEach
                StringDecoder.decode(-219504647118568L)
                GlobalScope.launch(Dispatchers.IO) {
                    val configText = try {
                        Utils.getUrlContentWithCustomUserAgent(it.second.url)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        return@launch
                    }
                    launch(Dispatchers.Main) {
                        importBatchConfig(configText, it.first)

                    }
                }

            }
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }
    /**
     * Null or empty text only shows a toast. After a successful append, only the new last row is
     * announced to the adapter. Failures show the cause's message, which may itself be null.
     */
    fun importCustomizeConfig(server: String?) {
        try {
            if (server == null || TextUtils.isEmpty(server)) {
                toast(R.string.toast_none_data)
                return
            }
            mainViewModel.appendCustomConfigServer(server)
            // Called right after the append, so lastIndex is the position of the server just
            // added.
            adapter.notifyItemInserted(mainViewModel.serverList.lastIndex)
        }
        catch (e: Exception) {
            ToastCompat.makeText(this, getString(R.string.toast_malformed_josn) + " " + e.cause?.message, Toast.LENGTH_LONG).show()
            e.printStackTrace()
            return
        }
    }
    /**
     * makeconfig passes decrypted stored text here. Empty text gives a toast and false, and any
     * exception is printed and gives false.
     */
    fun importConfigCustomClipboard(configText : String)
            : Boolean {
        try {


            if (TextUtils.isEmpty(configText)) {
                toast(R.string.toast_none_data_clipboard)
                return false
            }
            importCustomizeConfig(configText)
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        return true
    }
}
