// Stands in for the mini-game SDK's login info handed to the game: the account and its
// open-SDK login.
package com.tencent.qqmini.sdk.launcher.model;

public class LoginInfo {

    private OpenSdkLoginInfo openSdkLoginInfo;
    private String accountInfo;

    public OpenSdkLoginInfo getOpenSdkLoginInfo() {
        return openSdkLoginInfo;
    }

    public void setOpenSdkLoginInfo(OpenSdkLoginInfo openSdkLoginInfo) {
        this.openSdkLoginInfo = openSdkLoginInfo;
    }

    public String getAccountInfo() {
        return accountInfo;
    }

    public void setAccountInfo(String accountInfo) {
        this.accountInfo = accountInfo;
    }
}
