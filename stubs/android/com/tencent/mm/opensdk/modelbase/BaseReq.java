/*
 * Stand-in for the WeChat OpenSDK's BaseReq: the base of the requests sent to the WeChat app.
 */
package com.tencent.mm.opensdk.modelbase;

public class BaseReq {
}
