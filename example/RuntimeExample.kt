import android.app.Activity
import android.os.Bundle
import android.os.Looper
import android.os.ResultReceiver
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.openlogin.LoginDialogFragment
import app.openlogin.LogoutDialog
import com.tellerel.core.dao.SpConsts
import com.tencent.qqmini.sdk.core.proxy.ProxyManager
import com.tencent.qqmini.sdk.launcher.core.BaseRuntime
import com.tencent.qqmini.sdk.launcher.core.proxy.ChannelProxy
import com.tencent.qqmini.sdk.launcher.core.proxy.WnsConfigProxy
import com.tencent.qqmini.sdk.launcher.model.MiniAppInfo
import com.tencent.qqmini.sdk.server.AgreementServer
import com.tencent.qqmini.sdk.server.WnsConfigServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import qm_m.qm_a.qm_b.qm_a.agreement.UserAgreementManager
import qm_m.qm_a.qm_b.qm_a.startup.DeviceInfoCache
import qm_m.qm_a.qm_b.qm_a.startup.DeviceInitTask
import qm_m.qm_a.qm_b.qm_a.startup.DiskCacheTrimTask
import torlaza.page.DynamicPathResult
import torlaza.page.GameOptions
import torlaza.page.GameView
import torlaza.page.ProgressMessageTask
import torlaza.page.TorlaZaPage
import java.io.File
import java.io.RandomAccessFile
import java.lang.ref.WeakReference

/** Plays the mini-game runtime's part: opens each module entry as the runtime does and prints what it shows or returns. */
@RunWith(RobolectricTestRunner::class)
class RuntimeExample {
    /**
     * Runs every task queued on Robolectric's paused main looper, so posted UI work is done before
     * texts are read.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Collects the non-blank text of visible TextViews depth first; buttons count too. A hidden
     * view hides its whole subtree.
     */
    private fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOf(v.text.toString()).filter { it.isNotBlank() }
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun run() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        activity.applicationInfo.nativeLibraryDir = activity.filesDir.path // Android's part before a plugin loads
        // The same id names the cache folder made further down.
        SpConsts.uid = "10001"

        val login = LoginDialogFragment()
        login.loginArgs = Bundle().apply {
            putParcelable("intent_key_login_receiver", object : ResultReceiver(null) {
                override fun onReceiveResult(code: Int, data: Bundle?) = println("login result: $code ${data?.keySet()}")
            })
        }
        login.show(activity.fragmentManager, "login")
        // The fragment builds its dialog only when the looper runs, so loginDialog is read after
        // this.
        idle()
        println("login dialog shows: ${texts(login.loginDialog.window!!.decorView)}")

        val logout = LogoutDialog(activity, MiniAppInfo()).apply { show() }
        println("logout dialog shows: ${texts(logout.window!!.decorView)}")

        // The platform's side: the agreement switch on and an agreement for game1.
        (ProxyManager.get(WnsConfigProxy::class.java) as WnsConfigServer).setToggle("minigame_user_agreement", true)
        (ProxyManager.get(ChannelProxy::class.java) as AgreementServer)
            .setAgreement("game1", "1", true, "用户协议", "请阅读《隐私政策》后开始游戏", mapOf("《隐私政策》" to "https://example.com/privacy"))
        UserAgreementManager.checkUserAgreement(activity, "game1") { println("agreement check: game may start") }
        val end = System.currentTimeMillis() + 5000
        // Polls for up to 5 s, idling every 10 ms, until a dialog newer than the logout one
        // appears. After the timeout the print below may still show the logout dialog.
        while (ShadowDialog.getLatestDialog() == logout && System.currentTimeMillis() < end) { Thread.sleep(10); idle() }
        println("agreement dialog shows: ${ShadowDialog.getLatestDialog()?.window?.decorView?.let { texts(it) }}")

        val page = TorlaZaPage(activity, MiniAppInfo(), BaseRuntime())
        page.options = GameOptions(GameOptions.GameInfo("g1", "Game", "", GameOptions.DownloadInfo("")))
        page.mFloatingView = GameView(activity, page, page, page.options.gameInfo)
        activity.setContentView(page.mFloatingView.view)
        page.torlaZaProxy.getDynamicPath(DynamicPathResult(page, null, true, page.mFloatingView.rootLayout))
        // Lets the work posted by getDynamicPath run before ready and engine are read.
        idle()
        println("cloud page: ready=${page.ready}, engine=${page.engine?.javaClass?.simpleName}, shows: ${texts(page.mFloatingView.view)}")

        ProgressMessageTask(page, 42, "正在加载").run()
        println("progress message shows: ${texts(page.mFloatingView.loadingView.view)}, progress=${page.mFloatingView.loadingView.progress}")

        DeviceInitTask(WeakReference(activity)).run()
        println("device info: notchHeight=${DeviceInfoCache.notchHeight}, benchmarkLevel=${DeviceInfoCache.benchmarkLevel}")

        val cache = File(activity.cacheDir, "minigame/10001").apply { mkdirs() }
        // Three 4 MiB files (4 shl 20 = 4,194,304 bytes) aged 1, 2 and 3 s. That is 12 MiB
        // together, above a 10 MB limit, and 8 MiB once the oldest, pkg1, is gone.
        val files = (1..3).map { i -> File(cache, "pkg$i").also { RandomAccessFile(it, "rw").use { f -> f.setLength(4L shl 20) }; it.setLastModified(i * 1000L) } }
        DiskCacheTrimTask(WeakReference(activity), "minigame").run()
        println("disk cache after trim (10 MB limit): ${files.filter { it.exists() }.map { it.name }}")
    }
}
