// Stands in for the WeChat SDK's API object: sendReq hands a request to the WeChat app.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

public interface IWXAPI {
    boolean sendReq(SendAuth.Req req);
}
