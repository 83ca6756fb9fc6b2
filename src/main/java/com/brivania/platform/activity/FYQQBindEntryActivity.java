/*
 * Binds a QQ account to the user who is already signed in to the platform. onCreate starts the
 * Tencent QQ login with the "all" scope. The SDK result comes back through onActivityResult to
 * loginListener, whose onComplete passes access_token, openid and the stored user token to
 * QQBindToken. QQBindToken posts a signed form to the "qq/bind" endpoint on a background thread.
 * Every outcome writes the shared FYQqControl action string and FYUserCenterInfo's qq_bind flag
 * ("1" or "0"), then finishes the activity; QQ errors and cancels also notify the global listener.
 */
package com.brivania.platform.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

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

public class FYQQBindEntryActivity extends Activity {

    private Tencent mTencent = null;
    /**
     * The same listener instance is given to both login and onActivityResultData, so the SDK
     * result always reaches BaseUiListener.onComplete.
     */
    IUiListener loginListener = new BaseUiListener() {
        @Override
        protected void doComplete(JSONObject values) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No content view is set afterwards, so the activity only hosts the QQ login flow.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        String appId = FYConfig.getInstance(this).getQqappid();
        // Uses the QQ-specific app id from FYConfig, not the platform app_id sent to the server
        // later.
        mTencent = Tencent.createInstance(appId, this.getApplicationContext());
        mTencent.login(this, "all", loginListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only QQ login and app-bar request codes are routed into the Tencent SDK; all others get
        // default handling.
        if (requestCode == Constants.REQUEST_LOGIN ||
                requestCode == Constants.REQUEST_APPBAR) {
            Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Walks backwards from the last character and returns false at the first non-digit. For
     * example "12a" fails on 'a' immediately, and "123" returns true once the index drops below 0.
     * An empty string returns true.
     */
    private static boolean isNumeric(String str) {
        int i = str.length();
        do {
            if (--i < 0) {
                return true;
            }
        } while (str.charAt(i) >= '0' && str.charAt(i) <= '9');
        return false;
    }


    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            // The cast relies on the SDK delivering a JSONObject; optString gives "" for a missing
            // key, and that value is passed on unchanged.
            JSONObject jsonResponse = (JSONObject) response;
            String accesstoken = jsonResponse.optString("access_token");
            String openid = jsonResponse.optString("openid");
            // The fourth argument fills the code field, but getParameterStr reads the token again
            // from FYUserData when it builds the request.
            QQBindToken qqBindToken = new QQBindToken(FYQQBindEntryActivity.this, openid, accesstoken, FYUserData.getInstence().getToken());
            qqBindToken.execute();
        }

        protected void doComplete(JSONObject values) {

        }

        @Override
        public void onError(UiError e) {

            // These are the same failure values that QQBindToken.failure writes; a QQ error
            // additionally reports loginFailure to the global listener.
            FYQqControl.getInstance().setQqaction("UnqqBindSuccess");

            FYUserCenterInfo.getInstance().setQq_bind("0");

            FYListenerHolder.getInstence().getListener().loginFailure();

            FYQQBindEntryActivity.this.finish();
        }

        @Override
        public void onCancel() {

            FYQqControl.getInstance().setQqaction("UnqqBindSuccess");

            FYUserCenterInfo.getInstance().setQq_bind("0");

            FYListenerHolder.getInstence().getListener().loginCancel();

            FYQQBindEntryActivity.this.finish();
        }
    }

    //qq Token
    class QQBindToken extends AsyncTask<Void, Void, Map> {
        private Activity activity;
        private String code;
        private String accesstoken;
        private String openid;
        private String channelId = "";
        private String deviceId = "";
        private String appId = "";
        private String appversion = "";
        private String sub_channel_id = "";
        private String platform = "";
        /**
         * All config values are read once here, on the UI thread, so doInBackground uses these
         * copies.
         */
        public QQBindToken(Activity activity, String openid, String accesstoken, String code) {
            this.activity = activity;
            this.openid = openid;
            this.accesstoken = accesstoken;
            this.code = code;
            sub_channel_id = FYConfig.getInstance(activity).getSub_channel_id();
            channelId = FYConfig.getInstance(activity).getChannelId();
            deviceId = FYConfig.getInstance(activity).getDeviceId();
            appId = FYConfig.getInstance(activity).getAppId();
            appversion = FYConfig.getInstance(activity).getAppversion();
            platform = FYConfig.getInstance(activity).getPlatform();
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        protected String getAction() {

            return "qq/bind";
        }

        @Override
        protected Map doInBackground(Void... params) {

            // The full URL is the fixed passport base plus getAction(); the POST runs off the main
            // thread.
            String action = "https://passport.platform.example/" + getAction();
            FYUrlConnection conn = new FYUrlConnection();
            Log.i("FYPlatform", "---登陆请求的action---" + action);

            String dataStr = conn.doPost(action, getParameterStr());
            // A null or empty result is handled in onPostExecute.
            return FYJsonUtil.jsonStringToMap(dataStr);
        }

        protected String getParameterStr() {
            String token= FYUserData.getInstence().getToken();
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("token", FYPlatformUtils.urlEncoding(token));
            param.put("access_token", accesstoken);
            param.put("openid", openid);
            param.put("app_id", appId);
            param.put("channel_id", channelId);
            param.put("sub_channel_id", sub_channel_id);
            param.put("device_id", deviceId);
            param.put("from_channel", "1");
            param.put("os", "android");
            param.put("platform",platform);
            // The signature covers only the entries put into param with the app key, so a new body
            // field also needs a matching put here to be signed.
            String sign = FYPlatformUtils.generateSign(param,FYConfig.getInstance(activity).getAppKey());
            return "app_id=" + appId
                    + "&channel_id=" + channelId
                    + "&device_id=" + deviceId
                    + "&sub_channel_id=" + sub_channel_id
                    + "&os=android" + "&access_token="
                    + accesstoken + "&openid="
                    + openid + "&from_channel=1&sign=" + sign
                    + "&token=" + token+"&"+ "platform=" + platform;
        }

        @Override
        protected void onPostExecute(Map result) {

            if (result == null || result.isEmpty()) {
                result = new HashMap();
                result.put("code", "1");
                result.put("desc", "网络异常，请重试");
                failure(result);
            } else {
                // The status must arrive as an Integer; 0 means bound, and any other value copies
                // status into "code" and message into "desc" before calling failure.
                int status = ((Integer) result.get("status")).intValue();
                if (status == 0) {
                    success(result);

                } else {
                    result.put("code", result.get("status"));
                    result.put("desc", result.get("message"));
                    failure(result);
                }
                Log.i("FYPlatform", "---登陆请求返回的Map---" + result);
            }
        }

        protected void success(Map result) {
            Toast.makeText(activity,"QQ绑定成功",Toast.LENGTH_LONG).show();

            // "qqBindSuccess" and "1" are the counterparts of the failure values "UnqqBindSuccess"
            // and "0". Other screens can read them from these singletons after this activity has
            // finished.
            FYQqControl.getInstance().setQqaction("qqBindSuccess");

            FYUserCenterInfo.getInstance().setQq_bind("1");
            FYQQBindEntryActivity.this.finish();
        }

        protected void failure(Map result) {

            FYQqControl.getInstance().setQqaction("UnqqBindSuccess");

            FYUserCenterInfo.getInstance().setQq_bind("0");

            // The toast text is the "desc" entry: the server's message, or the network-error text.
            String desc = (String) result.get("desc");

            FYToast.show(FYQQBindEntryActivity.this, desc);
            if(FYQQBindEntryActivity.this!=null){
                FYQQBindEntryActivity.this.finish();
            }

        }
    }
}
