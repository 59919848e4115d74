package com.tellerel.core

import android.app.Application
import com.tellerel.core.utils.littlegame.proxy.DownloaderProxyImpl
import com.tellerel.core.utils.littlegame.proxy.MiniAppProxyImpl
import com.tellerel.core.utils.littlegame.proxy.MiniOpenSDKProxyImpl
import com.tencent.qqmini.minigame.external.proxy.impl.MiniGameExternalDelegate
import com.tencent.qqmini.minigame.manager.MiniGameOpenSdkDataStorage
import com.tencent.qqmini.minigame.opensdk.config.OpenSdkConfig
import com.tencent.qqmini.minigame.opensdk.proxy.MiniGameOpenSdkProxy
import com.tencent.qqmini.sdk.core.proxy.ProxyManager
import com.tencent.qqmini.sdk.launcher.AppLoaderFactory
import com.tencent.qqmini.sdk.launcher.core.proxy.ChannelProxy
import com.tencent.qqmini.sdk.launcher.core.proxy.DownloaderProxy
import com.tencent.qqmini.sdk.launcher.core.proxy.MiniAppProxy
import com.tencent.qqmini.sdk.launcher.core.proxy.WnsConfigProxy
import com.tencent.qqmini.sdk.launcher.core.proxy.YunGameProxy
import com.tencent.qqmini.sdk.launcher.shell.IMiniGameExternalDelegate
import com.tencent.qqmini.sdk.server.AgreementServer
import com.tencent.qqmini.sdk.server.WnsConfigServer
import com.tencent.qqmini.sdk.server.YunGameServer

/**
 * Registers the proxies the mini-game SDK looks up through ProxyManager, and its open-SDK config,
 * at process start.
 */
class MyApplication : Application() {

    companion object {
        // Set before the app's own WeChat sign-in; MiniOpenSDKProxyImpl clears it on the next auth.
        var loginWx = false
    }

    override fun onCreate() {
        super.onCreate()
        // Must come first: SpConsts, Toast, AppRequest and the proxies all read the context
        // through AppLoaderFactory.
        AppLoaderFactory.g().setContext(this)
        // Each proxy interface maps to one implementation. RuntimeExample casts ChannelProxy and
        // WnsConfigProxy back to AgreementServer and WnsConfigServer, so those two must keep these
        // classes.
        ProxyManager.register(MiniGameOpenSdkProxy::class.java, MiniOpenSDKProxyImpl())
        ProxyManager.register(MiniAppProxy::class.java, MiniAppProxyImpl())
        ProxyManager.register(DownloaderProxy::class.java, DownloaderProxyImpl())
        ProxyManager.register(IMiniGameExternalDelegate::class.java, MiniGameExternalDelegate())
        ProxyManager.register(ChannelProxy::class.java, AgreementServer())
        ProxyManager.register(WnsConfigProxy::class.java, WnsConfigServer())
        ProxyManager.register(YunGameProxy::class.java, YunGameServer())
        // The app ids and the oauth switch are read from resources rather than fixed in code.
        MiniGameOpenSdkDataStorage.initOpenSdkConfig(
            OpenSdkConfig.Builder()
                .setQqOpenAppId(getString(R.string.qq_open_app_id))
                .setWxOpenAppId(getString(R.string.wx_open_app_id))
                .setUseOauth(resources.getBoolean(R.bool.use_oauth))
                .build(this)
        )
    }
}
