// Stands in for the mini-game SDK's thread manager: background executors for IO and network
// work, and a handler on the main looper.
package com.tencent.qqmini.sdk.core.manager;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadManager {

    private static final ExecutorService IO = Executors.newCachedThreadPool(r -> daemon(r, "mini-io"));
    private static final ExecutorService NET = Executors.newCachedThreadPool(r -> daemon(r, "mini-net"));

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    public static void runIOTask(Runnable task) {
        IO.execute(task);
    }

    public static void runNetTask(Runnable task) {
        NET.execute(task);
    }

    public static Handler getUIHandler() {
        return new Handler(Looper.getMainLooper());
    }
}
