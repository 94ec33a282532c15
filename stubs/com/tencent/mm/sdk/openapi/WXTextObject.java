// Stand-in for the old WeChat SDK's WXTextObject: text content of a share.
package com.tencent.mm.sdk.openapi;

public class WXTextObject implements WXMediaMessage.IMediaObject {
    public String text;
}
