package qm_m.qm_a.qm_b.qm_a.agreement

import android.content.DialogInterface

/**
 * 弹窗按钮点击回调包装类
 *
 * 将 [DialogInterface.OnClickListener] 委托给 Kotlin lambda。
 *
 * @property callback 按钮点击回调
 */
internal class DialogClickListener(
    private val callback: (DialogInterface) -> Unit
) : DialogInterface.OnClickListener {
    /**
     * The button index is dropped, so the same callback runs whichever button this listener is
     * attached to.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        callback.invoke(dialog)
    }
}
