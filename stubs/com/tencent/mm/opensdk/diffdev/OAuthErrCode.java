// Stands in for the WeChat SDK's QR-code auth result codes (0 is success).
package com.tencent.mm.opensdk.diffdev;

public enum OAuthErrCode {
    OK(0), NORMAL_ERR(-1), USER_CANCEL(-2);

    private final int code;

    OAuthErrCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
