/*
 * Copies a bitmap's ARGB pixels into a ZXing luminance source and decodes one QR code, with
 * TRY_HARDER trading speed for better detection.
 */
package com.norrora.v2ray.util

import android.graphics.Bitmap
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader

object QRCodeDecoder {
    /**
     * The text of the QR code in bitmap; throws NotFoundException when it holds none.
     */
    fun syncDecodeQRCode(bitmap: Bitmap): String {
        val pixels = IntArray(bitmap.width * bitmap.height)
        // The stride equals the width, so rows are packed one after another in pixels.
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        val hints = mapOf(DecodeHintType.TRY_HARDER to true)
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source)), hints).text
    }
}
