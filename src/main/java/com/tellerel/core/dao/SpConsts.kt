package com.tellerel.core.dao

import android.content.Context
import com.tencent.qqmini.sdk.launcher.AppLoaderFactory

object SpConsts {
    private const val SP_NAME = "tellerel_sp"
    private const val KEY_UID = "uid"

    /**
     * Looked up on every access, so it works only after AppLoaderFactory has been given its
     * context.
     */
    private val sp
        get() = AppLoaderFactory.g().context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)

    /** The signed-in user's id, "" when nobody is signed in. */
    var uid: String
        get() = sp.getString(KEY_UID, "") ?: ""
        set(value) = sp.edit().putString(KEY_UID, value).apply()
}
