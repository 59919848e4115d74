/*
 * Holds the state of one game session and drives the plugin engine that runs it. DynamicPathResult
 * assigns engine and sets ready; stopGame, restartGame and setResolution do nothing until then,
 * while applyQuality and setKeepAlive only need a non-null engine. Starting goes through
 * startGameInternal, which may park a non-null callback in pendingCallback and show a
 * confirmation, and onGameConfirm resumes it with confirmed set. Each start registers its callback
 * under a fresh id that is also written into the options JSON sent to the engine.
 */
package torlaza.page

import android.app.Activity
import android.view.ViewGroup
import com.tencent.qqmini.sdk.core.manager.ThreadManager
import com.tencent.qqmini.sdk.core.proxy.ProxyManager
import com.tencent.qqmini.sdk.launcher.core.BaseRuntime
import com.tencent.qqmini.sdk.launcher.core.proxy.AsyncResult
import com.tencent.qqmini.sdk.launcher.core.proxy.YunGameProxy
import com.tencent.qqmini.sdk.launcher.log.QMLog
import com.tencent.qqmini.sdk.launcher.model.MiniAppInfo
import minigame.runtime.core.feature.page.floatview.GameState
import dynamic.bridge.plugin.InstanceHost
import dynamic.bridge.plugin.PluginDelegate
import minigame.runtime.core.feature.plugin.PluginClient
import dynamic.bridge.plugin.PluginInstance
import minigame.runtime.core.util.common.network.NetworkUtils
import org.json.JSONObject
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class TorlaZaPage(
    val activity: Activity,
    val miniAppInfo: MiniAppInfo,
    val runtime: BaseRuntime
) : PluginClient, ConfigProvider, PluginDelegate {
    lateinit var options: GameOptions
    val torlaZaProxy: YunGameProxy = ProxyManager.get(YunGameProxy::class.java).also { it.init() }
    /**
     * Callbacks are held weakly, so one that nothing else references can be collected before it is
     * looked up by its id.
     */
    val callbacks = ConcurrentHashMap<Int, WeakReference<(Boolean, String) -> Unit>>()
    lateinit var mFloatingView: GameView
    var statusListener: StatusListener? = null
    var nextCallbackId = 1
    val gameState = GameState()
    var pendingResults = CopyOnWriteArrayList<AsyncResult>()
    var engine: PluginInstance? = null
    var pendingCallback: WeakReference<(Boolean, String) -> Unit>? = null
    var ready = false
    var container: ViewGroup? = null

    override fun onGameConfirm() {
        QMLog.d("TorlaZaPage", "onGameConfirm")
        // If the weak reference was cleared or never set, the game still starts, just without a
        // callback.
        startGameInternal(this.pendingCallback?.get(), true)
    }

    override fun onExitGame() {
        QMLog.i("TorlaZaPage", "onExitGame")
        this.activity.finish()
    }

    override fun onRetryGame(isSuccess: Boolean) {
        QMLog.d("TorlaZaPage", "onRetryGame:$isSuccess")
        this.gameState.progress = 0
        this.gameState.stopped = false
        this.stopGame()
        // RetryResultLogger is a singleton object, so its weak reference in callbacks is not
        // cleared; confirmed is true, so a retry skips the network dialog.
        this.startGameInternal(RetryResultLogger, true)
    }

    override fun applyQuality(qualityCfg: QualityConfig): QualityConfig {
        this.engine?.let { inst ->
            val type = when (qualityCfg.resolution) {
                "标清" -> "standard"
                "高清" -> "hd"
                "超清" -> "ultra"
                "自动" -> "auto"
                else -> ""
            }
            inst.callMethod("setResolution", mapOf("type" to type))
        }
        return qualityCfg
    }

    fun setResolution(type: String) {
        if (!this.ready) return
        
        this.engine?.callMethod("setResolution", mapOf("type" to type))
    }

    /**
     * With confirmed true the network condition short-circuits, so mFloatingView is not read on
     * that path; otherwise it must already be initialised.
     */
    fun startGameInternal(
        callback: ((Boolean, String) -> Unit)?,
        confirmed: Boolean
    ) {
        // 移动网络下需先弹窗确认
        if (!confirmed && NetworkUtils.getActiveNetworkType(mFloatingView.view.context) in 2..6) {
            ThreadManager.getUIHandler().post(MobileNetworkTask(this.mFloatingView))
            if (callback != null) {
                this.pendingCallback = WeakReference(callback)
            }
            QMLog.i(
                "TorlaZaPage",
                "[startTorlaZaInternal] current net on mobile and choose dialog to make sure"
            )
            return
        }
        
        if (callback != null) {
            callbacks[this.nextCallbackId] = WeakReference(callback)
        }
        // options must be initialised before any start, or this lateinit read throws.
        this.options.gameInfo.callbackId = this.nextCallbackId
        
        this.engine?.let { inst ->
            val info = this.options.gameInfo
            val json = JSONObject()
                .put("gameId", info.gameId)
                .put("gameName", info.gameName)
                .put("gameData", info.gameData)
                .put("callbackId", info.callbackId)
            
            inst.callMethod("startTorlaZa", mapOf("options" to json.toString()))
        }
        // The id advances even when no engine exists or no callback was given, so consecutive
        // starts get distinct ids: the first start uses 1, the next 2.
        this.nextCallbackId++
    }

    fun stopGame() {
        if (!this.ready) return
        
        this.engine?.callModuleMethod("stopTorlaZa")
    }

    fun restartGame(gameData: String?) {
        if (!this.ready) return

        this.engine?.callModuleMethod("restartTorlaZa", mapOf("gameData" to gameData))
    }

    /**
     * The cast throws ClassCastException for any InstanceHost that is not a PluginInstance; the
     * creator builds a new TorlaZaPluginClient each time it is called.
     */
    fun bindRuntime(export: InstanceHost) {
        (export as PluginInstance).creator = { TorlaZaPluginClient(this) }
    }

    fun setKeepAlive(isAlive: Boolean) {
        this.engine?.callMethod("setKeepAlive", mapOf("isAlive" to isAlive))
    }

    fun getFloatingView(): FloatingController {
        return this.mFloatingView
    }
}
