// Stand-in for the old WeChat SDK's BaseResp: the answer WeChat hands to IWXAPIEventHandler.onResp.
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {
}
