// Stands in for the mini-game platform's user-agreement service behind ChannelProxy: it keeps each
// game's current agreement and the version signed for it, answers queries with the agreement (the
// reply shape UserAgreementQueryCallback reads) and records signatures. Replies come from a
// network thread, as a server's would. A game with no agreement set up is unknown: queries fail.
package com.tencent.qqmini.sdk.server;

import com.tencent.qqmini.sdk.core.manager.ThreadManager;
import com.tencent.qqmini.sdk.launcher.core.proxy.AsyncResult;
import com.tencent.qqmini.sdk.launcher.core.proxy.ChannelProxy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import qm_m.qm_a.qm_b.qm_a.agreement.UserAgreementQueryCallback;

public class AgreementServer implements ChannelProxy {

    private final Map<String, JSONObject> agreements = new ConcurrentHashMap<>();
    private final Map<String, String> signedVersions = new ConcurrentHashMap<>();

    /** Sets up a game's agreement; links maps each link text to its url. A new version is unsigned. */
    public void setAgreement(String appId, String version, boolean compulsory, String title, String text,
                             Map<String, String> links) {
        try {
            JSONArray linkArray = new JSONArray();
            for (Map.Entry<String, String> link : links.entrySet()) {
                linkArray.put(new JSONObject()
                        .put(UserAgreementQueryCallback.KEY_TEXT, link.getKey())
                        .put(UserAgreementQueryCallback.KEY_URL, link.getValue()));
            }
            agreements.put(appId, new JSONObject()
                    .put(UserAgreementQueryCallback.KEY_APP_ID, appId)
                    .put(UserAgreementQueryCallback.KEY_VERSION, version)
                    .put(UserAgreementQueryCallback.KEY_COMPULSORY, compulsory)
                    .put(UserAgreementQueryCallback.KEY_TITLE, title)
                    .put(UserAgreementQueryCallback.KEY_TEXT, text)
                    .put(UserAgreementQueryCallback.KEY_LINKS, linkArray));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public void queryMiniGameUserAgreement(String appId, AsyncResult result) {
        ThreadManager.runNetTask(() -> {
            JSONObject agreement = agreements.get(appId);
            if (agreement == null) {
                result.onReceiveResult(false, null);
                return;
            }
            try {
                JSONObject reply = new JSONObject(agreement.toString());
                reply.put(UserAgreementQueryCallback.KEY_SIGNED,
                        reply.getString(UserAgreementQueryCallback.KEY_VERSION).equals(signedVersions.get(appId)));
                result.onReceiveResult(true, reply);
            } catch (JSONException e) {
                result.onReceiveResult(false, null);
            }
        });
    }

    /** Signing succeeds only for the game's current version. */
    @Override
    public void signMiniGameUserAgreement(String appId, String version, AsyncResult result) {
        ThreadManager.runNetTask(() -> {
            JSONObject agreement = agreements.get(appId);
            if (agreement == null || !version.equals(agreement.optString(UserAgreementQueryCallback.KEY_VERSION))) {
                result.onReceiveResult(false, null);
                return;
            }
            signedVersions.put(appId, version);
            result.onReceiveResult(true, new JSONObject());
        });
    }
}
