// Stands in for the mini-game SDK's delegate through which the host receives login info.
package com.tencent.qqmini.sdk.launcher.shell;

import com.tencent.qqmini.sdk.launcher.model.LoginInfo;

public interface IMiniGameExternalDelegate {
    void setLoginInfo(LoginInfo loginInfo);

    void onPayCheckTokenInvalid();
}
