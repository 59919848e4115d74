package cloud

import support.idle
import android.app.Activity
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.TelephonyManager
import android.view.View
import android.view.ViewGroup
import com.tencent.mobileqq.triton.engine.GameLaunchCallback
import com.tencent.mobileqq.triton.statistic.FirstFrameStatistic
import com.tencent.qqmini.minigame.dynamic.DynamicPluginImpl
import com.tencent.qqmini.sdk.launcher.core.BaseRuntime
import com.tencent.qqmini.sdk.launcher.core.action.ServiceSubscribeEvent
import com.tencent.qqmini.sdk.launcher.core.proxy.AsyncResult
import com.tencent.qqmini.sdk.launcher.model.MiniAppInfo
import minigame.runtime.core.feature.page.floatview.FloatView
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowNetworkInfo
import plugin.error.PluginException
import torlaza.page.DynamicPathResult
import torlaza.page.GameOptions
import torlaza.page.GameView
import torlaza.page.StatusListener
import torlaza.page.TorlaZaPage
import java.io.File

/**
 * Tests share one process, so static state such as FloatView.sCurrentNetType must be reset in
 * setUp, not left from an earlier test.
 */
@RunWith(RobolectricTestRunner::class)
class CloudGameTest {
    private lateinit var activity: Activity
    /**
     * pageId 7 comes back as the pageId of the event raised by receiveChannelMessage.
     */
    private val runtime = BaseRuntime().apply { pageId = 7 }
    private lateinit var page: TorlaZaPage
    private lateinit var view: GameView
    private var firstFrame: FirstFrameStatistic? = null
    /**
     * Throws until load() has given the page an engine, so only tests that call load() may touch
     * it.
     */
    private val engine get() = page.engine!!
    private val plugin get() = engine.contextHandler.host as DynamicPluginImpl

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        activity.applicationInfo.nativeLibraryDir = activity.filesDir.path
        network(ConnectivityManager.TYPE_WIFI, 0)
        // This is a static, and progressAt99ShowsNetworkHintAndUncoversGame expects it to change
        // to 4. Reset it so that change cannot come from an earlier test.
        FloatView.sCurrentNetType = 0
        page = TorlaZaPage(activity, MiniAppInfo(), runtime)
        page.options = GameOptions(GameOptions.GameInfo("g1", "Game", "save", GameOptions.DownloadInfo("https://example.invalid/g1.apk")))
        view = GameView(activity, page, page, page.options.gameInfo)
        page.mFloatingView = view
        activity.setContentView(view.view)
    }

    private fun network(type: Int, subtype: Int) = shadowOf(activity.getSystemService(ConnectivityManager::class.java))
        .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED))

    /** What the runtime does: asks YunGameProxy (YunGameServer, registered by MyApplication) for the plugin. */
    private fun load() {
        val launch = object : GameLaunchCallback {
            override fun onFirstFrame(statistic: FirstFrameStatistic) { firstFrame = statistic }
        }
        page.torlaZaProxy.getDynamicPath(DynamicPathResult(page, launch, true, view.rootLayout))
        idle()
    }

    /** A call of the host's module as the plugin makes it. */
    private fun module(method: String, data: Any?, callbackId: String = "") =
        engine.contextHandler.callHost(1, listOf(engine.instanceId, "torlaZa", method, data, callbackId))

    /**
     * Each recorded call holds the method name at index 1 and its data at index 2.
     */
    private fun methods() = plugin.calls.map { it[1] }

    private fun text(v: android.widget.TextView) = v.text.toString()

    @Test
    fun pluginBridgeCreatesCallsBackAndDestroys() {
        load()
        assertTrue(File(activity.filesDir, "yungame/torlaza.jar").isFile)
        val plugin = plugin
        assertEquals("torlaZa", plugin.instances[engine.instanceId])
        assertEquals(listOf("initTorlaZa"), methods())
        // with a callback id the module's answer is fired back to the plugin (no QQCustomizedProxy → -1)
        module("getOAID", null, "cb1")
        assertEquals(-1, (plugin.fired["${engine.instanceId} cb1"] as JSONObject).getInt("errCode"))
        val handler = engine.contextHandler
        engine.destroy()
        assertTrue(plugin.instances.isEmpty())
        // Destroy must also drop the class loader and host, not only the instance map.
        assertNull(handler.dexClassLoader)
        assertNull(handler.host)
    }

    @Test
    fun pathResultLoadsEngineAndAnswersWaiters() {
        val answers = mutableListOf<Any?>()
        page.pendingResults.add(AsyncResult { ok, result -> answers.addAll(listOf(ok, result)) })
        load()
        assertTrue(page.ready)
        assertEquals(listOf(true, null), answers)
        assertNotNull(firstFrame)
        // the plugin's game view is attached and the setting view kept right above it
        assertSame(view.settingView, view.rootLayout.getChildAt(1))
        assertTrue(view.loadingView.isLandscape)
        // Before any onLoadProgress the tip shows 0%, in landscape.
        assertEquals("正在为你开启游戏，请耐心等待(0%)", text(view.loadingView.tipText))
    }

    @Test
    fun startSendsGameInfoAndAnswersItsCallback() {
        load()
        var result: Pair<Boolean, String>? = null
        val callback: (Boolean, String) -> Unit = { ok, msg -> result = ok to msg }
        page.startGameInternal(callback, false)
        val options = JSONObject((plugin.calls.last()[2] as Map<*, *>)["options"] as String)
        assertEquals("g1 Game save 1", listOf("gameId", "gameName", "gameData", "callbackId").joinToString(" ") { options.getString(it) })
        assertEquals(true to "ok", result)
    }

    @Test
    fun stopRestartAndResolutionOnlyWhenReady() {
        load()
        // With ready false, all three calls are dropped; none is queued for later.
        page.ready = false
        page.stopGame(); page.restartGame("s2"); page.setResolution("hd")
        assertEquals(listOf("initTorlaZa"), methods())
        page.ready = true
        page.stopGame(); page.restartGame("s2"); page.setResolution("hd")
        assertEquals(listOf("initTorlaZa", "stopTorlaZa", "restartTorlaZa", "setResolution"), methods())
        // Index 2 is restartTorlaZa, after initTorlaZa and stopTorlaZa.
        assertEquals(mapOf("gameData" to "s2"), plugin.calls[2][2])
    }

    @Test
    fun retryAfterErrorRestartsFromZero() {
        load()
        page.gameState.progress = 100
        page.gameState.stopped = true
        // Tip text is errMsg followed by errCode in parentheses, e.g. "连接断开(3)".
        module("onLoadError", """{"errCode":3,"errMsg":"连接断开","needStopGame":true}""")
        assertEquals("连接断开(3)", text(view.loadingView.tipText))
        view.loadingView.retryView.performClick()
        // Retry must clear the progress and stopped flag left by the failed run, so it starts
        // again from 0%.
        assertEquals(0 to false, page.gameState.progress to page.gameState.stopped)
        assertEquals(listOf("stopTorlaZa", "startTorlaZa"), methods().takeLast(2))
        idle()
        assertTrue(text(view.loadingView.tipText).endsWith("(100%)"))
    }

    @Test
    fun exitFromSettingsFinishesActivity() {
        // The last child of the setting view is the exit entry.
        view.settingView.getChildAt(view.settingView.childCount - 1).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun chosenQualityReachesEngineAndReportedOneIsMarked() {
        load()
        module("onQualityUpdate", """{"qualityCfgs":[{"pId":1,"pName":"标清"},{"pId":2,"pName":"高清"}]}""")
        view.floatView.menuView.performClick()
        assertTrue(view.settingView.isShowing)
        // Child 6 holds one row per quality config, in the order the engine reported them.
        val rows = view.settingView.getChildAt(6) as ViewGroup
        rows.getChildAt(1).performClick()
        // Choosing row 1 (pId 2) sends type "hd" and marks id 2 as current before the engine
        // confirms it.
        assertEquals(mapOf("type" to "hd"), plugin.calls.last()[2])
        assertEquals(2, view.settingView.currentQuality.id)
        // The engine's report wins: it says pId 1, so row 0 becomes selected and row 1 is
        // deselected.
        module("onSetQuality", """{"pId":1,"pName":"标清","pFps":30}""")
        assertEquals("标清", view.settingView.quality.resolution)
        assertTrue(rows.getChildAt(0).isSelected && !rows.getChildAt(1).isSelected)
    }

    @Test
    fun moduleMethodsDriveTheViews() {
        load()
        val settings = view.settingView
        val loading = view.loadingView
        view.floatView.menuView.performClick()
        module("onPerformanceChange", """{"latencyState":3,"pVideoRtt":120,"pBitrate":2500,"pVideoFrameRate":59.9}""")
        // Bitrate is in kbps, so 2500 shows as 2.5Mbps. Frame rate is cut, not rounded: 59.9 shows
        // as 59fps. latencyState 3 also shows the latency warning.
        assertEquals("120ms 2.5Mbps 59fps 当前宽带", listOf(settings.latencyText, settings.bitrateText, settings.fpsText, settings.trafficLabel).joinToString(" ") { text(it) })
        assertEquals(View.VISIBLE, settings.latencyWarning.visibility)
        assertEquals("2.5Mbps", text(view.floatView.bitrateText))
        module("onQueue", """{"index":3,"waitSec":61}""")
        idle()
        // Wait time is rounded up to whole minutes: 61 s shows as 2 minutes.
        assertEquals("游戏太火热啦\n当前排队第3位，预计等待2分钟", text(loading.tipText))
        assertEquals("10秒后刷新排队信息", text(loading.queueView))
        assertEquals(View.VISIBLE, loading.downloadButton.visibility)
        module("onNoLeftTime", null)
        // Once time has run out, this menu click leaves the settings hidden.
        view.floatView.menuView.performClick()
        assertFalse(settings.isShowing)
        assertTrue(text(loading.tipText).contains("体验时长已达上限"))
        assertEquals(View.VISIBLE, loading.view.visibility)
        module("onScreenChange", """{"isLandScape":false}""")
        assertFalse(loading.isLandscape)
    }

    @Test
    fun moduleMethodsAnswerTheRuntime() {
        load()
        page.statusListener = object : StatusListener { override val config = """{"top":10}""" }
        // The position merges the listener's config ("top") with the window size measured by the
        // page.
        val position = JSONObject(module("getMenuPosition", null) as String)
        assertEquals(10, position.getInt("top"))
        assertTrue(position.getInt("windowWidth") > 0)
        module("receiveChannelMessage", """{"msg":"hi"}""")
        val event = runtime.performedActions.single() as ServiceSubscribeEvent
        assertEquals("onTorlaZaStateChange 7", "${event.event} ${event.pageId}")
        assertEquals("message hi", JSONObject(event.data).let { "${it.getString("state")} ${it.getString("msg")}" })
    }

    @Test
    fun liveCoreWithoutCreatorThrowsAndReleasedCoreDropsTheCall() {
        load()
        engine.clientHandler.exports.clear()
        engine.creator = null
        // A live core with no creator cannot rebuild the export, so the call throws.
        assertThrows(PluginException::class.java) { module("onQueue", "{}") }
        engine.clientHandler.core = null
        // With the core released the call returns null instead of throwing. The torlaZa export is
        // present again afterwards.
        assertNull(module("onQueue", "{}"))
        assertTrue(engine.clientHandler.exports.containsKey("torlaZa"))
    }

    @Test
    fun mobileNetworkPromptsAndConfirmStarts() {
        load()
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE)
        var ok: Boolean? = null
        val callback: (Boolean, String) -> Unit = { success, _ -> ok = success }
        // On a mobile network the start waits for the user's confirmation, and startTorlaZa is not
        // sent yet.
        page.startGameInternal(callback, false)
        idle()
        assertFalse("startTorlaZa" in methods())
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue("startTorlaZa" in methods())
        assertEquals(true, ok)
    }

    @Test
    fun startAnswersGoToTheMatchingCallbackOnly() {
        load()
        val got = mutableListOf<String>()
        val first: (Boolean, String) -> Unit = { ok, _ -> got += "first $ok" }
        val second: (Boolean, String) -> Unit = { ok, msg -> got += "second $ok $msg" }
        page.startGameInternal(first, true)
        page.options = GameOptions(GameOptions.GameInfo("", "none", null))
        // The empty gameId is refused at once with "no gameId".
        page.startGameInternal(second, true)
        module("onStartGameCallback", """{"callbackId":9,"errCode":0}""")
        // Exactly one entry per callback: the answer for callbackId 9 does not call either one
        // again.
        assertEquals(listOf("first true", "second false no gameId"), got)
    }

    @Test
    fun progressAt99ShowsNetworkHintAndUncoversGame() {
        load()
        module("onLoadProgress", """{"progressStatus":50}""")
        idle()
        assertEquals(View.VISIBLE, view.loadingView.view.visibility)
        // The network receiver is registered only at 99%, not at 50%.
        assertNull(view.floatView.receiver)
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE)
        module("onLoadProgress", """{"progressStatus":99}""")
        idle()
        assertEquals("正在为你开启游戏，请耐心等待(99%)", text(view.loadingView.tipText))
        // An LTE mobile network is expected to map to net type 4.
        assertEquals(4, FloatView.sCurrentNetType)
        assertEquals("当前为移动网络，请注意流量消耗", text(view.floatView.hintView))
        assertEquals(View.VISIBLE, view.floatView.hintView.visibility)
        assertNotNull(view.floatView.receiver)
        // At 99% the loading cover is removed and the game view shows.
        assertEquals(View.GONE, view.loadingView.view.visibility)
    }
}
