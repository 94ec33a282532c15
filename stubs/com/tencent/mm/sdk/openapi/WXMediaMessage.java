// Stand-in for the old WeChat SDK's WXMediaMessage: the content of a share.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
    /** Text, image or webpage content of a message. */
    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
