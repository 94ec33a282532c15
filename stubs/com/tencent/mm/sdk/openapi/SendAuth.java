// Stand-in for the old WeChat SDK's SendAuth: the sign-in request sent to WeChat.
package com.tencent.mm.sdk.openapi;

public final class SendAuth {
    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }
}
