/*
 * Opens a browser screen for a mini app. It hands the request to a host-supplied QQCustomizedProxy
 * when ProxyManager has one, and otherwise launches a MiniFragmentLauncher fragment itself.
 */
package app.mini.browser

import android.content.Context
import android.content.Intent
import com.tencent.qqmini.sdk.core.proxy.ProxyManager
import com.tencent.qqmini.sdk.launcher.core.proxy.QQCustomizedProxy
import com.tencent.qqmini.sdk.launcher.log.QMLog
import com.tencent.qqmini.sdk.launcher.ui.MiniFragmentLauncher
import kotlin.jvm.JvmStatic

object MiniBrowserHelper {

    @JvmStatic
    fun openBrowser(
        context: Context?,
        intent: Intent?,
        fragmentType: MiniFragmentLauncher.FragmentType
    ): Boolean {
        val qqCustomizedProxy = ProxyManager.get(QQCustomizedProxy::class.java)
        if (qqCustomizedProxy != null) {
            // The proxy's result is returned unchanged, and it receives context and intent even
            // when either is null.
            return qqCustomizedProxy.startBrowserActivity(context, intent)
        }
        // No host proxy available: fall back to launching the built-in fragment.
        if (context == null) {
            QMLog.e("MiniBrowserHelper", "startBrowserActivity not in qq and context is null")
            return false
        }
        // A null intent is replaced by an empty Intent so the window-feature extra can still be
        // set.
        val browserIntent = intent ?: Intent()
        browserIntent.putExtra("public_fragment_window_feature", 1)
        MiniFragmentLauncher.start(context, browserIntent, fragmentType)
        return true
    }
}
