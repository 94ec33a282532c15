// Stand-in for the QQ SDK's Tencent entry point. There is no QQ client here: login asks on the
// calling activity, as QQ's sign-in page does, whether to sign in (Allow, or Cancel / Back); allowed,
// it answers on the main thread with the openid of this install's QQ user (made once, kept in the
// app's data like the QQ client keeps its signed-in user) and an access token made per call. A
// Qzone share answers success.
package com.tencent.tauth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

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

    /** Answers onComplete with a JSONObject holding openid, access_token and expires_in, or onCancel. */
    public int login(Activity activity, String scope, final IUiListener listener) {
        SharedPreferences account = activity.getSharedPreferences("qq_stand_in", Context.MODE_PRIVATE);
        String openId = account.getString("openid", null);
        if (openId == null) {
            openId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            account.edit().putString("openid", openId).commit();
        }
        final JSONObject resp = new JSONObject();
        try {
            resp.put("ret", 0);
            resp.put("openid", openId);
            resp.put("access_token", UUID.randomUUID().toString().replace("-", "").toUpperCase());
            resp.put("expires_in", EXPIRES_IN);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new AlertDialog.Builder(activity)
                .setTitle("QQ")
                .setMessage("Sign in to this app with your QQ account?")
                .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onComplete(resp);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.onCancel();
                    }
                })
                .show();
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
