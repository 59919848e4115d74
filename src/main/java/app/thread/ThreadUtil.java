package app.thread;

import android.os.Handler;
import android.os.Looper;

import com.tencent.qqmini.sdk.core.manager.ThreadManager;

/**
 * Runs login work off the calling thread, and posts back to the main thread.
 */
public class ThreadUtil {
    public static final Handler uiHandler = new Handler(Looper.getMainLooper());

    public static void execute(Runnable runnable) {
        ThreadManager.runIOTask(runnable);
    }
}
