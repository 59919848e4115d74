package minigame.runtime.core.feature.page.floatview

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import minigame.runtime.core.util.common.network.NetworkUtils

/**
 * Floats over the game: the stream status, the menu button and the network hint. Messages: 261
 * mobile hint, 262 non-mobile hint, 255 show the hint for a while.
 */
class FloatView(context: Context) {
    companion object {
        /**
         * Shared by every instance: it holds the last type any receiver saw, and 0 before the
         * first broadcast.
         */
        var sCurrentNetType = 0
    }

    val view = FrameLayout(context)
    val bitrateText = TextView(context)
    val statusView = LinearLayout(context)
    val menuView = TextView(context)
    val hintView = TextView(context)
    /**
     * Nothing in this class creates or registers it.
     */
    var receiver: NetworkReceiver? = null

    /**
     * Bound to the main looper, so the views are always changed on the UI thread.
     */
    val handler = Handler(Looper.getMainLooper()) { msg ->
        when (msg.what) {
            261 -> hintView.text = "当前为移动网络，请注意流量消耗"
            // Only types 0 and 1 reach here. 0 means no connection; 1 is shown as Wi-Fi.
            262 -> hintView.text = if (sCurrentNetType == 0) "网络未连接，请检查网络" else "当前为WiFi网络"
            255 -> {
                hintView.visibility = View.VISIBLE
                // The hide is never cancelled, so each 255 schedules its own hide 3 s later.
                hintView.postDelayed({ hintView.visibility = View.GONE }, 3000)
            }
        }
        // Returning true marks every message as handled.
        true
    }

    init {
        val wrap = ViewGroup.LayoutParams.WRAP_CONTENT
        bitrateText.setTextColor(Color.WHITE)
        statusView.addView(bitrateText)
        view.addView(statusView, FrameLayout.LayoutParams(wrap, wrap, Gravity.TOP or Gravity.START))
        menuView.text = "菜单"
        menuView.setTextColor(Color.WHITE)
        menuView.setBackgroundColor(Color.parseColor("#80000000"))
        view.addView(menuView, FrameLayout.LayoutParams(wrap, wrap, Gravity.TOP or Gravity.END))
        hintView.setTextColor(Color.WHITE)
        hintView.setBackgroundColor(Color.parseColor("#B3000000"))
        hintView.visibility = View.GONE
        view.addView(hintView, FrameLayout.LayoutParams(wrap, wrap, Gravity.TOP or Gravity.CENTER_HORIZONTAL))
    }

    /**
     * Follows connectivity changes with the matching hint.
     */
    inner class NetworkReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            sCurrentNetType = NetworkUtils.getActiveNetworkType(context)
            // Types 2 to 6 are mobile networks. The text message is queued before 255, so the hint
            // already has its text when it appears.
            handler.sendEmptyMessage(if (sCurrentNetType in 2..6) 261 else 262)
            handler.sendEmptyMessage(255)
        }
    }
}
