// Stand-in for the QQ SDK's UserInfo. The QQ profile lives on QQ's servers, which this stand-in
// cannot reach, so getUserInfo answers an error on the main thread (the caller's error path).
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {
    private final QQToken mToken;

    public UserInfo(Context context, QQToken token) {
        mToken = token;
    }

    public void getUserInfo(final IUiListener listener) {
        final UiError error = mToken.isSessionValid()
                ? new UiError(-1, "QQ user info is not available", null)
                : new UiError(-1, "not logged in to QQ", null);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(error);
            }
        });
    }
}
