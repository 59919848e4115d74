/*
 * Runs after a check that found the agreement stored as signed. If the query succeeds and reports
 * the agreement as compulsory and unsigned, the stored flag is reset to false, so the next
 * checkUserAgreement queries again and shows the dialog.
 */
package qm_m.qm_a.qm_b.qm_a.agreement

import com.tencent.qqmini.sdk.core.proxy.ProxyManager
import com.tencent.qqmini.sdk.launcher.core.proxy.MiniAppProxy

/**
 * 用户协议状态回调
 *
 * 当查询到协议为强制且未签署时，将本地状态重置为未签署。
 *
 * @property appId 当前游戏 AppId
 */
class AgreementUpdateCallback(
    private val appId: String
) : (Boolean, UserAgreementData?) -> Unit {
    override fun invoke(requestSuccess: Boolean, data: UserAgreementData?) {
        if (data != null && requestSuccess && !data.isSigned && data.isCompulsory) {
            val account = ProxyManager.get(MiniAppProxy::class.java).account
            UserAgreementManager.saveAgreementState(appId, account, false)
        }
    }
}
