// Stands in for the WeChat SDK's auth request, and the auth response that the WeChat app hands back
// to the app's wxapi.WXEntryActivity as the extras of the intent that opens it.
package com.tencent.mm.opensdk.modelmsg;

import android.os.Bundle;

public class SendAuth {
    public static class Req {
        public String scope;
        public String state;
    }

    public static class Resp {
        public static final int ERR_OK = 0;
        public static final int ERR_USER_CANCEL = -2;

        public int errCode;
        public String code;
        public String state;

        public Resp(Bundle extras) {
            errCode = extras.getInt("err_code");
            code = extras.getString("code");
            state = extras.getString("state");
        }
    }
}
