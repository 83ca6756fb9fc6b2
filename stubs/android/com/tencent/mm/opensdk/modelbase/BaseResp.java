/*
 * Stand-in for the WeChat OpenSDK's BaseResp: the base of the answers the WeChat app sends back.
 * errCode 0 is success, -2 the user cancelled, -4 the user refused.
 */
package com.tencent.mm.opensdk.modelbase;

public class BaseResp {

    /** The values errCode takes. */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
        int ERR_UNSUPPORT = -5;
    }

    public int errCode;
}
