// Stand-in for the old WeChat SDK's SendAuth: the sign-in request sent to WeChat, and its answer
// (the code the app exchanges for WeChat's token).
package com.tencent.mm.sdk.openapi;

public final class SendAuth {
    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    public static class Resp extends BaseResp {
        public String code;
        public String state;
    }
}
