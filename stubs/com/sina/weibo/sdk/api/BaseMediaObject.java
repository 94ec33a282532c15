// Stand-in for the Weibo SDK 3.x BaseMediaObject: one piece of content of a Weibo message.
package com.sina.weibo.sdk.api;

public abstract class BaseMediaObject {
    public String actionUrl;
}
