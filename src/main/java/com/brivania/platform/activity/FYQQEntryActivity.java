/*
 * Signs a user in to the platform with a QQ account. onCreate starts the Tencent login, and the
 * SDK result returns through onActivityResult to BaseUiListener. On completion, the URL-encoded
 * openid and access token go to QQLoginToken, which posts a signed form to "qq/login" off the main
 * thread. On status 0, success copies the response's "data" fields into the FYUserData singleton
 * and persists them. It then builds an FYUserInfo and, using the login count, the identity-auth
 * threshold and the real-name flag, either reports loginSuccess or loginCancel or opens the
 * "FYRename" page. SDK errors, cancels and failed responses report loginFailure or loginCancel and
 * finish the activity.
 */
package com.brivania.platform.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;

import com.brivania.platform.config.FYConfig;
import com.brivania.platform.control.FYListenerHolder;
import com.brivania.platform.control.FYNativePageActivityManage;
import com.brivania.platform.control.FYToolBarConfigHolder;
import com.brivania.platform.help.FYJsonUtil;
import com.brivania.platform.help.FYPlatformUtils;
import com.brivania.platform.help.FYUrlConnection;
import com.brivania.platform.help.FYUserDataStorage;
import com.brivania.platform.model.FYUserData;
import com.brivania.platform.model.FYUserInfo;
import com.brivania.platform.view.widget.FYHelloBar;
import com.brivania.platform.view.widget.FYToast;
import com.tencent.connect.common.Constants;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FYQQEntryActivity extends Activity {
    private Tencent mTencent = null;
    private String AppId;

    /**
     * This one listener is passed to both mTencent.login and onActivityResultData, so the login
     * result always reaches BaseUiListener.onComplete.
     */
    IUiListener loginListener = new BaseUiListener() {
        @Override
        protected void doComplete(JSONObject values) {
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Constants.REQUEST_LOGIN ||
                requestCode == Constants.REQUEST_APPBAR) {
            // Only QQ login and app-bar results are forwarded to the SDK.
            Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        String AppId =FYConfig.getInstance(FYQQEntryActivity.this).getQqappid();
        mTencent = Tencent.createInstance(AppId, this.getApplicationContext());
        // The "all" scope asks QQ for every permission; the outcome arrives asynchronously in
        // loginListener.
        mTencent.login(this, "all", loginListener);

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            JSONObject jsonResponse = (JSONObject) response;
            String accessToken = jsonResponse.optString("access_token");
            String openid = jsonResponse.optString("openid");
            // The values are URL-encoded here, so getParameterStr puts them into both the signed
            // map and the body without encoding them again.
            QQLoginToken qqLoginToken = new QQLoginToken(FYQQEntryActivity.this, FYPlatformUtils.urlEncoding(openid), FYPlatformUtils.urlEncoding(accessToken));
            qqLoginToken.execute();
        }

        protected void doComplete(JSONObject values) {
            Log.e("FYSDK", "jsonResponse" + values.toString());
        }

        @Override
        public void onError(UiError e) {

            // The activity finishes first, so an exception from the listener lookup or its
            // callback, which is swallowed, cannot leave it open.
            try {

                Log.e("FYSDK", "onerror");
                FYQQEntryActivity.this.finish();
                FYListenerHolder.getInstence().getListener().loginFailure();
            } catch (Exception e2) {

            }
        }

        @Override
        public void onCancel() {

            // Same pattern as onError: the activity finishes before the listener call, whose
            // exceptions are silently ignored.
            try {
                Log.e("FYSDK", "onCancel");
                FYQQEntryActivity.this.finish();
                FYListenerHolder.getInstence().getListener().loginCancel();
            } catch (Exception e) {
            }
        }
    }

    //qq Token
    class QQLoginToken extends AsyncTask<Void, Void, Map> {
        private Activity mActivity;
        private String openid;
        private String access_key;
        private String sub_channel_id;
        private String channelId = "";
        private String deviceId = "";
        private String appId = "";
        private String appversion = "";
        private String platform = "";

        private Context context;
        private JSONObject data;

        public QQLoginToken(Activity mActivity, String openid, String access_key, JSONObject data) {
            this.mActivity = mActivity;
            this.openid = openid;
            this.access_key = access_key;
            sub_channel_id = FYConfig.getInstance(mActivity).getSub_channel_id();
            channelId = FYConfig.getInstance(mActivity).getChannelId();
            deviceId = FYConfig.getInstance(mActivity).getDeviceId();
            appId = FYConfig.getInstance(mActivity).getAppId();
            platform = FYConfig.getInstance(mActivity).getPlatform();
            appversion = FYConfig.getInstance(mActivity).getAppversion();
        }

        /**
         * onComplete uses this constructor. It reads the same six config values as the
         * four-argument form, once, on the UI thread.
         */
        public QQLoginToken(Activity mActivity, String openid, String access_key) {
            this.mActivity = mActivity;
            this.openid = openid;
            this.access_key = access_key;
            sub_channel_id = FYConfig.getInstance(mActivity).getSub_channel_id();
            channelId = FYConfig.getInstance(mActivity).getChannelId();
            deviceId = FYConfig.getInstance(mActivity).getDeviceId();
            appId = FYConfig.getInstance(mActivity).getAppId();
            platform = FYConfig.getInstance(mActivity).getPlatform();
            appversion = FYConfig.getInstance(mActivity).getAppversion();
        }

        @Override
        protected Map doInBackground(Void... params) {

            // The full URL is the passport base plus "qq/login"; the request runs on the AsyncTask
            // worker thread.
            String action = "https://passport.platform.example/" + getAction();
            FYUrlConnection conn = new FYUrlConnection();
            Log.i("FYPlatform", "---登陆请求的action---" + action);

            String dataStr = conn.doPost(action, getParameterStr());
            return FYJsonUtil.jsonStringToMap(dataStr);
        }

        @Override
        protected void onPostExecute(Map result) {

            // A null or empty map means no usable response, so a network-error message is built
            // and the call goes to failure.
            if (result == null || result.isEmpty()) {
                result = new HashMap();
                result.put("code", "1");
                result.put("desc", "网络异常，请重试");
                failure(result);
            } else {
                // The status must be an Integer; for any non-zero value, status is copied into
                // "code" and message into "desc" before failure runs.
                int status = ((Integer) result.get("status")).intValue();
                if (status == 0) {
                    success(result);

                } else {
                    result.put("code", result.get("status"));
                    result.put("desc", result.get("message"));
                    failure(result);
                }
                Log.i("FYPlatform", "---登陆请求返回的Map---" + result.get("status"));
            }
        }

        protected String getAction() {
            return "qq/login";
        }


        protected String getParameterStr() {
            // Unlike the bind request, no platform token is sent, because the user is not signed
            // in yet; the nine map entries are exactly what generateSign covers.
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("access_token", access_key);
            param.put("openid", openid);
            param.put("app_id", appId);
            param.put("channel_id", channelId);
            param.put("sub_channel_id", sub_channel_id);
            param.put("device_id", deviceId);
            param.put("os", "android");
            param.put("platform",platform);
            param.put("from_channel", "1");
            String sign = FYPlatformUtils.generateSign(param, FYConfig.getInstance(mActivity).getAppKey());
            return "app_id=" + appId
                    + "&channel_id=" + channelId
                    + "&device_id=" + deviceId
                    + "&sub_channel_id=" + sub_channel_id
                    + "&platform=" + platform +"&"
                    + "os=android" + "&access_token="+access_key + "&openid="+openid
                    + "&from_channel=1&sign=" + sign;
        }

        protected void success(Map result) {
            JSONObject data=null;

            // The response map is wrapped so that nested fields can be read through the JSONObject
            // API.
            JSONObject jsonObject=new JSONObject(result);
            data=jsonObject.optJSONObject("data");
            JSONObject extra=null;
            // Below KitKat (API 19), the code reads nested "data" and "extra" as raw HashMaps and
            // wraps each one by hand; from KitKat on, optJSONObject reads them directly.
            int versioncode=Build.VERSION.SDK_INT;
            if(versioncode<Build.VERSION_CODES.KITKAT){
                try {
                    Map dataMap= (HashMap)jsonObject.get("data");
                    data=new JSONObject(dataMap);
                    Map extraData=(HashMap)data.get("extra");
                    extra=new JSONObject(extraData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else {
                extra=data.optJSONObject("extra");
            }
            FYUserData userData = FYUserData.getInstence();

            // The single "username" field fills account, username and nickname. login_times
            // defaults to "1" when "extra" lacks "app_login_times", and the real-name flag
            // defaults to "1" when "is_identity_authed" is missing.
            userData.setUid(data.optString("uid"));
            userData.setUuid(data.optString("uuid"));
            userData.setAccount(data.optString("username"));
            userData.setUsername(data.optString("username"));
            userData.setNickname(data.optString("username"));
            userData.setTime(FYPlatformUtils.getSystemTime());
            userData.setToken(data.optString("token"));
            userData.setSessionid(data.optString("session_id"));
            userData.setLogincount(extra.optString("app_login_times","1"));
            userData.setIsvisitor(data.optString("is_visitor"));
            userData.setIsRealName(data.optString("is_identity_authed", "1"));
            // The user is stored twice: as the current user and as the fast-login entry.
            FYUserDataStorage.saveUser(mActivity, userData);
            FYUserDataStorage.saveFastLoginUser(mActivity, userData);
            if(mActivity!=null){
                FYHelloBar.show(mActivity, mActivity.getApplicationContext(), userData.getNickname());
            }

            if (mActivity != null) {
                mActivity.finish();
            }

            // FYUserInfo is the copy handed to the game through loginSuccess; it is built from
            // userData, not from the raw response.
            FYUserInfo userInfo = new FYUserInfo();
            userInfo.setUuid(userData.getUuid());
            userInfo.setAccount(userData.getAccount());
            userInfo.setUsername(userData.getUsername());
            userInfo.setSessionid(userData.getSessionid());
            userInfo.setNickname(userData.getNickname());
            userInfo.setIsvistor(userData.getIsvisitor());
            userInfo.setRealname(userData.getIsRealName());
            userInfo.setUid(userData.getUid());

            if (mActivity != null) {
                mActivity.finish();
            }
            Log.e("FYSDK", "1"+ userInfo.getAccount()+userInfo.getIsvistor()+userInfo.getNickname()+userInfo.getRealname()+userInfo.getUsername()+userInfo.getUuid());
            mActivity.getSharedPreferences("weblogintype", Activity.MODE_PRIVATE);

            // Logins up to the configured identityauth_times report loginSuccess; only later ones
            // reach the real-name checks.
            // Integer.parseInt throws NumberFormatException if the server sends a non-numeric
            // app_login_times.
            if(Integer.valueOf(FYToolBarConfigHolder.getInstance().getIdentityauth_times())>=Integer.parseInt(userData.getLogincount())){
                if (mActivity != null) {
                    mActivity.finish();
                }
                if(FYListenerHolder.getInstence().getListener()!=null){
                    FYListenerHolder.getInstence().getListener().loginSuccess(userInfo);
                }

            }else if((Integer.valueOf(FYToolBarConfigHolder.getInstance().getIdentityauth_times())<Integer.parseInt(userData.getLogincount()))){

                // When the real-name flag is "1", the login counts as a success. When it is "0",
                // the force_identityauth setting decides between blocking and non-blocking
                // renaming.
                if(userInfo.getRealname().equals("1")){
                    if (mActivity != null) {
                        mActivity.finish();
                    }
                    if(FYListenerHolder.getInstence().getListener()!=null){
                        FYListenerHolder.getInstence().getListener().loginSuccess(userInfo);
                    }
                }else if(userInfo.getRealname().equals("0")){

                    // Forced identity auth: the user is marked as not real-named, loginCancel is
                    // reported, and the "FYRename" page opens after 500 ms.
                    if(Integer.valueOf(FYToolBarConfigHolder.getInstance().getForce_identityauth())==1){
                        FYConfig.getInstance(mActivity).setIsRealName(false);
                        FYListenerHolder.getInstence().getListener().loginCancel();
                        // The Handler binds to the main looper because onPostExecute runs on the
                        // UI thread. Its Runnable fires after the finish() call below, using the
                        // same activity reference.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (mActivity != null) {
                                    FYNativePageActivityManage.getInstance().gotoFragment(QQLoginToken.this.mActivity, "FYRename", null);
                                }
                            }
                        }, 500);
                        mActivity.finish();
                    }else if(Integer.valueOf(FYToolBarConfigHolder.getInstance().getForce_identityauth())==0){
                        FYConfig.getInstance(mActivity).setIsRealName(false);
                        if(FYListenerHolder.getInstence().getListener()!=null){
                            FYListenerHolder.getInstence().getListener().loginSuccess(userInfo);
                        }
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (mActivity != null) {
                                    FYNativePageActivityManage.getInstance().gotoFragment(QQLoginToken.this.mActivity, "FYRename", null);
                                }
                            }
                        }, 850);
                        mActivity.finish();
                    }
                }
            }
        }

        /**
         * The toast text is the "desc" entry: the server's message, or the network-error text. The
         * activity finishes before loginFailure is sent, and only if a listener is registered.
         */
        protected void failure(Map result) {
            String desc = (String) result.get("desc");
            FYToast.show(FYQQEntryActivity.this, desc);
            if(FYQQEntryActivity.this!=null){
                FYQQEntryActivity.this.finish();
            }
            if(FYListenerHolder.getInstence().getListener()!=null){
                FYListenerHolder.getInstence().getListener().loginFailure();
            }
        }


    }
}
