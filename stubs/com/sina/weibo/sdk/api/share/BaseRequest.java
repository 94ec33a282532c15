// Stand-in for the Weibo SDK 3.x BaseRequest: a share request sent through IWeiboShareAPI.
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {
    public String transaction;
}
