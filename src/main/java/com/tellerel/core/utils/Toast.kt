package com.tellerel.core.utils

import app.image.util.ImageUtils
import com.tencent.qqmini.sdk.launcher.AppLoaderFactory

/** Shows a short toast with the application context; callable from any thread. */
fun toast(msg: String) {
    // Uses the application context set in MyApplication, so no activity is needed.
    ImageUtils.showToast(AppLoaderFactory.g().context, msg)
}
