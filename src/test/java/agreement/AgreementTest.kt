package agreement

import support.idle
import support.await
import android.app.Activity
import android.app.Dialog
import android.net.Uri
import android.text.Spanned
import android.widget.Button
import android.widget.TextView
import com.tellerel.core.dao.SpConsts
import com.tencent.qqmini.minigame.R
import com.tencent.qqmini.sdk.core.proxy.ProxyManager
import com.tencent.qqmini.sdk.launcher.core.proxy.ChannelProxy
import com.tencent.qqmini.sdk.launcher.core.proxy.WnsConfigProxy
import com.tencent.qqmini.sdk.server.AgreementServer
import com.tencent.qqmini.sdk.server.WnsConfigServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import qm_m.qm_a.qm_b.qm_a.agreement.UserAgreementManager
import qm_m.qm_a.qm_b.qm_a.startup.AgreementLinkSpan
import qm_m.qm_a.qm_b.qm_a.startup.DeviceInfoCache
import qm_m.qm_a.qm_b.qm_a.startup.DeviceInitTask
import qm_m.qm_a.qm_b.qm_a.startup.DiskCacheTrimTask
import java.io.File
import java.io.RandomAccessFile
import java.lang.ref.WeakReference

@RunWith(RobolectricTestRunner::class)
class AgreementTest {
    private val appId = "game1"
    private lateinit var activity: Activity
    private lateinit var server: AgreementServer
    private var started = 0

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The tests set answers and switches on the fake servers registered as proxies.
        server = ProxyManager.get(ChannelProxy::class.java) as AgreementServer
        (ProxyManager.get(WnsConfigProxy::class.java) as WnsConfigServer).setToggle("minigame_user_agreement", true)
    }

    /**
     * The start callback only counts, so tests assert how often the game started.
     */
    private fun checkAgreement(id: String = appId) = UserAgreementManager.checkUserAgreement(activity, id) { started++ }

    /**
     * Reads the signed flag stored for this game and the current user.
     */
    private fun saved(id: String = appId) = UserAgreementManager.loadAgreementState(id, SpConsts.uid)

    private fun waitForDialog(): Dialog {
        // The dialog appears after an asynchronous query, so wait for it instead of reading at
        // once.
        await { ShadowDialog.getLatestDialog() != null }
        return ShadowDialog.getLatestDialog()
    }

    private fun Dialog.tap(id: Int) = findViewById<Button>(id)!!.performClick()

    @Test
    fun compulsoryAgreementIsShownWithLinksAndAgreeSignsAndStarts() {
        // The link text appears twice, so every occurrence must get its own span.
        val text = "请阅读《隐私政策》，同意后开始游戏。再次提醒：《隐私政策》"
        server.setAgreement(appId, "1", true, "用户协议", text, mapOf("《隐私政策》" to "https://example.com/privacy"))
        checkAgreement()
        val dialog = waitForDialog()
        assertTrue(dialog.isShowing)
        assertFalse(shadowOf(dialog).isCancelable)
        assertEquals("用户协议", dialog.findViewById<TextView>(R.id.dialogTitle)!!.text.toString())
        val textView = dialog.findViewById<TextView>(R.id.dialogText)!!
        assertEquals(text, textView.text.toString())
        val spans = (textView.text as Spanned).getSpans(0, text.length, AgreementLinkSpan::class.java)
        assertEquals(2, spans.size)
        // Clicking the second span shows that the later occurrence links too.
        spans[1].onClick(textView)
        assertEquals(Uri.parse("https://example.com/privacy"), shadowOf(activity).nextStartedActivity.data)
        // Opening a link must not start the game.
        assertEquals(0, started)

        // The right button agrees and the left button disagrees.
        dialog.tap(R.id.dialogRightBtn)
        await { started == 1 }
        assertFalse(dialog.isShowing)
        assertTrue(saved())
    }

    @Test
    fun switchOffStartsAtOnce() {
        (ProxyManager.get(WnsConfigProxy::class.java) as WnsConfigServer).setToggle("minigame_user_agreement", false)
        server.setAgreement(appId, "1", true, "用户协议", "协议", emptyMap())
        checkAgreement()
        // With the switch off the start is synchronous, so it is checked before idling.
        assertEquals(1, started)
        idle()
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun signedGameStartsAtOnceAndANewCompulsoryVersionResetsTheFlag() {
        server.setAgreement(appId, "2", true, "用户协议", "协议", emptyMap())
        UserAgreementManager.saveAgreementState(appId, SpConsts.uid, true)
        checkAgreement()
        assertEquals(1, started)
        // The flag is cleared asynchronously after the start because version 2 is compulsory.
        await { !saved() }
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun notCompulsoryOrEmptyTextIsSavedAsSignedWithoutDialog() {
        server.setAgreement(appId, "1", false, "用户协议", "协议", emptyMap())
        // A compulsory agreement with empty text is handled like one that is not compulsory.
        server.setAgreement("game2", "1", true, "用户协议", "", emptyMap())
        checkAgreement()
        checkAgreement("game2")
        await { started == 2 }
        assertTrue(saved() && saved("game2"))
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun failedSignToastsAndKeepsDialogAndDisagreeEndsTheGame() {
        server.setAgreement(appId, "1", true, "用户协议", "协议", emptyMap())
        checkAgreement()
        val dialog = waitForDialog()
        server.setAgreement(appId, "2", true, "用户协议", "新协议", emptyMap()) // the shown version is outdated
        dialog.tap(R.id.dialogRightBtn)
        await { ShadowToast.getTextOfLatestToast() == "请求失败，请稍候再试" }
        // The dialog stays open so the player can agree again.
        assertTrue(dialog.isShowing)
        assertFalse(saved())

        dialog.tap(R.id.dialogLeftBtn)
        assertTrue(activity.isFinishing)
        assertEquals(0, started)
    }

    @Test
    fun failedQueryStartsWithoutSaving() {
        checkAgreement() // the server knows no agreement for this game
        await { started == 1 }
        // A failed query must not mark the game as signed.
        assertFalse(saved())
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun deviceInitTaskFillsTheCacheOnce() {
        // Reset first, because the cache is a process-wide object shared by all tests.
        DeviceInfoCache.notchHeight = -1
        DeviceInfoCache.benchmarkLevel = -1
        DeviceInitTask(WeakReference(activity)).run()
        assertNotEquals(-1, DeviceInfoCache.notchHeight)
        assertTrue(DeviceInfoCache.benchmarkLevel in 1..3)
        // A planted value that survives a second run shows the task skips fields already filled.
        DeviceInfoCache.benchmarkLevel = 9
        DeviceInitTask(WeakReference(activity)).run()
        assertEquals(9, DeviceInfoCache.benchmarkLevel)
    }

    @Test
    fun diskCacheTrimTaskTrimsTheAccountsCacheOldestFirst() {
        val dir = File(activity.cacheDir, "minigame")
        fun file(account: String, name: String, time: Long) = File(dir, "$account/$name").apply {
            parentFile!!.mkdirs()
            // 4L shl 20 is 4,194,304 bytes; setLength sizes the file without writing data.
            RandomAccessFile(this, "rw").use { it.setLength(4L shl 20) }
            setLastModified(time)
        }
        // Files are listed out of time order, so the result depends on modification time, not on
        // name or list order.
        val files = listOf(file("42", "b", 2000_000L), file("42", "a", 1000_000L), file("42", "c", 3000_000L))
        val other = listOf(file("7", "a", 1000_000L), file("7", "b", 2000_000L), file("7", "c", 3000_000L))
        val trim = DiskCacheTrimTask(WeakReference(activity.applicationContext), dir.path)
        trim.run()
        assertTrue(files.all { it.exists() }) // no account
        SpConsts.uid = "42"
        trim.run()
        // Only the oldest file of account 42 is deleted; account 7's files stay even though they
        // are as old.
        assertEquals(listOf(true, false, true), files.map { it.exists() })
        assertTrue(other.all { it.exists() })
    }
}
