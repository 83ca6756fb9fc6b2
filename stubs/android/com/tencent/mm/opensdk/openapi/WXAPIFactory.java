/*
 * Stand-in for the WeChat OpenSDK's WXAPIFactory. The handle it makes plays the WeChat app as
 * installed: sendReq answers a SendAuth.Req at once by starting <app package>.wxapi.WXEntryActivity
 * with the extras EXTRA_ERR_CODE (0) and EXTRA_CODE ("wxcode_" + state), and handleIntent turns
 * those extras back into a SendAuth.Resp for the handler. A test can start WXEntryActivity itself
 * with EXTRA_ERR_CODE -2 or -4 to play a cancel or a refusal.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

public class WXAPIFactory {

    /** Int extra: the answer's errCode. */
    public static final String EXTRA_ERR_CODE = "errCode";
    /** String extra: the authorization code. */
    public static final String EXTRA_CODE = "code";

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StubWXAPI(context);
    }

    /**
     * The handle; requests go out through the context it was made with.
     */
    private static class StubWXAPI implements IWXAPI {
        private Context context;

        StubWXAPI(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            Intent intent = new Intent();
            intent.setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
            intent.putExtra(EXTRA_CODE, "wxcode_" + ((SendAuth.Req) req).state);
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
            resp.code = intent.getStringExtra(EXTRA_CODE);
            handler.onResp(resp);
            return true;
        }
    }
}
