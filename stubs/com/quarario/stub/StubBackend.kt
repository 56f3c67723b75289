// STAND-IN: a small working replacement for the app's remote backend, which can't be had here.
// It is not the real server. It serves HTTPS on the address stubs/hosts gives sync.example
// (127.0.0.1; port 443, the port the app's URLs imply) for the host names there, keeps its data in memory and answers each action from
// what it stored:
//   POST …/app/index.php (and …/app/public/index.php)  {"action": "...", ...}  → JSON
//   GET  /downloads/android.json                        → the published update metadata
//   POST /downloads/android.json                        → publish new update metadata
//   GET  /downloads/<name>.apk                          → the published package's bytes
// Tests call StubBackend.ensureStarted(); README has the command that runs it alone.
package com.quarario.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.io.FileInputStream
import java.net.BindException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.KeyStore
import java.security.MessageDigest
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import org.json.JSONObject

/** One action handler: the request body in, the response body out. */
typealias StubAction = (JSONObject) -> JSONObject

object StubBackend {
    const val PORT = 443
    private const val STARTED_PROPERTY = "quarario.stub.started"

    /** Every action the stand-in answers, registered by the files beside this one. */
    private val actions = mutableMapOf<String, StubAction>()

    private val packages = mutableMapOf<String, ByteArray>()
    private var updateMetadata = JSONObject()

    init {
        StubActions.registerAll(actions)
        // The release the stand-in starts with: a version newer than the app's 5.
        val apk = "stand-in package, version 6".toByteArray()
        packages["app-release-6.apk"] = apk
        updateMetadata = JSONObject()
            .put("latestVersionCode", 6)
            .put("latestVersionName", "1.1.0")
            .put("minSupportedVersionCode", 1)
            .put("apkUrl", "https://updates.example/downloads/app-release-6.apk")
            .put("sha256", sha256Hex(apk))
            .put("releaseNotes", "Perbaikan sinkronisasi dan tampilan.")
    }

    /**
     * Starts the server once per JVM. The flag lives in the system properties because test classes
     * can load this object more than once (Robolectric's sandbox class loader and the plain one);
     * the first copy serves and holds the data, and the others find it running.
     */
    @Synchronized
    fun ensureStarted() {
        if (System.getProperty(STARTED_PROPERTY) != null) return
        val server = try {
            HttpsServer.create(InetSocketAddress(InetAddress.getByName("sync.example"), PORT), 0)
        } catch (e: BindException) {
            System.setProperty(STARTED_PROPERTY, "elsewhere")
            return
        }
        server.httpsConfigurator = HttpsConfigurator(sslContext())
        server.createContext("/") { exchange -> serve(exchange) }
        server.executor = Executors.newCachedThreadPool { runnable ->
            Thread(runnable, "stub-backend").apply { isDaemon = true }
        }
        server.start()
        System.setProperty(STARTED_PROPERTY, "here")
    }

    private fun sslContext(): SSLContext {
        val path = System.getProperty("stub.keystore")
            ?: error("stub.keystore is not set (scripts/stub-cert.sh makes target/stub/server.p12)")
        val password = System.getProperty("stub.keystore.password", "changeit").toCharArray()
        val keyStore = KeyStore.getInstance("PKCS12")
        FileInputStream(File(path)).use { keyStore.load(it, password) }
        val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
            .apply { init(keyStore, password) }
            .keyManagers
        return SSLContext.getInstance("TLS").apply { init(keyManagers, null, null) }
    }

    private fun serve(exchange: HttpExchange) {
        try {
            val path = exchange.requestURI.path
            val method = exchange.requestMethod.uppercase()
            when {
                method == "POST" && (path.endsWith("/app/index.php") || path.endsWith("/app/public/index.php")) ->
                    respondJson(exchange, 200, handleAction(exchange.requestBody.readBytes().decodeToString()))
                path == "/downloads/android.json" && method == "GET" ->
                    respondJson(exchange, 200, synchronized(this) { JSONObject(updateMetadata.toString()) })
                path == "/downloads/android.json" && method == "POST" -> {
                    val published = JSONObject(exchange.requestBody.readBytes().decodeToString())
                    synchronized(this) { updateMetadata = published }
                    respondJson(exchange, 200, JSONObject().put("success", true))
                }
                path.startsWith("/downloads/") && path.endsWith(".apk") && method == "GET" -> {
                    val bytes = synchronized(this) { packages[path.removePrefix("/downloads/")] }
                    if (bytes == null) {
                        respondJson(exchange, 404, failure("Not found"))
                    } else {
                        exchange.responseHeaders.add("Content-Type", "application/vnd.android.package-archive")
                        exchange.sendResponseHeaders(200, bytes.size.toLong())
                        exchange.responseBody.use { it.write(bytes) }
                    }
                }
                else -> respondJson(exchange, 404, failure("Not found"))
            }
        } catch (e: Exception) {
            respondJson(exchange, 500, failure(e.message ?: e.toString()))
        } finally {
            exchange.close()
        }
    }

    private fun handleAction(body: String): JSONObject {
        val request = runCatching { JSONObject(body) }.getOrNull()
            ?: return failure("Invalid JSON")
        val action = request.optString("action").trim()
        val handler = synchronized(this) { actions[action] }
            ?: return failure("Unsupported action: $action")
        // One action at a time, so every handler sees and changes a consistent store.
        return synchronized(this) { handler(request) }
    }

    private fun respondJson(exchange: HttpExchange, status: Int, body: JSONObject) {
        val bytes = body.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun sha256Hex(bytes: ByteArray): String =
        MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }
}

/** The failure shape every client reads: success false and a message. */
fun failure(message: String): JSONObject = JSONObject().put("success", false).put("message", message)

/** Runs the stand-in alone until the process is stopped. */
fun main() {
    StubBackend.ensureStarted()
    println("Stand-in backend on https://127.0.0.1:${StubBackend.PORT} (sync.example, sync-api.example, updates.example)")
    Thread.currentThread().join()
}
