package torlaza.page

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import minigame.runtime.core.feature.page.floatview.FloatView
import minigame.runtime.core.feature.plugin.PluginClient
import torlaza.page.widget.LoadingControlView
import torlaza.page.widget.SettingControlView

/**
 * The page's views: rootLayout takes the engine's game view and the setting panel; the float view
 * and the loading view lie over it.
 */
class GameView(
    context: Context,
    val client: PluginClient,
    provider: ConfigProvider,
    gameInfo: GameOptions.GameInfo
) : FloatingController {
    val view = FrameLayout(context)
    val rootLayout = FrameLayout(context)
    val settingView = SettingControlView(context, provider, client)
    val floatView = FloatView(context)
    val loadingView = LoadingControlView(context, gameInfo, client)

    /**
     * The order of addView sets the z-order: rootLayout lies lowest, then the float view, with the
     * loading view on top.
     */
    init {
        rootLayout.addView(settingView)
        view.addView(rootLayout)
        view.addView(floatView.view)
        view.addView(loadingView.view)
        // The menu only toggles the panel; the panel will not open while it is not interactive.
        floatView.menuView.setOnClickListener { settingView.toggle() }
    }

    fun showMessage(progress: Int, message: String, show: Boolean) {
        loadingView.tipText.text = message
        loadingView.setProgress(progress)
        loadingView.showLoading(show, true)
    }

    /**
     * An error that stopped the game offers a retry.
     */
    fun showError(errCode: Int, errMsg: String, needStopGame: Boolean) {
        // The code follows the message in parentheses, e.g. "timeout(3)".
        loadingView.tipText.text = "$errMsg($errCode)"
        loadingView.progressLayout.visibility = View.GONE
        loadingView.loadingIcon.visibility = View.GONE
        // Without a stopped game there is nothing to retry, so the retry button stays hidden.
        loadingView.retryView.visibility = if (needStopGame) View.VISIBLE else View.GONE
        // The loading view is always shown with touches blocked, so the game beneath takes no
        // input.
        loadingView.showLoading(true, true)
    }
}
