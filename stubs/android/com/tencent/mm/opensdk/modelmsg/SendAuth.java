/*
 * Stand-in for the WeChat OpenSDK's SendAuth: the authorization request and its answer.
 */
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class SendAuth {

    /**
     * Authorization request; scope and state are set by the caller.
     */
    public static class Req extends BaseReq {
        public String scope;
        public String state;

        public Req() {
        }
    }

    /**
     * Authorization answer; code is the authorization code the server exchanges.
     */
    public static class Resp extends BaseResp {
        public String code;
    }
}
