// Stand-in for the old WeChat SDK's BaseReq: a request the app sends through IWXAPI.sendReq.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
    public String transaction;
}
