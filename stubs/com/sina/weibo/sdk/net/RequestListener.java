// Stand-in for the Weibo SDK 3.x RequestListener: the answer channel of an OpenAPI call.
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface RequestListener {
    void onComplete(String response);

    void onWeiboException(WeiboException e);
}
