// Stands in for the mini-game SDK's ChannelProxy: the host's channel to the platform's
// user-agreement service (com.tencent.qqmini.sdk.server.AgreementServer answers it here).
package com.tencent.qqmini.sdk.launcher.core.proxy;

public interface ChannelProxy {

    void queryMiniGameUserAgreement(String appId, AsyncResult result);

    void signMiniGameUserAgreement(String appId, String version, AsyncResult result);
}
