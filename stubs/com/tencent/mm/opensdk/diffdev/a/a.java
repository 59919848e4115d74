// Stands in for the WeChat SDK's QR-code (other device) auth: auth checks the signed request and
// shows a QR image for a fresh link through onAuthGotQrcode. The phone's part (scan, confirm with
// an auth code) reaches the listener as onQrcodeScanned / onAuthFinish from whoever plays WeChat.
package com.tencent.mm.opensdk.diffdev.a;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.OAuthListener;

import java.io.ByteArrayOutputStream;
import java.util.UUID;

public class a {

    private static final int MODULES = 25;
    private static final int SCALE = 4;

    public boolean auth(String appId, String scope, String nonceStr, String timestamp, String signature,
                        OAuthListener listener) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(scope) || TextUtils.isEmpty(nonceStr)
                || TextUtils.isEmpty(timestamp) || TextUtils.isEmpty(signature)) {
            listener.onAuthFinish(OAuthErrCode.NORMAL_ERR, null);
            return false;
        }
        String link = "wxqr://" + appId + "/" + UUID.randomUUID();
        // One module per bit of the link's hash: not a readable QR code, but one image per link.
        int seed = link.hashCode();
        Bitmap bitmap = Bitmap.createBitmap(MODULES * SCALE, MODULES * SCALE, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < MODULES; y++) {
            for (int x = 0; x < MODULES; x++) {
                seed = seed * 1103515245 + 12345;
                int color = (seed & 0x10000) != 0 ? Color.BLACK : Color.WHITE;
                for (int dy = 0; dy < SCALE; dy++) {
                    for (int dx = 0; dx < SCALE; dx++) {
                        bitmap.setPixel(x * SCALE + dx, y * SCALE + dy, color);
                    }
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        listener.onAuthGotQrcode(link, out.toByteArray());
        return true;
    }
}
