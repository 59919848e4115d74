package com.tellerel.core.utils.littlegame.proxy

import android.content.pm.ApplicationInfo
import com.tellerel.core.dao.SpConsts
import com.tencent.qqmini.sdk.launcher.AppLoaderFactory
import com.tencent.qqmini.sdk.launcher.core.proxy.MiniAppProxy

class MiniAppProxyImpl : MiniAppProxy {

    /**
     * This is "" when nobody is signed in.
     */
    override fun getAccount(): String = SpConsts.uid

    /**
     * True when the app is built with android:debuggable set.
     */
    override fun isDebugVersion(): Boolean =
        AppLoaderFactory.g().context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
}
