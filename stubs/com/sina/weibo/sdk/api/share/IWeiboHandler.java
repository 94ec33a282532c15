// Stand-in for the Weibo SDK 3.x IWeiboHandler: where a share's answer is delivered.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
    interface Response {
        void onResponse(BaseResponse response);
    }
}
