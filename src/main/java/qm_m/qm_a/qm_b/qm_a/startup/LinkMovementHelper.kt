package qm_m.qm_a.qm_b.qm_a.startup

import android.text.method.LinkMovementMethod
import android.text.method.MovementMethod

/**
 * 让文本中的链接可点击的移动方式
 */
object LinkMovementHelper {
    /**
     * Returns the shared LinkMovementMethod; a TextView needs it before its spans take clicks.
     */
    val instance: MovementMethod
        get() = LinkMovementMethod.getInstance()
}
