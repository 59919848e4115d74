// Stands in for the app's backend: its wxLogin call exchanges a WeChat auth code for a login
// (access_token, expires_in, openid) as the backend does with WeChat's token service; a code is
// good for one exchange, a blank or spent one gets WeChat's errcode and errmsg.
package com.tellerel.core.server

import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap

object AppBackendServer {
    private const val EXPIRES_IN = 7200L
    private val random = SecureRandom()

    /** Serves the backend on loopback at the port of [baseUrl] (the app's app_backend_url setting). */
    @JvmStatic
    fun start(baseUrl: String): HttpServer {
        val spentCodes = ConcurrentHashMap.newKeySet<String>()
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), URI(baseUrl).port), 0)
        server.createContext("/wxLogin") { exchange ->
            val code = exchange.requestURI.rawQuery.orEmpty().split('&').firstOrNull { it.startsWith("code=") }
                ?.let { URLDecoder.decode(it.substring(5), "UTF-8") }.orEmpty()
            val reply = JSONObject()
            when {
                code.isBlank() -> reply.put("errcode", 40029).put("errmsg", "invalid code")
                !spentCodes.add(code) -> reply.put("errcode", 40163).put("errmsg", "code been used")
                else -> reply.put("access_token", token(32)).put("expires_in", EXPIRES_IN)
                    .put("openid", "o" + encode(MessageDigest.getInstance("SHA-256").digest(code.toByteArray())).take(27))
            }
            val body = reply.toString().toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        return server
    }

    private fun token(bytes: Int) = encode(ByteArray(bytes).also { random.nextBytes(it) })

    private fun encode(bytes: ByteArray) = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
}
