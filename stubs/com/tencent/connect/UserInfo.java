// Stand-in for the QQ SDK's UserInfo. The QQ profile lives on QQ's servers, which this stand-in
// cannot reach, so getUserInfo answers on the main thread with a plain profile made from the
// signed-in token: a nickname from its openid, a gender and no picture; without a valid token it
// answers an error.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken mToken;

    public UserInfo(Context context, QQToken token) {
        mToken = token;
    }

    public void getUserInfo(final IUiListener listener) {
        final boolean valid = mToken.isSessionValid();
        final JSONObject profile = new JSONObject();
        if (valid) {
            String openId = mToken.getOpenId();
            try {
                profile.put("ret", 0);
                profile.put("msg", "");
                profile.put("nickname", "QQ" + openId.substring(openId.length() - 6));
                profile.put("gender", "男");// QQ answers the gender as text: 男 (male) or 女 (female)
                profile.put("figureurl_qq_1", "");
                profile.put("figureurl_qq_2", "");
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (valid) {
                    listener.onComplete(profile);
                } else {
                    listener.onError(new UiError(-1, "not logged in to QQ", null));
                }
            }
        });
    }
}
