// Stand-in for the Weibo SDK 3.x SsoHandler. There is no Weibo client to sign in with, so
// authorize asks on the activity, as Weibo's sign-in page does, whether to sign in (Allow, or
// Cancel / Back). Allowed, it answers onComplete with a Bundle, in the keys
// Oauth2AccessToken.parseAccessToken reads, holding the uid of this install's Weibo user (made
// once, kept in the app's data like the Weibo client keeps its signed-in user) and an access token,
// refresh token and expires_in made per call; refused, it answers onCancel.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.UUID;

public class SsoHandler {
    /** Lifetime in seconds of the tokens this stand-in hands out (30 days). */
    private static final long EXPIRES_IN = 30L * 24 * 3600;

    private final Activity mActivity;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        mActivity = activity;
    }

    public void authorize(final WeiboAuthListener listener) {
        SharedPreferences account = mActivity.getSharedPreferences("weibo_stand_in", Context.MODE_PRIVATE);
        String uid = account.getString("uid", null);
        if (uid == null) {
            uid = String.valueOf(UUID.randomUUID().getMostSignificantBits() & 0xFFFFFFFFFFL);
            account.edit().putString("uid", uid).commit();
        }
        final Bundle values = new Bundle();
        values.putString(Oauth2AccessToken.KEY_UID, uid);
        values.putString(Oauth2AccessToken.KEY_ACCESS_TOKEN, UUID.randomUUID().toString().replace("-", ""));
        values.putString(Oauth2AccessToken.KEY_REFRESH_TOKEN, UUID.randomUUID().toString().replace("-", ""));
        values.putString(Oauth2AccessToken.KEY_EXPIRES_IN, String.valueOf(EXPIRES_IN));
        new AlertDialog.Builder(mActivity)
                .setTitle("Weibo")
                .setMessage("Sign in to this app with your Weibo account?")
                .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onComplete(values);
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
    }

    /** The answer comes from the dialog that authorize shows, so no activity result carries one. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
