package qm_m.qm_a.qm_b.qm_a.startup

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import app.mini.browser.MiniBrowserHelper
import com.tencent.qqmini.sdk.launcher.ui.MiniFragmentLauncher

/**
 * 协议链接点击区域，点击后在浏览器中打开链接地址
 *
 * @property underline 链接文字是否带下划线
 * @property listener  打开后的额外点击回调
 */
class AgreementLinkSpan(
    private val activity: Activity,
    private val info: LinkSpanInfo,
    private val underline: Boolean,
    private val listener: View.OnClickListener?
) : ClickableSpan() {

    override fun onClick(widget: View) {
        // The URL opens in the mini browser as a view intent.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(info.url))
        MiniBrowserHelper.openBrowser(activity, intent, MiniFragmentLauncher.FragmentType.BROWSER)
        // The extra listener runs after the browser opens, not in its place.
        listener?.onClick(widget)
    }

    override fun updateDrawState(ds: TextPaint) {
        // Calling super first keeps the link colour; only the underline follows the flag.
        super.updateDrawState(ds)
        ds.isUnderlineText = underline
    }
}
