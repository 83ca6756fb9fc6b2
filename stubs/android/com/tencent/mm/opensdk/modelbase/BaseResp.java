/*
 * Stand-in for the WeChat OpenSDK's BaseResp: the base of the answers the WeChat app sends back.
 * errCode 0 is success, -2 the user cancelled, -4 the user refused.
 */
package com.tencent.mm.opensdk.modelbase;

public class BaseResp {
    public int errCode;
}
