package torlaza.page

import android.app.AlertDialog

/**
 * Asks before a start on a mobile network; confirming resumes the start through the page.
 */
class MobileNetworkTask(val gameView: GameView) : Runnable {
    override fun run() {
        // Cancel only closes the dialog; onGameConfirm is then never called.
        AlertDialog.Builder(gameView.view.context)
            .setMessage("当前为移动网络，继续游戏将消耗流量")
            .setPositiveButton("继续游戏") { _, _ -> gameView.client.onGameConfirm() }
            .setNegativeButton("取消", null)
            .show()
    }
}
