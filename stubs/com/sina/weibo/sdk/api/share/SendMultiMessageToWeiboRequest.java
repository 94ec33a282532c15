// Stand-in for the Weibo SDK 3.x SendMultiMessageToWeiboRequest: shares a multi-content message.
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest extends BaseRequest {
    public WeiboMultiMessage multiMessage;
}
