// Stand-in for the Weibo SDK 3.x StatusesAPI. There is no Weibo server to post to: with a valid
// token a post answers on the main thread with the posted status as JSON (created_at first), with
// none it answers an exception.
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StatusesAPI {
    private final Oauth2AccessToken mAccessToken;

    public StatusesAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
        mAccessToken = accessToken;
    }

    /** Posts a text status. */
    public void update(String content, String lat, String lon, RequestListener listener) {
        post(content, listener);
    }

    /** Posts a status with a picture. */
    public void upload(String content, Bitmap bitmap, String lat, String lon, RequestListener listener) {
        post(content, listener);
    }

    private void post(final String content, final RequestListener listener) {
        final boolean valid = mAccessToken != null && mAccessToken.isSessionValid();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!valid) {
                    listener.onWeiboException(new WeiboException("access token is missing or expired"));
                    return;
                }
                // written by hand so that created_at comes first, as callers test the prefix
                String createdAt = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US)
                        .format(new Date());
                listener.onComplete("{\"created_at\":" + JSONObject.quote(createdAt)
                        + ",\"id\":" + System.currentTimeMillis()
                        + ",\"text\":" + JSONObject.quote(content == null ? "" : content) + "}");
            }
        });
    }
}
