// Stand-in for the Weibo SDK 3.x WeiboMultiMessage: text, image and one media object together.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public BaseMediaObject mediaObject;
}
