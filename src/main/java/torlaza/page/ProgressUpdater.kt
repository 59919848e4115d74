/*
 * Runnable that redraws the loading view for one progress value: it converts the raw value to a
 * percent through the page's GameState, writes a tip text with the percent highlighted, shows the
 * progress bar and hides retry and the loading icon. Once the percent reaches 99 it also refreshes
 * the float view's network type, posts handler messages chosen by that type and registers a
 * connectivity receiver the first time.
 */
package torlaza.page

import android.content.IntentFilter
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import com.tencent.qqmini.sdk.launcher.log.QMLog
import minigame.runtime.core.feature.page.floatview.FloatView
import minigame.runtime.core.util.common.network.NetworkUtils

class ProgressUpdater(val page: TorlaZaPage, val progress: Int) :
    Runnable {
    override fun run() {
        val view: GameView = page.mFloatingView
        val progressPercent: Int = page.gameState.toPercent(progress)
        QMLog.d("TorlaZaFloatView", "onLoadProgress")

        // 更新进度条状态
        val loadingView = view.loadingView
        // 设置进度文本
        val progressText = "正在为你开启游戏，请耐心等待(" + progressPercent + "%)"
        val styledText = SpannableString(progressText)
        // For a percent of 42 the text ends in "(42%)"; startIndex points just after "(" and
        // endIndex at "%", so only the digits 42 get the colour span.
        val startIndex: Int = progressText.indexOf("(") + 1
        val endIndex: Int = progressText.indexOf("%")
        styledText.setSpan(
            ForegroundColorSpan(Color.parseColor("#0099FF")),
            startIndex,
            endIndex,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        loadingView.tipText.text = styledText
        // Clearing the click listener drops any handler an earlier state may have set on the tip
        // text.
        loadingView.tipText.setOnClickListener(null)

        // 隐藏重试选项
        loadingView.retryView.visibility = View.GONE
        loadingView.progressLayout.visibility = View.VISIBLE
        loadingView.loadingIcon.visibility = View.GONE
        loadingView.setBarWidth((loadingView.density * 80f).toInt())
        loadingView.progress = progressPercent
        loadingView.handler.sendEmptyMessage(255)

        // 进度达到99%时处理
        if (progressPercent >= 99) {
            // 显示网络提示控制视图
            val netControlView = view.floatView
            // The type goes into the shared static FloatView.sCurrentNetType, so other FloatView
            // code sees the latest value.
            FloatView.sCurrentNetType =
                NetworkUtils.getActiveNetworkType(netControlView.view.context)
            QMLog.d(
                "TorlaZa_NetWorkTipControlView",
                "getActiveNetworkType sCurrentNetType:" + FloatView.sCurrentNetType
            )
            when (FloatView.sCurrentNetType) {
                0 -> {
                    netControlView.handler.sendEmptyMessage(262)
                    netControlView.handler.sendEmptyMessage(255)
                }
                1 -> netControlView.handler.sendEmptyMessage(262)
                else -> {
                    netControlView.handler.sendEmptyMessage(261)
                    netControlView.handler.sendEmptyMessage(255)
                }
            }
            // The null check keeps the receiver from being registered twice when several updates
            // reach 99 or more.
            if (netControlView.receiver == null) {
                netControlView.receiver = netControlView.NetworkReceiver()
                netControlView.view.context.registerReceiver(
                    netControlView.receiver,
                    IntentFilter("android.net.conn.CONNECTIVITY_CHANGE")
                )
            }
            loadingView.setLoadingState(false, true)
        }

        // 更新加载状态
        loadingView.setLoadingState(progressPercent < 99, true)
    }
}
