/*
 * Scans a QR code either live from the camera or from a picked image, and returns the decoded text
 * to the calling activity. While resumed, the activity is the scanner's result handler and a
 * camera runs; onPause stops it. The gallery path goes from the menu through a storage permission
 * request and a system chooser to chooseFile, which decodes the bitmap. Both paths end in
 * finished, which sets RESULT_OK and closes the activity.
 */
package com.norrora.v2ray.ui

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.BitmapFactory
import android.hardware.Camera
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.norrora.v2ray.R
import com.norrora.v2ray.extension.toast
import com.norrora.v2ray.util.QRCodeDecoder
import com.tbruyelle.rxpermissions.RxPermissions
import me.dm7.barcodescanner.zxing.ZXingScannerView

class ScannerActivity : BaseActivity(), ZXingScannerView.ResultHandler {
    private var mScannerView: ZXingScannerView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Created here, before any onResume or onPause, so the !! uses in those methods always
        // find a view.
        mScannerView = ZXingScannerView(this)
        mScannerView?.setAutoFocus(true)
        setContentView(mScannerView)
        // Restricting the formats to QR_CODE limits decoding to QR codes.
        val listOfBarcodeFormat = ArrayList<BarcodeFormat>()
        listOfBarcodeFormat.add(BarcodeFormat.QR_CODE)
        mScannerView?.setFormats(listOfBarcodeFormat)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_scanner, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.select_photo -> {
                //动态申请对应的权限
                val rxPermissions = RxPermissions(this)
                // The grant arrives later in this callback while the menu event is reported
                // handled right away; a refusal shows a toast and leaves the camera scan running.
                rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE).subscribe { granted ->
                    if (granted) {
                        try {
                            showFileChooser()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } else {
                        toast(R.string.toast_permission_denied)
                    }
                }
            }
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    /**
     * Registered as a field initializer so it exists before the activity starts, as the result API
     * requires. A cancelled pick, with no RESULT_OK or no URI, does nothing and the camera scan
     * continues.
     */
    private val chooseFile: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        val uri = result.data?.data
        if (result.resultCode == RESULT_OK && uri != null) {
            try {
                finished(
                    QRCodeDecoder.syncDecodeQRCode(
                        contentResolver.openInputStream(uri).use {
                            BitmapFactory.decodeStream(it)
                        }
                    )
                )
            } catch (e: Exception) {
                // Any failure while opening the image, decoding it or reading its QR code keeps
                // the activity open and shows the exception's message.
                e.printStackTrace()
                toast(e.message.toString())
            }
        }
    }

    private fun showFileChooser() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "image/*"
        // CATEGORY_OPENABLE limits the picker to content that openInputStream can read.
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        try {
            @Suppress("DEPRECATION")
            chooseFile.launch(
                Intent.createChooser(
                    intent,
                    getString(R.string.title_file_chooser)
                )
            )
        } catch (ex: ActivityNotFoundException) {
            // Reached when no app can handle the chooser intent.
            toast(R.string.toast_require_file_manager)
        }
    }

    public override fun onPause() {
        super.onPause()
        // Stops the preview, releases the camera and quits its thread
        mScannerView!!.stopCamera()
    }

    public override fun onResume() {
        super.onResume()
        mScannerView!!.setResultHandler(this)
        val scannerView = mScannerView!!
        // Use the first back-facing camera, otherwise the last camera found
        val numberOfCameras = Camera.getNumberOfCameras()
        val cameraInfo = Camera.CameraInfo()
        var cameraId = -1
        // Example: camera 0 front and 1 back give cameraId 1; two front cameras give 1, the last
        // index; with no cameras the id stays -1.
        for (i in 0 until numberOfCameras) {
            cameraId = i
            Camera.getCameraInfo(i, cameraInfo)
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                break
            }
        }
        // Opens the camera on the view's handler thread
        scannerView.startCamera(cameraId)
    }

    private fun finished(msg: String) {
        val returnIntent = Intent()
        // Callers read the text under the key "SCAN_RESULT"; setResult must come before finish for
        // the caller to receive it.
        returnIntent.putExtra("SCAN_RESULT", msg)
        setResult(RESULT_OK, returnIntent)
        finish()
    }

    /**
     * Called by the scanner view with a decoded QR frame, which ends the scan.
     */
    override fun handleResult(rawResult: Result) {
        finished(rawResult.text)
    }
}
