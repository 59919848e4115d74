/*
 * Callback used for retried starts; it only logs the success flag and ignores the message.
 */
package torlaza.page

import com.tencent.qqmini.sdk.launcher.log.QMLog

object RetryResultLogger :
    (Boolean, String) -> Unit {
    override fun invoke(isSuccess: Boolean, msg: String) {
        QMLog.d(
            "TorlaZaPage", "onRetryGame isSuccess:" + isSuccess
        )
    }
}
