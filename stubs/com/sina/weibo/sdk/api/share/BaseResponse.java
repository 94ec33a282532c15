// Stand-in for the Weibo SDK 3.x BaseResponse: the answer to a share request.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    /** 0 = shared, 1 = cancelled, 2 = failed. */
    public int errCode;
    public String transaction;
}
