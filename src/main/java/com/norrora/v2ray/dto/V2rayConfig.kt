/*
 * An outbound holds protocol settings, either vnext users or servers with passwords, and stream
 * settings for transport and TLS. Field names are the JSON keys as written, which is why Host is
 * capitalized in the ws headers. AngConfigManager fills a template from ServerConfig.create,
 * calling populateTransportSettings before populateTlsSettings, because the first returns the host
 * that serves as the fallback SNI.
 */
package com.norrora.v2ray.dto

/**
 * The parts of a V2Ray config that a stored share link fills in; Gson writes them as the
 * config's JSON.
 */
object V2rayConfig {
    /**
     * tag defaults to "proxy"; protocol has no default, so every outbound must name one.
     */
    data class OutboundBean(
        var tag: String = "proxy",
        var protocol: String,
        var settings: OutSettingsBean? = null,
        var streamSettings: StreamSettingsBean? = null
    ) {
        data class OutSettingsBean(
            var vnext: List<VnextBean>? = null,
            var servers: List<ServersBean>? = null
        ) {
            /**
             * port stays 443 until a parser overwrites it; users has no default.
             */
            data class VnextBean(
                var address: String = "",
                var port: Int = 443,
                var users: List<UsersBean>
            ) {
                /**
                 * Gson leaves null fields out of its output by default, so alterId, security and
                 * encryption appear only when set; level defaults to 8.
                 */
                data class UsersBean(
                    var id: String = "",
                    var alterId: Int? = null,
                    var security: String? = null,
                    var encryption: String? = null,
                    var level: Int = 8
                )
            }

            /**
             * Server entry with a password, used under servers instead of vnext.
             */
            data class ServersBean(
                var address: String = "",
                var port: Int = 443,
                var password: String? = null
            )
        }

        /**
         * network defaults to tcp and security to empty, meaning no TLS; only the settings object
         * for the chosen transport gets set.
         */
        data class StreamSettingsBean(
            var network: String = "tcp",
            var security: String = "",
            var tcpSettings: TcpSettingsBean? = null,
            var wsSettings: WsSettingsBean? = null,
            var grpcSettings: GrpcSettingsBean? = null,
            var tlsSettings: TlsSettingsBean? = null
        ) {
            data class TcpSettingsBean(var header: HeaderBean = HeaderBean()) {
                data class HeaderBean(var type: String = "none")
            }

            data class WsSettingsBean(var path: String = "", var headers: HeadersBean = HeadersBean()) {
                data class HeadersBean(var Host: String = "")
            }

            data class GrpcSettingsBean(var serviceName: String = "", var multiMode: Boolean = false)

            data class TlsSettingsBean(var allowInsecure: Boolean = false, var serverName: String = "")

            /**
             * Sets the transport and returns the name the TLS settings should use as SNI: the
             * host, when one is given.
             */
            fun populateTransportSettings(
                transport: String, headerType: String?, host: String?, path: String?, seed: String?,
                quicSecurity: String?, key: String?, mode: String?, serviceName: String?
            ): String {
                /**
                 * Transports other than tcp, ws and grpc only set network; their settings stay
                 * null, and seed, quicSecurity and key are not used here. E.g. ws with path "/a"
                 * and a null host gives WsSettingsBean("/a", Host ""), and grpc multiMode is true
                 * only for mode "multi".
                 */
                network = transport
                when (transport) {
                    "tcp" -> tcpSettings = TcpSettingsBean(TcpSettingsBean.HeaderBean(headerType ?: "none"))
                    "ws" -> wsSettings = WsSettingsBean(path ?: "", WsSettingsBean.HeadersBean(host ?: ""))
                    "grpc" -> grpcSettings = GrpcSettingsBean(serviceName ?: "", mode == "multi")
                }
                /**
                 * E.g. host "h" returns "h"; a null host returns empty.
                 */
                return host ?: ""
            }

            /**
             * Call after populateTransportSettings, passing either its result or an explicit SNI.
             */
            fun populateTlsSettings(streamSecurity: String, allowInsecure: Boolean, sni: String) {
                security = streamSecurity
                // Empty or "none" security clears the TLS settings; any other value, e.g. "tls",
                // is kept in security and gets a TlsSettingsBean with the given SNI.
                tlsSettings = if (streamSecurity.isEmpty() || streamSecurity == "none") null
                else TlsSettingsBean(allowInsecure, sni)
            }
        }
    }
}
