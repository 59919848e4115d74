/*
 * Receives the dynamic-path lookup result, builds a PluginInstance from the returned path, stores
 * it on the page and initialises it, then marks the page ready. Whatever the outcome, every
 * AsyncResult queued in the page's pendingResults is then told whether the lookup succeeded, with
 * a null result.
 */
package torlaza.page

import android.view.ViewGroup
import com.tencent.mobileqq.triton.engine.GameLaunchCallback
import com.tencent.mobileqq.triton.statistic.FirstFrameStatistic
import com.tencent.qqmini.sdk.launcher.core.proxy.AsyncResult
import com.tencent.qqmini.sdk.launcher.log.QMLog
import dynamic.bridge.plugin.PluginInstance
import org.json.JSONObject

class DynamicPathResult(
    val page: TorlaZaPage,
    val launchCallback: GameLaunchCallback?,
    val landscape: Boolean,
    val rootView: ViewGroup
) : AsyncResult {
    override fun onReceiveResult(success: Boolean, result: JSONObject?) {
        QMLog.i(
            "TorlaZaPage",
            "getDynamicPath path:$result"
        )
        // The first-frame statistic is reported with zeros before the success check, so it fires
        // even when the lookup failed.
        launchCallback?.onFirstFrame(FirstFrameStatistic(0, 0))
        if (success && result != null) {
            val path = result.optString("path")
            val engine = PluginInstance(page)
            page.engine = engine
            engine.init(
                page.activity, path, "torlaZa",
                HashMap()
            )
            engine.callModuleMethod(
                "initTorlaZa", page.activity, mapOf(
                    "isLandscape" to landscape,
                    "miniAppInfo" to page.miniAppInfo,
                    "rootView" to rootView
                )
            )
            // Set only after initTorlaZa, so stop, restart and setResolution stay no-ops until the
            // engine is set up.
            page.ready = true
        }
        // Waiting callers get only the success flag; the path JSON is not forwarded to them.
        page.pendingResults.forEach { cb ->
            cb.onReceiveResult(
                success,
                null
            )
        }
    }
}
