// Stand-in for the QQ SDK's Tencent entry point. There is no QQ client here: login answers on the
// main thread with a fresh openid and access token made per call, a Qzone share answers success.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.connect.share.QzoneShare;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {
    /** Lifetime in seconds of the tokens this stand-in hands out (90 days). */
    private static final long EXPIRES_IN = 90L * 24 * 3600;

    private final QQToken mToken;

    private Tencent(String appId) {
        mToken = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** Answers onComplete with a JSONObject holding openid, access_token and expires_in. */
    public int login(Activity activity, String scope, final IUiListener listener) {
        final JSONObject resp = new JSONObject();
        try {
            resp.put("ret", 0);
            resp.put("openid", UUID.randomUUID().toString().replace("-", "").toUpperCase());
            resp.put("access_token", UUID.randomUUID().toString().replace("-", "").toUpperCase());
            resp.put("expires_in", EXPIRES_IN);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(resp);
            }
        });
        return 0;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        mToken.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        mToken.setOpenId(openId);
    }

    public QQToken getQQToken() {
        return mToken;
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        new QzoneShare(activity, mToken).shareToQzone(activity, params, listener);
    }

    public void logout(Context context) {
        mToken.setAccessToken(null, "0");
        mToken.setOpenId(null);
    }
}
