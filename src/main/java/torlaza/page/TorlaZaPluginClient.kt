/*
 * Bridges string-named calls from a cloud-game plugin into the page's views and runtime. `call`
 * handles requests that need live objects, such as display metrics, the OAID proxy or an attached
 * `View`, directly. Any other request whose params are null or a String goes on to `handleMethod`,
 * which parses the params as JSON and updates the `GameView` returned by `page.getFloatingView()`.
 * Every handled method returns `Unit` and an unknown method returns null. Quality entries are
 * turned into `QualityConfig` by `parseQuality` for both the list and the single-quality updates.
 */
package torlaza.page

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.DisplayMetrics
import android.view.View
import android.widget.FrameLayout
import com.tencent.qqmini.sdk.action.PageAction
import com.tencent.qqmini.sdk.core.manager.ThreadManager
import com.tencent.qqmini.sdk.core.proxy.ProxyManager
import com.tencent.qqmini.sdk.launcher.core.action.ServiceSubscribeEvent
import com.tencent.qqmini.sdk.launcher.core.proxy.AsyncResult
import com.tencent.qqmini.sdk.launcher.core.proxy.QQCustomizedProxy
import com.tencent.qqmini.sdk.launcher.log.QMLog
import com.tencent.qqmini.sdk.launcher.utils.DisplayUtil
import minigame.runtime.core.feature.page.floatview.FloatView
import org.json.JSONObject
import plugin.cache.ModuleInstance
import torlaza.page.widget.SettingControlView

class TorlaZaPluginClient(val page: TorlaZaPage) : ModuleInstance {

    /**
     * Adapts the proxy's `AsyncResult` to the plugin's callback. On success the proxy's own result
     * object is passed on with `errCode` 0 added; on failure or a null result a new object with
     * `errCode` -1 is sent.
     */
    class OaidCallback(private val callback: ((Any?) -> Unit)?) : AsyncResult {
        override fun onReceiveResult(success: Boolean, result: JSONObject?) {
            if (success && result != null) {
                callback?.invoke(result.put("errCode", 0))
                return
            }
            callback?.invoke(JSONObject().put("errCode", -1))
        }
    }

    override fun call(method: String, params: Any?, callback: ((Any?) -> Unit)?): Any? {
        QMLog.i("TorlaZaPluginClient", "call client, method:$method params:$params")
        when (method) {
            "getMenuPosition" -> {
                val displayMetrics: DisplayMetrics = DisplayUtil.getDisplayMetrics(this.page.activity)
                // Converts the screen width to density-independent units. For example, 1080 px at
                // density 2.75 gives 392.7, which rounds to 393; 393 plus 0.5 truncates back to
                // 393.
                val windowWidth: Int = (Math.round(displayMetrics.widthPixels / displayMetrics.density.toDouble()) + 0.5f).toInt()
                val config: String? = this.page.statusListener?.config
                // A null or empty config is handed back unchanged. A config that is not valid JSON
                // makes the `JSONObject` constructor throw out of `call`.
                if (TextUtils.isEmpty(config)) {
                    return config
                }
                val jsonObject = JSONObject(config!!)
                jsonObject.put("windowWidth", windowWidth)
                return jsonObject.toString()
            }
            "getOAID" -> {
                val proxy = ProxyManager.get(QQCustomizedProxy::class.java)
                if (proxy != null) {
                    // The result arrives later through `OaidCallback`, so `Unit` only means the
                    // request was started.
                    proxy.getOAID(true, OaidCallback(callback))
                    return Unit
                }
                // With no proxy, the caller gets -1 through the callback right away. The return
                // value is the callback's result, or null when there is no callback.
                return callback?.invoke(JSONObject().put("errCode", -1))
            }
            "onNoLeftTime" -> {
                // Shows a blocking notice that today's playtime limit is reached. It also turns
                // off the settings panel and hides the timer, queue and download controls.
                val gameView = this.page.getFloatingView() as GameView
                gameView.settingView.setInteractive(false)
                val ctrlView = gameView.loadingView
                ctrlView.tipText.text = "温馨提示\n今日小游戏体验时长已达上限，\n建议下载手游APP继续游戏。"
                ctrlView.tipText.setOnClickListener(null)
                ctrlView.timerView.visibility = View.GONE
                ctrlView.queueView.visibility = View.GONE
                ctrlView.downloadButton.visibility = View.GONE
                // Fills the bar to the full ratio. For example, a ratio of 0.5 gives 50, whereas
                // the queue branch uses 80.
                ctrlView.setProgress((ctrlView.progressRatio * 100.0f).toInt())
                gameView.loadingView.showLoading(true, true)
                return Unit
            }
            "onGameViewAttached" -> {
                // Only a `View` argument is handled here. If the view is not a child of
                // `rootLayout`, the layout is left as it is.
                if (params !is View) {
                    return null
                }
                val gameView = this.page.getFloatingView() as GameView
                val indexOfChild = gameView.rootLayout.indexOfChild(params)
                if (indexOfChild >= 0) {
                    // keep the setting view directly above the game view
                    gameView.rootLayout.removeView(gameView.settingView)
                    gameView.rootLayout.addView(gameView.settingView, indexOfChild + 1)
                }
                return Unit
            }
            else -> {
                // Non-String params such as other objects are rejected with null and never reach
                // `handleMethod`.
                if (params == null || params is String) {
                    return handleMethod(method, params, callback)
                }
                return null
            }
        }
    }

    fun handleMethod(method: String, params: String?, callback: ((Any?) -> Unit)?): Any? {
        if (params == null) return null
        // Malformed JSON makes this constructor throw to the caller. Missing keys read below fall
        // back to the defaults of the `opt*` getters.
        val data = JSONObject(params)
        when (method) {
            "onLoadError" -> {
                (this.page.getFloatingView() as GameView).showError(
                    data.optInt("errCode"),
                    data.optString("errMsg"),
                    data.optBoolean("needStopGame")
                )
                return Unit
            }
            "onLoadProgress" -> {
                // This is the one branch here that posts its work to the UI handler. The other
                // branches change views on the thread that called `call`.
                ThreadManager.getUIHandler().post(ProgressUpdater(this.page, data.optInt("progressStatus")))
                return Unit
            }
            "onPerformanceChange" -> {
                val gameView = this.page.getFloatingView() as GameView
                val latencyState = data.optInt("latencyState")
                val videoRtt = data.optLong("pVideoRtt")
                val bitrate = data.optLong("pBitrate")
                val frameRate = data.optDouble("pVideoFrameRate")
                val settingView = gameView.settingView
                // Latency, bitrate, traffic and fps fields are refreshed only while the panel is
                // showing. The floating bitrate label further down is updated on every event.
                if (settingView.isShowing) {
                    QMLog.d(
                        "torlaza_SettingControlView",
                        "onPerformanceChange pVideoRtt:$videoRtt pBitrate:$bitrate pVideoFramerate:$frameRate latencyState:$latencyState"
                    )
                    settingView.latencyText.text = "${videoRtt}ms"
                    settingView.bitrateText.text = SettingControlView.formatBitrate(bitrate)
                    val networkType: Int = FloatView.sCurrentNetType
                    // Network types 0 and 1 hide the traffic view and relabel the row. Every other
                    // value shows the view.
                    if (networkType == 0 || networkType == 1) {
                        settingView.trafficView.visibility = View.GONE
                        settingView.trafficLabel.text = "当前宽带"
                    } else {
                        settingView.trafficView.visibility = View.VISIBLE
                        settingView.trafficLabel.text = "流量消耗"
                    }
                    // A `latencyState` outside 1–3 leaves the previous colour and warning
                    // visibility in place.
                    if (latencyState == 1) {
                        settingView.latencyText.setTextColor(Color.parseColor("#15D173"))
                        settingView.latencyWarning.visibility = View.GONE
                    } else if (latencyState == 2) {
                        settingView.latencyText.setTextColor(Color.parseColor("#FFC300"))
                        settingView.latencyWarning.visibility = View.VISIBLE
                    } else if (latencyState == 3) {
                        settingView.latencyText.setTextColor(Color.parseColor("#F74C30"))
                        settingView.latencyWarning.visibility = View.VISIBLE
                    }
                    // The frame rate is truncated, not rounded, so 59.9 shows as `59fps`.
                    settingView.fpsText.text = "${frameRate.toInt()}fps"
                }
                gameView.floatView.bitrateText.text = SettingControlView.formatBitrate(bitrate)
                return Unit
            }
            "onQualityUpdate" -> {
                val arrayList = ArrayList<QualityConfig>()
                val qualityArray = data.optJSONArray("qualityCfgs")
                // A missing `qualityCfgs` array returns null, and the settings view keeps its old
                // qualities.
                if (qualityArray == null) {
                    return null
                }
                val length = qualityArray.length()
                for (i in 0 until length) {
                    // A non-object entry gives null from `optJSONObject`, which `parseQuality`
                    // cannot accept.
                    arrayList.add(parseQuality(qualityArray.optJSONObject(i)))
                }
                (this.page.getFloatingView() as GameView).settingView.setQualities(arrayList)
                return Unit
            }
            "onScreenChange" -> {
                val isLandscape = data.optBoolean("isLandScape")
                val gameView = this.page.getFloatingView() as GameView
                QMLog.d("TorlaZaFloatView", "onScreenChange isLandScape:$isLandscape")
                val floatView = gameView.floatView
                // In landscape, the status, menu and hint views are pushed down by 90 dp, for
                // example 270 px at density 3. Portrait leaves their margins as they were.
                if (isLandscape) {
                    val density = floatView.statusView.resources.displayMetrics.density
                    val statusParams = floatView.statusView.layoutParams as FrameLayout.LayoutParams
                    val topMargin = (density * 90.0f).toInt()
                    statusParams.topMargin = topMargin
                    floatView.statusView.layoutParams = statusParams
                    val menuParams = floatView.menuView.layoutParams as FrameLayout.LayoutParams
                    menuParams.topMargin = topMargin
                    floatView.menuView.layoutParams = menuParams
                    val hintParams = floatView.hintView.layoutParams as FrameLayout.LayoutParams
                    hintParams.topMargin = topMargin
                    floatView.hintView.layoutParams = hintParams
                }
                val ctrlView = gameView.loadingView
                // The loading view is re-laid out only when the orientation actually changes, and
                // its stored flag is updated after `applyOrientation`.
                if (ctrlView.isLandscape != isLandscape) {
                    ctrlView.applyOrientation(isLandscape)
                    ctrlView.isLandscape = isLandscape
                }
                QMLog.d("TorlaZa_LoadingControlView", "onScreenChange isLandScape:${ctrlView.isLandscape}")
                return Unit
            }
            "onSetQuality" -> {
                val quality: QualityConfig = parseQuality(data)
                val settingView = (this.page.getFloatingView() as GameView).settingView
                settingView.quality = quality
                // The new quality is assigned first, and then the view applies whatever
                // `currentQuality` reports.
                settingView.setQuality(settingView.currentQuality)
                return Unit
            }
            "onQueue" -> {
                val gameView = this.page.getFloatingView() as GameView
                data.optInt("status")
                val queueIndex = data.optInt("index")
                data.optInt("total")
                val waitSec = data.optInt("waitSec")
                data.optString("msg")
                data.optLong("startQueueTime")
                QMLog.d("TorlaZaFloatView", "onQueue")
                val ctrlView = gameView.loadingView
                // The wait is rounded up to whole minutes. For example, 90 seconds gives 1.5,
                // which becomes 2, and 0 seconds stays 0.
                val waitMinutes = Math.ceil((waitSec / 60.0f).toDouble()).toInt()
                val text = SpannableString("游戏太火热啦\n当前排队第" + queueIndex + "位，预计等待" + waitMinutes + "分钟")
                // highlight the queue position and the waiting minutes
                text.setSpan(
                    ForegroundColorSpan(Color.parseColor("#0099FF")), 12,
                    ("游戏太火热啦\n当前排队第" + queueIndex).length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                // The second span covers only the minutes digits. With index 3 and 2 minutes, the
                // first span is 12..13, because the 12-character prefix ends at offset 12, and
                // this one starts right after the fixed wait text.
                text.setSpan(
                    ForegroundColorSpan(Color.parseColor("#0099FF")),
                    ("游戏太火热啦\n当前排队第" + queueIndex + "位，预计等待").length,
                    ("游戏太火热啦\n当前排队第" + queueIndex + "位，预计等待" + waitMinutes).length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                ctrlView.tipText.text = text
                ctrlView.tipText.setOnClickListener(null)
                val downloadInfo = ctrlView.gameInfo.downloadInfo
                // The download button is only ever made visible here, when the game has a
                // non-empty download URL. Otherwise its current visibility stays.
                if (downloadInfo != null && !TextUtils.isEmpty(downloadInfo.downloadUrl)) {
                    ctrlView.downloadButton.visibility = View.VISIBLE
                }
                ctrlView.timerView.visibility = View.GONE
                ctrlView.queueView.visibility = View.VISIBLE
                ctrlView.setProgress((ctrlView.progressRatio * 80.0f).toInt())
                // Restarts a 10-second countdown driven by message 255 on the view's handler.
                ctrlView.countdownSeconds = 10
                ctrlView.countdownHandler.sendEmptyMessage(255)
                gameView.loadingView.showLoading(true, true)
                return Unit
            }
            "onStartGameCallback" -> {
                val callbackId = data.optInt("callbackId")
                val errCode = data.optInt("errCode")
                val errMsg = data.optString("errMsg")
                // Callbacks are looked up by id and held weakly. A missing id or a collected
                // callback is ignored silently.
                val weakReference = this.page.callbacks[callbackId]
                if (weakReference != null) {
                    // Success means `errCode` is 0, so a payload with no `errCode` also counts as
                    // success because `optInt` returns 0.
                    weakReference.get()?.invoke(errCode == 0, errMsg)
                }
                return Unit
            }
            "receiveChannelMessage" -> {
                try {
                    // Tags the payload as a message before it is forwarded as an
                    // onTorlaZaStateChange event to the current page.
                    data.put("state", "message")
                    val runtime = this.page.runtime
                    val message = data.toString()
                    val pageAction = PageAction.obtain(this.page.runtime)
                    runtime.performAction(ServiceSubscribeEvent.obtain("onTorlaZaStateChange", message, pageAction.pageId))
                } catch (e: Exception) {
                    // Failures are only logged, and the method still returns `Unit`.
                    QMLog.e("TorlaZaPage", "receiveTorlaZaMessage error.", e)
                }
                return Unit
            }
            else -> return null
        }
    }

    /**
     * Maps the plugin's `p`-prefixed JSON keys into the constructor argument order of
     * `QualityConfig`. Absent keys become 0, false or the `optString` default.
     */
    fun parseQuality(json: JSONObject): QualityConfig {
        return QualityConfig(
            json.optInt("pId"),
            json.optInt("pBandwidthMax"),
            json.optInt("pBandwidthMin"),
            json.optBoolean("pIsDefault"),
            json.optString("pName"),
            json.optInt("pFps"),
            json.optInt("pResWidth"),
            json.optInt("pResHeight"),
            json.optBoolean("pForVip"),
            json.optString("pVideoCodec"),
            json.optInt("superResolutionType")
        )
    }
}
