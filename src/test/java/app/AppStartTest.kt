package app

import support.await
import support.answerFromWeChat
import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.jeremyliao.liveeventbus.LiveEventBus
import com.sun.net.httpserver.HttpServer
import com.tellerel.core.MyApplication
import com.tellerel.core.R
import com.tellerel.core.beans.WXBean
import com.tellerel.core.dao.SpConsts
import com.tellerel.core.pager.minigame.JumpActivity
import com.tellerel.core.server.AppBackendServer
import com.tellerel.core.utils.littlegame.wxJsonToOpenSdkLoginInfo
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.qqmini.minigame.opensdk.OpenSdkLoginManager
import com.tencent.qqmini.minigame.opensdk.proxy.IWXRequestListener
import com.tencent.qqmini.minigame.opensdk.proxy.MiniGameOpenSdkProxy
import com.tencent.qqmini.sdk.core.proxy.ProxyManager
import com.tencent.qqmini.sdk.launcher.core.proxy.DownloaderProxy
import com.tencent.qqmini.sdk.launcher.core.proxy.DownloaderProxy.DownloadListener
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    /**
     * The getter reads the application again on every use.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var backend: HttpServer

    private class Listener : IWXRequestListener {
        var result: JSONObject? = null
        var failure: String? = null
        override fun onRequestSucceed(result: JSONObject?) { this.result = result }
        override fun onRequestFailed(code: Int, errorMsg: String?) { failure = "$code $errorMsg" }
    }

    @Before
    fun startBackend() {
        // Each test gets a fresh backend on the configured URL, and it is stopped afterwards.
        backend = AppBackendServer.start(app.getString(R.string.app_backend_url))
    }

    @After
    fun stopBackend() {
        backend.stop(0)
        // Reset the static flag so one test's sign-in state does not carry into the next.
        MyApplication.loginWx = false
    }

    // The registered proxy, as the QR dialog finds it.
    private fun proxy() = ProxyManager.get(MiniGameOpenSdkProxy::class.java)

    /**
     * Only create() runs, so the activity must finish within onCreate.
     */
    private fun open(link: String): Activity = Robolectric.buildActivity(
        JumpActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))
    ).create().get()

    /**
     * Mini app starts are observed through the MiniSDK log tag.
     */
    private fun started() = ShadowLog.getLogsForTag("MiniSDK").map { it.msg }

    @Test
    fun deepLinkStartsMiniAppOnlyForSignedInKyzhLinks() {
        val game = "https://m.example/game?id=7&v=2"
        // Signed out, the activity still finishes, showing a login toast and starting nothing.
        assertTrue(open("kyzh://open?link=" + Uri.encode(game)).isFinishing)
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast())
        assertTrue(started().isEmpty())

        SpConsts.uid = "10086"
        // The link parameter is decoded and started; extra parameters do not change it.
        assertTrue(open("kyzh://open?link=" + Uri.encode(game) + "&scene=1001").isFinishing)
        // Without a link parameter, the whole URI is started.
        assertTrue(open("kyzh://open?scene=1001").isFinishing)
        // Another scheme starts nothing and shows no toast.
        assertTrue(open("https://open.example/?link=x").isFinishing)
        assertEquals(
            listOf("startMiniAppByLink: $game", "startMiniAppByLink: kyzh://open?scene=1001"),
            started()
        )
        // Only the signed-out toast was shown.
        assertEquals(1, ShadowToast.shownToastCount())
    }

    @Test
    fun appWxSignInArrivesThroughWXEntryActivityOnBus() {
        val posted = mutableListOf<WXBean>()
        LiveEventBus.get<WXBean>("wxLogin").observeForever { posted.add(it) }
        OpenSdkLoginManager.updateWxLoginState("app-sign-in") // the state of the app's own request
        MyApplication.loginWx = true
        val entry = answerFromWeChat(SendAuth.Resp.ERR_OK, "code-a", "app-sign-in")
        // The flag clears as soon as the answer arrives, before the bus delivers the result.
        assertFalse(MyApplication.loginWx)

        // Bus delivery is asynchronous.
        await { posted.isNotEmpty() }
        assertTrue(entry.isFinishing)
        assertTrue(posted[0].errcode.isNullOrEmpty())
        assertEquals(7200L, posted[0].expires_in)
        assertTrue(posted[0].access_token!!.length >= 32 && posted[0].openid!!.startsWith("o"))
    }

    @Test
    fun miniGameWxAuthHandsLoginToListener() {
        val listener = Listener()
        // This is taken before the call, so the expiry check allows for the time that passes.
        val before = System.currentTimeMillis()
        proxy().wxAuth(app, "code-b", listener)
        await { listener.result != null }

        val reply = listener.result!!
        val info = wxJsonToOpenSdkLoginInfo(reply.toString())
        assertEquals(app.getString(R.string.wx_open_app_id), info.appId)
        assertEquals(reply.getString("openid"), info.payOpenId)
        assertEquals(reply.getString("access_token"), info.payAccessToken)
        // 7200 seconds becomes an absolute time in milliseconds: at least before + 7,200,000.
        assertTrue(info.expiresTime >= before + 7200_000)
        assertTrue(info.isValidLoginState())
    }

    @Test
    fun backendErrorsReachListenerAsFailure() {
        val first = Listener()
        // The first use spends code-c, so the second use is rejected.
        proxy().wxAuth(app, "code-c", first)
        await { first.result != null }

        // A spent code on the app's own sign-in: reported, toasted, the activity stays.
        val activity = Robolectric.buildActivity(Activity::class.java).create().get()
        val spent = Listener()
        MyApplication.loginWx = true
        proxy().wxAuth(activity, "code-c", spent)
        await { spent.failure != null }
        // The backend's error code and message are wrapped into the listener's failure text.
        assertEquals("-100090 request call on failure code: 40163, errorMsg:code been used", spent.failure)
        assertEquals("登录请求频繁，请稍后登录", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)

        // No backend: the network failure reaches the listener the same way.
        backend.stop(0)
        val down = Listener()
        proxy().wxAuth(app, "code-d", down)
        await { down.failure != null }
        // The network message varies, so only the prefix is compared.
        assertTrue(down.failure!!, down.failure!!.startsWith("-100090 request call on failure code: -1, errorMsg:"))
    }

    @Test
    fun downloaderWritesFileOrReportsFailure() {
        // Port 0 picks a free port, and the loopback address keeps the server local.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { ex ->
            val body = if (ex.requestURI.path == "/h.gif") "GIF89a-bytes".toByteArray() else null
            // A length of -1 tells HttpServer that the 404 has no body.
            ex.sendResponseHeaders(if (body != null) 200 else 404, body?.size?.toLong() ?: -1)
            ex.responseBody.use { out -> body?.let { out.write(it) } }
        }
        server.start()
        val base = "http://127.0.0.1:${server.address.port}/"
        val results = LinkedBlockingQueue<String>()
        val listener = object : DownloadListener {
            override fun onDownloadProgress(progress: Float, readLen: Long, totalLen: Long) {}
            override fun onDownloadSucceed(id: Int, path: String, r: DownloadListener.DownloadResult) { results.add(File(path).readText()) }
            override fun onDownloadFailed(id: Int, failedCode: String) { results.add("failed $failedCode") }
            override fun onDownloadHeadersReceived(id: Int, headers: MutableMap<String, MutableList<String>>?) {}
        }
        val downloader = ProxyManager.get(DownloaderProxy::class.java)
        val file = File(app.cacheDir, "qqminigame/h.gif")
        downloader.download(base + "h.gif", null, file.path, 5000, listener)
        // poll with a timeout fails the test instead of hanging when no callback comes.
        assertEquals("GIF89a-bytes", results.poll(10, TimeUnit.SECONDS))
        val missing = File(app.cacheDir, "qqminigame/none.gif")
        downloader.download(base + "none.gif", null, missing.path, 5000, listener)
        assertEquals("failed 404", results.poll(10, TimeUnit.SECONDS))
        // A failed download leaves no file at the target path.
        assertFalse(missing.exists())
        server.stop(0)
    }
}
