/*
 * Fills a newly created VMESS server entry with a fixed address, user id, port 443 and stream
 * settings, then saves it. Separately, it renders a VLESS-over-WebSocket-with-TLS client config as
 * a JSON string from values the caller supplies. createServer drives the private helpers: it
 * builds the config, hands the first vnext entry, the first servers entry and the stream settings
 * each to its helper, then passes the result to MmkvManager. VlessConfig shares no state with the
 * rest and only returns text.
 */
package com.norrora.v2ray.util

import com.norrora.v2ray.dto.EConfigType
import com.norrora.v2ray.dto.ServerConfig
import com.norrora.v2ray.dto.V2rayConfig

object ParseJson {

    /**
     * Overwrites the first user of the vnext entry, so the list must hold at least one user. The
     * security field is set only when the config type is VMESS, which createServer always
     * supplies.
     */
    private fun saveVnext(vnext: V2rayConfig.OutboundBean.OutSettingsBean.VnextBean,
                          port: Int,
                          config: ServerConfig
    ) = with(vnext) {
        address = "Suba Liloan"
        this.port = port
        users[0].id = "00000000-0000-0000-0000-000000000000"   //user id
        if (config.configType == EConfigType.VMESS) {
            users[0].security = "Auto"
        }
    }



    /**
     * The config argument is not read here; only address and port change.
     */
    private fun saveServers(
        server: V2rayConfig.OutboundBean.OutSettingsBean.ServersBean,
        port: Int,
        config: ServerConfig
    ) = with(server) {
        address = "Suba Liloan"
        this.port = port

    }

    // The transport settings result is passed on as the TLS server name
    private fun saveStreamSettings(streamSetting: V2rayConfig.OutboundBean.StreamSettingsBean) =
        with(streamSetting) {
            populateTlsSettings("none", true,
                populateTransportSettings("ws","sni header type","vpn.example","/strong","/strong","vpn.example","/strong","SNI MODE","/strong"))
        }

    /**
     * Lazy, but it always yields VMESS, so every call to createServer builds the same config type.
     */
    private val createConfigType: EConfigType by lazy {
        EConfigType.VMESS
    }


    fun VlessConfig(protocol:String,address:String,port:String,userid:String,host:String,path:String,sni:String):String {


        // Arguments are spliced in verbatim with no JSON escaping, so a quote or backslash in any
        // of them makes the output invalid. Port lands unquoted, so it must be numeric text: port
        // "443" becomes "port": 443. Every inbound and the user use level 8, which picks up the
        // connIdle and handshake limits of policy level "8".
        return """{
  "dns": {
    "servers": [
      "1.1.1.1"
    ]
  },
  "inbounds": [
    {
      "port": 10808,
      "protocol": "socks",
      "settings": {
        "auth": "noauth",
        "udp": true,
        "userLevel": 8
      },
      "sniffing": {
        "destOverride": [
          "http",
          "tls"
        ],
        "enabled": false
      },
      "tag": "socks"
    },
    {
      "port": 10809,
      "protocol": "http",
      "settings": {
        "userLevel": 8
      },
      "tag": "http"
    }
  ],
  "log": {
    "loglevel": "warning"
  },
  "outbounds": [
    {
      "mux": {
        "enabled": false
      },
      "protocol": "$protocol",
      "settings": {
        "vnext": [
          {
            "address": "$address",
            "port": $port,
            "users": [
              {
                "encryption": "none",
                "id": "$userid",
                "level": 8
              }
            ]
          }
        ]
      },
      "streamSettings": {
        "network": "ws",
        "security": "tls",
        "tlsSettings": {
          "allowInsecure": false,
          "serverName": "$sni"
        },
        "wsSettings": {
          "headers": {
            "Host": "$host"
          },
          "path": "$path"
        }
      },
      "tag": "VLESS"
    }
  ],
  "policy": {
    "levels": {
      "8": {
        "connIdle": 300,
        "downlinkOnly": 1,
        "handshake": 4,
        "uplinkOnly": 1
      }
    }
  }
}"""


    }

    fun createServer() {
        // Each step below runs only when its part of the outbound exists, since every lookup is
        // null-safe; the vnext and servers steps both use port 443.
        val config = ServerConfig.create(createConfigType)  //Server parameter
        config.remarks = "US TRY"

        config.outboundBean?.settings?.vnext?.get(0)?.let { vnext ->
            saveVnext(vnext, 443, config)
        }
        config.outboundBean?.settings?.servers?.get(0)?.let { server ->
            saveServers(server, 443, config)
        }
        config.outboundBean?.streamSettings?.let { streamSetting ->
            saveStreamSettings(streamSetting)
        }

        // Saving comes last so the stored entry holds all the edits made above.
        MmkvManager.encodeServerConfig("", config)
    }

}
