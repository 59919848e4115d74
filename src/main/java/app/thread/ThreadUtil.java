package app.thread;

import android.os.Handler;

import app.login.MainHandler;

import com.tencent.qqmini.sdk.core.manager.ThreadManager;

/**
 * Runs login work off the calling thread, and posts back to the main thread.
 */
public class ThreadUtil {
    public static final Handler uiHandler = MainHandler.mainHandler;

    public static void execute(Runnable runnable) {
        // Runs on the SDK's IO pool, so the runnable must post any view work through uiHandler.
        ThreadManager.runIOTask(runnable);
    }
}
