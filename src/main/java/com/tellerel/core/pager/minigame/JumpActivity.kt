/*
 * Turns an incoming deep-link Uri into a mini app launch and then closes itself. It finishes
 * without launching when the intent or its data is missing or no user id is stored. Only Uris with
 * the kyzh scheme start a mini app.
 */
package com.tellerel.core.pager.minigame

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import com.tellerel.core.dao.SpConsts
import com.tellerel.core.utils.toast
import com.tencent.qqmini.sdk.MiniSDK
import com.tencent.qqmini.sdk.launcher.log.QMLog

class JumpActivity : Activity() {
    private val TAG = "JumpActivity"
    private val MINI_DEMO_SCHEMA = "kyzh"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent: Intent? = intent
        if (null == intent) {
            QMLog.e(TAG, "Failed to start mini app. intent is null")
            finish()
            return
        }
        val uri: Uri? = intent.data
        if (null == uri) {
            QMLog.e(TAG, "Failed to start mini app. uri is null")
            finish()
            return
        }

        // An empty stored uid counts as logged out, so the user gets a prompt to log in first.
        if (SpConsts.uid.isEmpty()) {
            toast("请先登录")
            finish()
            return
        }

        if (uri.scheme == MINI_DEMO_SCHEMA) {
            val link: String? = uri.getQueryParameter("link")
            val scene: String? = uri.getQueryParameter("scene")
            QMLog.i(TAG, "Get link: $link,scene = $scene")
            if (!TextUtils.isEmpty(link)) {
                if (scene != null) {
                    MiniSDK.startMiniAppByLink(this, link)
                } else {
                    MiniSDK.startMiniAppByLink(this, link)
                }
            } else {
                MiniSDK.startMiniAppByLink(this, uri.toString())
            }
        }
        // Reached on every path that does not return early, so this activity never stays open.
        finish()
    }
}
