// Stand-in for the Weibo SDK 3.x TextObject: text content of a Weibo message.
package com.sina.weibo.sdk.api;

public class TextObject extends BaseMediaObject {
    public String text;
}
