/*
 * Initializes MMKV storage and then PrefsHelper when the process starts, before its activities and
 * services are created.
 */
package com.norrora.v2ray

import android.app.Application
import com.norrora.v2ray.util.PrefsHelper
import com.tencent.mmkv.MMKV

class V2rayApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        MMKV.initialize(this)
        PrefsHelper.init(this)
    }
}
