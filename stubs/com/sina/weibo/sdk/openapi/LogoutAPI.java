// Stand-in for the Weibo SDK 3.x LogoutAPI. There is no Weibo server session to end, so logout
// answers on the main thread: {"result":"true"} for a valid token, an exception otherwise.
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

public class LogoutAPI {
    private final Oauth2AccessToken mAccessToken;

    public LogoutAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
        mAccessToken = accessToken;
    }

    public void logout(final RequestListener listener) {
        final boolean valid = mAccessToken != null && mAccessToken.isSessionValid();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (valid) {
                    listener.onComplete("{\"result\":\"true\"}");
                } else {
                    listener.onWeiboException(new WeiboException("access token is missing or expired"));
                }
            }
        });
    }
}
