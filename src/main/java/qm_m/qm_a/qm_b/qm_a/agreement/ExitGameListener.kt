package qm_m.qm_a.qm_b.qm_a.agreement

import android.app.Activity
import android.content.DialogInterface

/**
 * 不同意协议时退出游戏
 */
internal class ExitGameListener(
    private val activity: Activity
) : DialogInterface.OnClickListener {
    /**
     * Dismiss first so the dialog's window does not outlive the finished activity.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        activity.finish()
    }
}
