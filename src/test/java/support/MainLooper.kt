package support

import android.os.Looper
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/** Runs the work posted to the main looper. */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Waits up to 10 s for background work, running the main looper meanwhile, until [what] holds. */
fun await(what: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!what()) {
        // Fails the test once 10 s pass without [what] holding.
        assertTrue("timed out", System.currentTimeMillis() < end)
        Thread.sleep(10)
        // Runs main-looper posts between checks, so a result posted there can satisfy [what].
        idle()
    }
}
