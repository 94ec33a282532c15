// Stand-in for the QQ SDK's QQShare. There is no QQ client to hand the share to, so a share with
// a title and target url answers success on the main thread, anything less answers an error.
package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class QQShare {
    public static final String SHARE_TO_QQ_TITLE = "title";
    public static final String SHARE_TO_QQ_TARGET_URL = "targetUrl";
    public static final String SHARE_TO_QQ_SUMMARY = "summary";
    public static final String SHARE_TO_QQ_IMAGE_URL = "imageUrl";
    public static final String SHARE_TO_QQ_APP_NAME = "appName";
    public static final String SHARE_TO_QQ_KEY_TYPE = "req_type";
    public static final String SHARE_TO_QQ_EXT_INT = "cflag";
    public static final int SHARE_TO_QQ_TYPE_DEFAULT = 1;
    public static final int SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN = 0x1;
    public static final int SHARE_TO_QQ_FLAG_QZONE_ITEM_HIDE = 0x2;

    public QQShare(Context context, QQToken token) {
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        answer(!TextUtils.isEmpty(params.getString(SHARE_TO_QQ_TITLE))
                && !TextUtils.isEmpty(params.getString(SHARE_TO_QQ_TARGET_URL)), listener);
    }

    /** Answers {"ret":0} on success, or a UiError when the share lacks its title or url. */
    static void answer(final boolean ok, final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!ok) {
                    listener.onError(new UiError(-6, "title and targetUrl are required", null));
                    return;
                }
                JSONObject resp = new JSONObject();
                try {
                    resp.put("ret", 0);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                listener.onComplete(resp);
            }
        });
    }
}
