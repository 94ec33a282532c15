// Stand-in for the QQ SDK's QzoneShare. There is no QQ client to hand the share to, so a share
// with a title and target url answers success on the main thread, anything less answers an error.
package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

public class QzoneShare {
    public static final String SHARE_TO_QZONE_KEY_TYPE = "req_type";
    public static final String SHARE_TO_QQ_TITLE = "title";
    public static final String SHARE_TO_QQ_SUMMARY = "summary";
    public static final String SHARE_TO_QQ_TARGET_URL = "targetUrl";
    public static final String SHARE_TO_QQ_IMAGE_URL = "imageUrl";

    public QzoneShare(Context context, QQToken token) {
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        QQShare.answer(!TextUtils.isEmpty(params.getString(SHARE_TO_QQ_TITLE))
                && !TextUtils.isEmpty(params.getString(SHARE_TO_QQ_TARGET_URL)), listener);
    }
}
