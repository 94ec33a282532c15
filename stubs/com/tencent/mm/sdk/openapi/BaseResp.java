// Stand-in for the old WeChat SDK's BaseResp: the answer WeChat hands to IWXAPIEventHandler.onResp.
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {
    /** The result codes in errCode. */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_SENT_FAILED = -3;
    }

    public int errCode;
    public String transaction;
}
