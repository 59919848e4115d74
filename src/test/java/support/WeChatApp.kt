package support

import android.app.Activity
import android.content.Intent
import com.tellerel.core.wxapi.WXEntryActivity
import org.robolectric.Robolectric

/** Plays the WeChat app's answer: it opens the app's WXEntryActivity with the auth response. */
fun answerFromWeChat(errCode: Int, code: String?, state: String?): Activity = Robolectric.buildActivity(
    WXEntryActivity::class.java,
    Intent().putExtra("err_code", errCode).putExtra("code", code).putExtra("state", state)
).create().get()
