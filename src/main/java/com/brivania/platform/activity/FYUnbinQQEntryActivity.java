/*
 * Unbinds QQ from the signed-in user, the reverse of FYQQBindEntryActivity. onCreate starts the
 * Tencent QQ login with the "all" scope; its onComplete passes access_token and openid to
 * QQUnbindToken, which posts a signed form with the user's token to "qq/unbind". Success writes
 * FYQqControl's action "UnqqBindSuccess" and qq_bind "0"; failure, a QQ error or a cancel leaves
 * the binding in place ("qqBindSuccess", "1"), and a QQ error or cancel also reports loginFailure
 * or loginCancel to the global listener, as the bind activity does. Every outcome finishes the
 * activity, and FYUserBindThridLogin.onResume reads the action.
 */
package com.brivania.platform.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;

import com.brivania.platform.config.FYConfig;
import com.brivania.platform.control.FYListenerHolder;
import com.brivania.platform.control.FYQqControl;
import com.brivania.platform.help.FYJsonUtil;
import com.brivania.platform.help.FYPlatformUtils;
import com.brivania.platform.help.FYUrlConnection;
import com.brivania.platform.help.FYUserCenterInfo;
import com.brivania.platform.model.FYUserData;
import com.brivania.platform.view.widget.FYToast;
import com.tencent.connect.common.Constants;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FYUnbinQQEntryActivity extends Activity {

    private Tencent mTencent = null;

    IUiListener loginListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            JSONObject jsonResponse = (JSONObject) response;
            new QQUnbindToken(jsonResponse.optString("openid"),
                    jsonResponse.optString("access_token")).execute();
        }

        @Override
        public void onError(UiError e) {
            keepBound(null);
            FYListenerHolder.getInstence().getListener().loginFailure();
        }

        @Override
        public void onCancel() {
            keepBound(null);
            FYListenerHolder.getInstence().getListener().loginCancel();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No content view: the activity only hosts the QQ authorization and the request.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mTencent = Tencent.createInstance(FYConfig.getInstance(this).getQqappid(),
                this.getApplicationContext());
        mTencent.login(this, "all", loginListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Constants.REQUEST_LOGIN ||
                requestCode == Constants.REQUEST_APPBAR) {
            Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The unbind did not happen: the binding stays, the message (if any) is shown.
     */
    private void keepBound(String message) {
        FYQqControl.getInstance().setQqaction("qqBindSuccess");
        FYUserCenterInfo.getInstance().setQq_bind("1");
        FYToast.show(this, message);
        finish();
    }

    class QQUnbindToken extends AsyncTask<Void, Void, Map> {
        private String openid;
        private String accesstoken;
        private String token = FYPlatformUtils.urlEncoding(FYUserData.getInstence().getToken());
        private String appId = FYConfig.getInstance(FYUnbinQQEntryActivity.this).getAppId();
        private String channelId = FYConfig.getInstance(FYUnbinQQEntryActivity.this).getChannelId();
        private String sub_channel_id = FYConfig.getInstance(FYUnbinQQEntryActivity.this).getSub_channel_id();
        private String deviceId = FYConfig.getInstance(FYUnbinQQEntryActivity.this).getDeviceId();
        private String platform = FYConfig.getInstance(FYUnbinQQEntryActivity.this).getPlatform();
        private String appKey = FYConfig.getInstance(FYUnbinQQEntryActivity.this).getAppKey();

        QQUnbindToken(String openid, String accesstoken) {
            this.openid = openid;
            this.accesstoken = accesstoken;
        }

        @Override
        protected Map doInBackground(Void... params) {
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("app_id", appId);
            param.put("channel_id", channelId);
            param.put("sub_channel_id", sub_channel_id);
            param.put("device_id", deviceId);
            param.put("os", "android");
            param.put("platform", platform);
            param.put("access_token", accesstoken);
            param.put("openid", openid);
            param.put("from_channel", "1");
            param.put("token", token);
            String sign = FYPlatformUtils.generateSign(param, appKey);
            String body = "app_id=" + appId + "&channel_id=" + channelId
                    + "&sub_channel_id=" + sub_channel_id + "&device_id=" + deviceId
                    + "&os=android&platform=" + platform
                    + "&access_token=" + accesstoken + "&openid=" + openid
                    + "&from_channel=1&token=" + token + "&sign=" + sign;
            return FYJsonUtil.jsonStringToMap(new FYUrlConnection()
                    .doPost("https://passport.platform.example/qq/unbind", body));
        }

        @Override
        protected void onPostExecute(Map result) {
            if (result == null || result.isEmpty()) {
                keepBound("网络异常，请重试");
            } else if ((Integer) result.get("status") == 0) {
                FYQqControl.getInstance().setQqaction("UnqqBindSuccess");
                FYUserCenterInfo.getInstance().setQq_bind("0");
                FYToast.show(FYUnbinQQEntryActivity.this, (String) result.get("message"));
                finish();
            } else {
                keepBound((String) result.get("message"));
            }
        }
    }
}
