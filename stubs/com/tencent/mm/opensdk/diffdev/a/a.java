// Stands in for the WeChat SDK's QR-code (other device) auth: auth checks that the signed request's
// values are present and shows a QR image for a fresh link through onAuthGotQrcode. The phone's
// part (scan, confirm with an auth code) reaches the listener as onQrcodeScanned / onAuthFinish
// from whoever plays WeChat.
package com.tencent.mm.opensdk.diffdev.a;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.OAuthListener;

import java.io.ByteArrayOutputStream;
import java.util.UUID;

public class a {

    public boolean auth(String appId, String scope, String nonceStr, String timestamp, String signature,
                        OAuthListener listener) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(scope) || TextUtils.isEmpty(nonceStr)
                || TextUtils.isEmpty(timestamp) || TextUtils.isEmpty(signature)) {
            listener.onAuthFinish(OAuthErrCode.NORMAL_ERR, null);
            return false;
        }
        String link = "wxqr://" + appId + "/" + UUID.randomUUID();
        // A plain square stands for the QR image of the link.
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        listener.onAuthGotQrcode(link, out.toByteArray());
        return true;
    }
}
