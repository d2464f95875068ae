/*
 * Holds one stored server. create builds an empty template per type that AngConfigManager then
 * fills in place, so the nested lists and stream settings it makes must exist for that filling.
 */
package com.norrora.v2ray.dto

/**
 * A stored server. VMESS and VLESS servers keep their outbound; a CUSTOM server keeps the full
 * JSON config it was imported from.
 */
data class ServerConfig(
    val configType: EConfigType,
    var subscriptionId: String = "",
    var remarks: String = "",
    var outboundBean: V2rayConfig.OutboundBean? = null,
    var fullConfig: String? = null
) {
    companion object {
        fun create(configType: EConfigType): ServerConfig {
            return when (configType) {
                // VMESS and VLESS get one vnext entry with one user; protocol is the lowercase
                // enum name, e.g. VLESS gives "vless", and only VLESS sets encryption to "none".
                EConfigType.VMESS, EConfigType.VLESS -> ServerConfig(
                    configType = configType,
                    outboundBean = V2rayConfig.OutboundBean(
                        protocol = configType.name.lowercase(),
                        settings = V2rayConfig.OutboundBean.OutSettingsBean(
                            vnext = listOf(V2rayConfig.OutboundBean.OutSettingsBean.VnextBean(
                                users = listOf(V2rayConfig.OutboundBean.OutSettingsBean.VnextBean.UsersBean(
                                    encryption = if (configType == EConfigType.VLESS) "none" else null
                                ))
                            ))
                        ),
                        streamSettings = V2rayConfig.OutboundBean.StreamSettingsBean()
                    )
                )
                // No outbound template is built for CUSTOM.
                EConfigType.CUSTOM -> ServerConfig(configType = configType)
            }
        }
    }
}
