/*
 * Keeps one shared LoginManager, created on the first getInstance call, whose volatile loginInfo
 * any thread may read or replace.
 */
package app.login

import com.tencent.qqmini.sdk.launcher.model.LoginInfo

class LoginManager private constructor() {

    @Volatile
    var loginInfo: LoginInfo? = null

    companion object {

        @Volatile
        private var instance: LoginManager? = null

        @JvmStatic
        fun getInstance(): LoginManager {
            if (instance == null) {
                synchronized(LoginManager::class.java) {
                    // Rechecked under the lock so racing callers create only one instance.
                    if (instance == null) {
                        instance = LoginManager()
                    }
                }
            }
            return instance!!
        }
    }

}
