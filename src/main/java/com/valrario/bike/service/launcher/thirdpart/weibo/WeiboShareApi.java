/*
 * Posts to Weibo through its OpenAPI and reports the outcome. share reads the saved access token,
 * builds a StatusesAPI with it and sends either a text status or an upload depending on ShareType.
 * Both requests complete in the shared mListener, which shows a toast chosen from the shape of the
 * response and then calls finished to notify the IShareListener given to setListener.
 */
package com.valrario.bike.service.launcher.thirdpart.weibo;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.valrario.bike.service.launcher.thirdpart.IShareListener;
import com.valrario.bike.service.launcher.thirdpart.ShareType;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.StatusesAPI;
import com.sina.weibo.sdk.openapi.models.StatusList;

public class WeiboShareApi {

    /**
     * 微博微博分享接口实例
     */
    private StatusesAPI mStatusesAPI;

    private final int UN_AUTH = 0;

    private final int AUTH = 1;

    private Oauth2AccessToken mAccessToken;

    /**
     * 微博 OpenAPI 回调接口。
     */
    private RequestListener mListener = new RequestListener() {
        @Override
        public void onComplete(String response) {
            // An empty or null response skips every toast but still reaches finished below, so the
            // share listener hears of each completed request.
            if (!TextUtils.isEmpty(response)) {
                // The kind of response is chosen by its leading JSON key: a statuses array means a
                // timeline came back, created_at means one status was posted, and anything else is
                // shown raw and resets the auth flag.
                if (response.startsWith("{\"statuses\"")) {
                    // 调用 StatusList#parse 解析字符串成微博列表对象
                    StatusList statuses = StatusList.parse(response);
                    if (statuses != null && statuses.total_number > 0) {
                        Toast.makeText(mContext, "获取微博信息流成功, 条数: " + statuses.statusList.size(), 200).show();
                    }
                } else if (response.startsWith("{\"created_at\"")) {
                    Toast.makeText(mContext, "发送一送微博成功", 200).show();
                } else {
                    Toast.makeText(mContext, response, Toast.LENGTH_LONG).show();
                    setSinaAuthSign(UN_AUTH);
                }
            }
            finished();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(mContext, "分享失败，请检查微博客户端授权", Toast.LENGTH_LONG).show();
            // Every request failure is reported with the same message whatever its cause, and
            // finished still runs, so the listener hears of failures as well as successes.
            setSinaAuthSign(UN_AUTH);
            finished();
        }
    };

    private Context mContext;

    private IShareListener mShareListener;

    public WeiboShareApi(Context context) {
        mContext = context;
    }

    public void setListener(IShareListener listener) {
        mShareListener = listener;
    }

    private void finished() {
        if (mShareListener != null) {
            // 3 is the code WeiboShare also passes for Weibo.
            mShareListener.onFinished(3);
        }
    }

    private void setSinaAuthSign(int sina) {
    }

    public void share(ShareType shareType, String imageURL, String content, String hiddenImage) {

        // A new StatusesAPI is built on every call with the stored token, so a token saved later
        // is picked up on the next share.
        mAccessToken = AccessTokenKeeper.readAccessToken(mContext);
        mStatusesAPI = new StatusesAPI(mContext, "YOUR_WEIBO_APP_KEY", mAccessToken);

        // Only the two OpenAPI types send a request; any other ShareType sends nothing, so
        // mListener never runs and onFinished is never called.
        switch (shareType) {
            case APITEXT:
                shareTextByOpenAPI(imageURL, content);
                break;
            case APIIMG:
                shareImageByOpenAPI(imageURL, content, hiddenImage);
                break;
            default:
                break;
        }
    }

    /**
     * share must run first, because mStatusesAPI is only assigned there. Only a null content gets
     * the fallback text, built as the imageURL value followed by the fixed suffix; an empty string
     * is posted as is.
     */
    public void shareTextByOpenAPI(String imageURL, String content) {
        if (content == null) {
            content = imageURL + "在700上发表了一条骑游记。～";
        }
        mStatusesAPI.update(content, null, null, mListener);
    }

    public void shareImageByOpenAPI(String imageURL, String content, String hiddenUrl) {
        if (content == null || "".equals(content)) {
        }

        mStatusesAPI.upload(content, null, null, null, mListener);
    }

}
