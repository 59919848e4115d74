// Stands in for the mini-game SDK's open-SDK configuration: the QQ and WeChat app ids (a channel is
// on when its app id is set) and the use-OAuth switch.
package com.tencent.qqmini.minigame.opensdk.config;

import android.content.Context;
import android.text.TextUtils;

public class OpenSdkConfig {

    private String qqOpenAppId;
    private String wxOpenAppId;
    private final boolean useOauth;

    private OpenSdkConfig(String qqOpenAppId, String wxOpenAppId, boolean useOauth) {
        this.qqOpenAppId = qqOpenAppId;
        this.wxOpenAppId = wxOpenAppId;
        this.useOauth = useOauth;
    }

    public String getQqOpenAppId() {
        return qqOpenAppId;
    }

    public void setQqOpenAppId(String qqOpenAppId) {
        this.qqOpenAppId = qqOpenAppId;
    }

    public String getWxOpenAppId() {
        return wxOpenAppId;
    }

    public void setWxOpenAppId(String wxOpenAppId) {
        this.wxOpenAppId = wxOpenAppId;
    }

    public boolean isUseOauth() {
        return useOauth;
    }

    public boolean isQqOauth() {
        return !TextUtils.isEmpty(qqOpenAppId);
    }

    public boolean isWxOauth() {
        return !TextUtils.isEmpty(wxOpenAppId);
    }

    @Override
    public String toString() {
        return "OpenSdkConfig{qq=" + qqOpenAppId + ", wx=" + wxOpenAppId + ", useOauth=" + useOauth + "}";
    }

    public static class Builder {
        private String qqOpenAppId;
        private String wxOpenAppId;
        private boolean useOauth;

        public Builder setQqOpenAppId(String qqOpenAppId) {
            this.qqOpenAppId = qqOpenAppId;
            return this;
        }

        public Builder setWxOpenAppId(String wxOpenAppId) {
            this.wxOpenAppId = wxOpenAppId;
            return this;
        }

        public Builder setUseOauth(boolean useOauth) {
            this.useOauth = useOauth;
            return this;
        }

        public OpenSdkConfig build(Context context) {
            return new OpenSdkConfig(qqOpenAppId, wxOpenAppId, useOauth);
        }
    }
}
