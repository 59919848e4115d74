import android.content.Intent
import android.net.Uri
import com.tellerel.core.dao.SpConsts
import com.tellerel.core.pager.minigame.JumpActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/**
 * Starts the app as Android does (MyApplication from the manifest), saves a uid (-Duid=, "" for
 * none) and opens JumpActivity with the link given as -Dlink=..., then prints what happened.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        // Saved before the activity is built so it is already stored when JumpActivity starts. An
        // empty -Duid= stores "", meaning nobody is signed in.
        SpConsts.uid = System.getProperty("uid", "10001")
        val link = System.getProperty("link", "kyzh://open?link=https%3A%2F%2Fm.example%2Fgame%3Fid%3D7")
        // Only create() runs, so isFinishing tells whether onCreate itself ended the activity.
        val activity = Robolectric.buildActivity(
            JumpActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))
        ).create().get()
        ShadowLog.getLogs().forEach { println("log ${it.tag}: ${it.msg}") }
        println("uid='${SpConsts.uid}' link=$link")
        println("toast: ${ShadowToast.getTextOfLatestToast()}")
        println("JumpActivity finishing: ${activity.isFinishing}")
    }
}
