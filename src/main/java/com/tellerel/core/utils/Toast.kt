package com.tellerel.core.utils

import android.os.Looper
import android.widget.Toast
import com.tencent.qqmini.sdk.core.manager.ThreadManager
import com.tencent.qqmini.sdk.launcher.AppLoaderFactory

/** Shows a short toast with the application context; callable from any thread. */
fun toast(msg: String) {
    if (Looper.myLooper() != Looper.getMainLooper()) {
        ThreadManager.getUIHandler().post { toast(msg) }
        return
    }
    Toast.makeText(AppLoaderFactory.g().context, msg, Toast.LENGTH_SHORT).show()
}
