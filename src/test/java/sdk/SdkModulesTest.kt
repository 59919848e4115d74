package sdk

import support.idle
import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import app.image.util.ImageLoadError
import app.image.util.ImageLoadListener
import app.image.util.ImageUtils
import app.login.LoginManager
import app.mini.browser.MiniBrowserHelper
import com.tencent.qqmini.MMKVDelegate
import com.tencent.qqmini.minigame.manager.MiniGameOpenSdkDataStorage
import com.tencent.qqmini.minigame.opensdk.config.OpenSdkConfig
import com.tencent.qqmini.sdk.MiniSDK
import com.tencent.qqmini.sdk.core.proxy.ProxyManager
import com.tencent.qqmini.sdk.launcher.model.OpenSdkLoginInfo
import com.tencent.qqmini.sdk.launcher.shell.IMiniGameExternalDelegate
import com.tencent.qqmini.sdk.launcher.ui.MiniFragmentLauncher
import com.tencent.qqmini.sdk.launcher.utils.MiniGameStorageUtil
import com.tencent.qqmini.sdk.utils.MiniSDKConst
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class SdkModulesTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    // The only test that touches MiniGameStorageUtil, so its first use (and import) happens here.
    @Test
    fun storageImportsOldPrefsThenSavesReadsRemovesClears() {
        // Written before the store's first use so that use finds them in the old preferences file
        // and imports them.
        val old = app.getSharedPreferences("pre_miniapp", Context.MODE_PRIVATE)
        old.edit().putString("old", "v").putInt("n", 7).commit()
        assertEquals("v", MiniGameStorageUtil.getString("old", null))
        assertEquals(7, MiniGameStorageUtil.getInt("n", 0))
        // The import also empties the old preferences file.
        assertTrue(old.all.isEmpty())

        MiniGameStorageUtil.saveLong("l", 5L)
        MiniGameStorageUtil.saveBoolean("b", true)
        // A null string does not come back as null; reading the key afterwards gives the default.
        MiniGameStorageUtil.saveString("s", null)
        assertEquals("d", MiniGameStorageUtil.getString("s", "d"))
        // A delegate opened later on the same id sees what the store wrote.
        assertEquals(5L, MMKVDelegate(app, "QQMiniGameSDK").getLong("l", 0L))
        MiniGameStorageUtil.removeKey("l")
        assertEquals(-1L, MiniGameStorageUtil.getLong("l", -1L))
        MiniGameStorageUtil.clear()
        assertFalse(MiniGameStorageUtil.getBoolean("b", false))
        // clear() also drops keys that came in through the import.
        assertEquals("x", MiniGameStorageUtil.getString("old", "x"))
    }

    @Test
    fun openSdkConfigIsPersistedRebuiltAndUpdated() {
        val store = MiniGameOpenSdkDataStorage
        store.initOpenSdkConfig(OpenSdkConfig.Builder().setQqOpenAppId("q1").setUseOauth(true).build(app))
        // Dropping the cache makes getOpenSdkConfig rebuild the config from what init persisted.
        store.cachedConfig = null
        val rebuilt = store.getOpenSdkConfig()!!
        assertEquals("q1", rebuilt.qqOpenAppId)
        assertNull(rebuilt.wxOpenAppId)
        assertTrue(store.getIsUseOauth())

        store.updateOpenSdkConfigAppId("q2", "w2")
        // Updating the app ids changes the cached object in place instead of replacing it.
        assertSame(rebuilt, store.getOpenSdkConfig())
        assertEquals("w2", rebuilt.wxOpenAppId)
        store.cachedConfig = null
        assertEquals("q2", store.getQQOpenAppId())

        // With both ids null, no config can be rebuilt, and useOauth then reads false.
        store.updateOpenSdkConfigAppId(null, null)
        store.cachedConfig = null
        assertNull(store.getOpenSdkConfig())
        assertFalse(store.getIsUseOauth())
    }

    private fun info(token: String) = OpenSdkLoginInfo().apply { payOpenId = "o"; payAccessToken = token }

    @Test
    fun loginInfoIsKeptInPlaceAndPayTokenBlanked() {
        val mgr = LoginManager.getInstance()
        // Starts with nothing held, so the first setLoginInfo stores a new object.
        mgr.loginInfo = null
        MiniSDK.setLoginInfo(app, "acc", info("t1"))
        val held = mgr.loginInfo!!
        assertEquals("acc", held.accountInfo)

        val second = info("t2")
        MiniSDK.setLoginInfo(app, "acc2", second)
        // A later setLoginInfo updates the held object in place, so earlier references see the new
        // values.
        assertSame(held, mgr.loginInfo)
        assertSame(second, held.openSdkLoginInfo)
        assertEquals("acc2", held.accountInfo)

        // Only the pay token is blanked; the open id stays as it was.
        ProxyManager.get(IMiniGameExternalDelegate::class.java).onPayCheckTokenInvalid()
        assertEquals("", held.openSdkLoginInfo.payAccessToken)
        assertEquals("o", held.openSdkLoginInfo.payOpenId)

        // With nothing stored, an empty login info with the blank token is stored.
        mgr.loginInfo = null
        ProxyManager.get(IMiniGameExternalDelegate::class.java).onPayCheckTokenInvalid()
        assertEquals("", mgr.loginInfo!!.openSdkLoginInfo.payAccessToken)
        assertNull(mgr.loginInfo!!.openSdkLoginInfo.payOpenId)
    }

    @Test
    fun imageUtilsDecodeCopyCacheAndNotify() {
        val png = File(app.cacheDir, "a.png")
        // The source is 400x300. Asking for 100x75 divides both sides by 4.
        ImageIO.write(BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", png)
        val bmp = ImageUtils.decodeSampledBitmap(intArrayOf(100, 75), png.path)!!
        assertEquals(100 to 75, bmp.width to bmp.height)
        // A size array without both dimensions gives null instead of a bitmap.
        assertNull(ImageUtils.decodeSampledBitmap(intArrayOf(100), png.path))

        val copy = File(app.cacheDir, "b.png")
        assertTrue(ImageUtils.copyFile(png, copy))
        assertArrayEquals(png.readBytes(), copy.readBytes())
        // Copying a missing source gives false.
        assertFalse(ImageUtils.copyFile(File(app.cacheDir, "none"), copy))

        val cache = File(ImageUtils.getImageCachePath())
        assertTrue(cache.isDirectory && cache.parent == MiniSDKConst.getMiniCacheFilePath())

        // Called off the main thread. idle() then runs whatever it posted to the main looper
        // before the toast is checked.
        Thread { ImageUtils.showToast(app, "hi") }.apply { start(); join() }
        idle()
        assertEquals("hi", ShadowToast.getTextOfLatestToast())

        val calls = mutableListOf<String>()
        val listener = object : ImageLoadListener {
            override fun onLoadSuccess(bitmap: Bitmap) { calls += "ok" }
            override fun onFailed(error: ImageLoadError) { calls += error.message }
        }
        ImageUtils.notifySuccess(listener, bmp)
        ImageUtils.notifyFailed(listener, ImageLoadError("bad"))
        // A failure reaches the listener at once, but a success waits on the main looper, so "ok"
        // comes last.
        assertEquals(listOf("bad"), calls)
        idle()
        assertEquals(listOf("bad", "ok"), calls)
    }

    @Test
    fun browserOpensFragmentWithWindowFeature() {
        val type = MiniFragmentLauncher.FragmentType.BROWSER
        // A null context gives false.
        assertFalse(MiniBrowserHelper.openBrowser(null, null, type))
        assertTrue(MiniBrowserHelper.openBrowser(app, null, type))
        val started = shadowOf(app).nextStartedActivity
        // The intent built by the helper carries window feature 1.
        assertEquals(1, started.getIntExtra("public_fragment_window_feature", 0))
        val own = Intent(Intent.ACTION_VIEW)
        // A caller's intent is the very one started, with the extra added to it.
        assertTrue(MiniBrowserHelper.openBrowser(app, own, type))
        assertSame(own, shadowOf(app).nextStartedActivity)
        assertEquals(1, own.getIntExtra("public_fragment_window_feature", 0))
    }
}
