/*
 * One handler on the main looper, shared for posting work to the UI thread.
 */
package app.login;

import android.os.Handler;
import android.os.Looper;

public class MainHandler {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
}
