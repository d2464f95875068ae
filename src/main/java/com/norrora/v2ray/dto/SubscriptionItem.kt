/*
 * Remarks and URL of one subscription, stored as Gson JSON by MmkvManager.
 */
package com.norrora.v2ray.dto

data class SubscriptionItem(var remarks: String = "", var url: String = "")
