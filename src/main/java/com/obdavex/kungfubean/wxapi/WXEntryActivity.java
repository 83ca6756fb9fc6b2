/*
 * Receives WeChat SDK result intents and turns each authorization response into a platform
 * listener callback or a server-side check. onCreate builds the IWXAPI and hands the launching
 * intent to it, which calls back into onReq or onResp on this activity. onResp first branches on
 * the response's error code, then on the action string held by the FYweixinControl singleton.
 */
package com.obdavex.kungfubean.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brivania.platform.config.FYConfig;
import com.brivania.platform.control.FYListenerHolder;
import com.brivania.platform.control.FYweixinControl;
import com.brivania.platform.help.FYPlatformUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Passed unchanged to WXAPIFactory.createWXAPI as the app id.
     */
    private String wxAppId = "YOUR_WX_APP_ID";

    private IWXAPI api;
    /**
     * A separate instance created per activity; the action string is read from
     * FYweixinControl.getInstance(), not from this field.
     */
    private FYweixinControl fyweixin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fyweixin = new FYweixinControl();
        api = WXAPIFactory.createWXAPI(this, wxAppId, false);
        // The intent that created the activity is dispatched here; onNewIntent passes later ones
        // to the SDK too.
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // Every nonzero code, listed or not, ends the activity; only the cancel code reports
        // loginCancel.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:// 用户拒绝授权
                FYListenerHolder.getInstence().getListener().loginFailure();
                finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:// 用户取消
                FYListenerHolder.getInstence().getListener().loginCancel();
                finish();
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:// 不支持错误
                FYListenerHolder.getInstence().getListener().loginFailure();
                finish();
                break;
            case BaseResp.ErrCode.ERR_OK:// 用户同意
                // The code is cast to SendAuth.Resp, so a success is assumed to be an auth
                // response; login finishes right away, but bind, unbind and any unmatched action
                // leave the activity open.
                if (FYweixinControl.getInstance().getAction().equals("login")) {
                    String code = ((SendAuth.Resp) resp).code;
                    fyweixin.checkWxLogin(this, FYPlatformUtils.urlEncoding(code), FYConfig.getInstance(this).getAppId(), FYConfig.getInstance(this).getChannelId());
                    finish();
                } else if (FYweixinControl.getInstance().getAction().equals("bind")) {
                    String code = ((SendAuth.Resp) resp).code;
                    fyweixin.checkWxBind(this, FYPlatformUtils.urlEncoding(code), FYConfig.getInstance(this).getAppId(), FYConfig.getInstance(this).getChannelId());
                } else if (FYweixinControl.getInstance().getAction().equals("action")) {
                    finish();
                } else if (FYweixinControl.getInstance().getAction().equals("unbind")) {
                    String code = ((SendAuth.Resp) resp).code;
                    fyweixin.checkUnBind(this, FYPlatformUtils.urlEncoding(code), FYConfig.getInstance(this).getAppId(), FYConfig.getInstance(this).getChannelId());
                }
                break;
            default:
                FYListenerHolder.getInstence().getListener().loginFailure();
                finish();
                break;
        }
    }
}
