// Stand-in for the Weibo SDK 3.x WeiboMessage: a single-content Weibo message.
package com.sina.weibo.sdk.api;

public class WeiboMessage {
    public BaseMediaObject mediaObject;
}
