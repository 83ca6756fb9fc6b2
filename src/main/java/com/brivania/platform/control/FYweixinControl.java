/*
 * Drives WeChat sign-in, account binding and unbinding for the SDK, using the WeChat OpenSDK to
 * obtain an authorization code and three AsyncTask requests that exchange that code with the
 * passport server. WXLogin sends the authorization request; checkWxLogin, checkWxBind and
 * checkUnBind each post the returned code to their own endpoint and react to the parsed JSON reply
 * on the main thread. The singleton's action string is shared state: WXLogin stores the caller's
 * action and the bind and unbind tasks overwrite it with "BindSuccess" or "UnBindSuccess" so other
 * code can read the outcome. Every task finishes its Activity when done, and the login task also
 * reports to the listener held by FYListenerHolder.
 */
package com.brivania.platform.control;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;

import com.brivania.platform.config.FYConfig;
import com.brivania.platform.help.FYJsonUtil;
import com.brivania.platform.help.FYPlatformUtils;
import com.brivania.platform.help.FYSDKMetaDataUtils;
import com.brivania.platform.help.FYUrlConnection;
import com.brivania.platform.help.FYUserCenterInfo;
import com.brivania.platform.help.FYUserDataStorage;
import com.brivania.platform.model.FYUserData;
import com.brivania.platform.model.FYUserInfo;
import com.brivania.platform.view.widget.FYHelloBar;
import com.brivania.platform.view.widget.FYToast;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FYweixinControl {

    /**
     * Lazily created shared instance; the bind and unbind tasks call back into it through
     * getInstance() to record their outcome in action.
     */
    public static FYweixinControl fyWeixinControl;
    /**
     * Set only by checkWxBind and checkUnBind before their task starts; every request task reads
     * FYConfig through it, including WXLoginReq, which reuses whatever activity those calls last
     * stored.
     */
    private Activity mActivity;

    /**
     * Not synchronized, so the lazy creation assumes callers stay on one thread, normally the main
     * thread.
     */
    public static FYweixinControl getInstance() {
        if (fyWeixinControl == null) {
            fyWeixinControl = new FYweixinControl();

        }
        return fyWeixinControl;

    }

    /**
     * Both WeChat fields are rebuilt on each WXLogin or IsWXIntalled call from the configured
     * WeChat app id, so the latest call wins.
     */
    private String wxAppId;
    private IWXAPI wxApi;

    /**
     * Holds the caller's action from WXLogin, later replaced by the bind and unbind tasks with
     * "BindSuccess" or "UnBindSuccess".
     */
    private String action = "action";

    /**
     * Registers the configured app id with WeChat and sends a user-info authorization request; the
     * code comes back through WeChat's callback, not through this method.
     */
    public void WXLogin(Activity activity,String action) {
        wxAppId = FYConfig.getInstance(activity).getWeixinappid();
        wxApi = WXAPIFactory.createWXAPI(activity, wxAppId, false);
        wxApi.registerApp(wxAppId);
        SendAuth.Req req = new SendAuth.Req();

        // The state value is the SDK app id followed by the current system time, e.g. app id
        // "1001" and time "1700000000" give "10011700000000", so each request carries a distinct
        // state.
        String state = String.format("%s%s", FYConfig.getInstance(activity)
                .getAppId(), FYPlatformUtils.getSystemTime());
        req.scope = "snsapi_userinfo";
		req.state = state;

        wxApi.sendReq(req);

        // Stored after sendReq so the callback side can tell a login from a bind or unbind by
        // reading getAction().
        setAction(action);

        // For a login the calling screen is closed straight away; other actions leave it open.
        if (action.equals("login")) {
            activity.finish();
        }

    }


    /**
     * Registers the app id as WXLogin does, then reports whether the WeChat app is present on the
     * device.
     */
    public Boolean IsWXIntalled(Activity activity) {
        Boolean isInstalled = false;
        wxAppId = FYConfig.getInstance(activity).getWeixinappid();
        wxApi = WXAPIFactory.createWXAPI(activity, wxAppId, false);
        wxApi.registerApp(wxAppId);
        if (wxApi.isWXAppInstalled()) {
            isInstalled = true;
        } else if (!wxApi.isWXAppInstalled()) {
            isInstalled = false;
        }
        return isInstalled;
    }

    /**
     * Starts the login exchange; the result is handled later in WXLoginReq.onPostExecute on the
     * main thread.
     */
    public void checkWxLogin(Activity activity, String code, String appid, String channelid) {
        mActivity = activity;
        WXLoginReq wLoginReq = new WXLoginReq(activity, code, appid, channelid);
        wLoginReq.execute();
    }

    /**
     * Posts the WeChat code to the login endpoint, then stores the returned user and chooses
     * between success, a forced real-name step and cancellation.
     */
    class WXLoginReq extends AsyncTask<Void, Void, Map> {

        private Activity activity;

        private String channelId = "";
        private String deviceId = "";
        private String appId = "";
        private String code = "";
        private String appversion = "";
        private String platform = "";

        public WXLoginReq(Activity activity, String code, String appId, String channelId) {
            this.code = code;
            this.activity = activity;
            this.channelId = channelId;
            // Device id and app version are read once here, when the task is built on the calling
            // thread.
            this.deviceId = FYConfig.getInstance(activity.getApplicationContext()).getDeviceId();
            this.appId = appId;
            this.appversion = FYConfig.getInstance(activity.getApplicationContext()).getAppversion();
            // Read through the outer mActivity, which checkWxLogin sets to this activity first.
            this.platform = FYSDKMetaDataUtils.getStringMetaData(mActivity, "FY_PLATFORM_NAME");


        }

        @Override
        protected void onPostExecute(Map result) {
            super.onPostExecute(result);
            // A null or empty map means the request or the JSON parse gave nothing, so a generic
            // network error map is passed to failure.
            if (result != null && !result.isEmpty()) {
                // Status 0 is success; any other status copies status and message into code and
                // desc on the same reply map before reporting failure.
                if ((Integer) result.get("status") == 0) {
                    success(result);
                } else {
                    result.put("code", result.get("status"));
                    result.put("desc", result.get("message"));
                    failure(result);
                }

            } else {
                Map info = new HashMap();
                info.put("code", "1");
                info.put("desc", "网络异常，请重试");
                failure(info);
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected Map doInBackground(Void... params) {
            // Runs off the main thread; the path comes from getAction(), so only that method
            // differs between the three request tasks.
            String action = "https://passport.sdk.example/" + getAction();
            FYUrlConnection conn = new FYUrlConnection();
            String dataStr = conn.doPost(action, getParameterStr());
            return FYJsonUtil.jsonStringToMap(dataStr);
        }

        protected String getAction() {
            return "wechat/login";
        }

        /**
         * The sign is computed from the map of fields, while the request body is assembled by hand
         * in a separate string, so any field added to one has to be added to the other for the
         * server to accept the sign.
         */
        protected String getParameterStr() {
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("code", code);
            param.put("app_id", appId);
            param.put("channel_id", channelId);
            param.put("sub_channel_id", FYConfig.getInstance(mActivity).getSub_channel_id());
            param.put("device_id", FYConfig.getInstance(mActivity).getDeviceId());
            param.put("os", "android");
            param.put("platform", FYConfig.getInstance(mActivity).getPlatform());
            param.put("from_channel", "1");
            // The app key only feeds the signature; it is not sent in the body.
            String sign = FYPlatformUtils.generateSign(param, FYConfig
                    .getInstance(mActivity).getAppKey());

            return "code=" + code + "&app_id=" + appId + "&channel_id="
                    + channelId + "&sub_channel_id=" + FYConfig.getInstance(mActivity).getSub_channel_id()
                    + "&device_id=" + deviceId + "&os=android&from_channel=1&sign="
                    + sign+"&platform="+FYConfig.getInstance(mActivity).getPlatform();
        }

        /**
         * Turns the reply into user data, saves it, and decides how the login ends based on login
         * count and real-name status.
         */
        protected void success(Map result) {
            JSONObject jsonObject = new JSONObject(result);
            JSONObject data = jsonObject.optJSONObject("data");
            JSONObject extra = null;
            int versioncode = Build.VERSION.SDK_INT;
            // Below API level 19 the JSONObject built from a Map keeps nested maps as HashMap, so
            // data and extra are rebuilt by hand; from 19 on they come back as JSONObjects.
            if (versioncode < Build.VERSION_CODES.KITKAT) {
                HashMap dataMap = null;
                try {
                    dataMap = (HashMap) jsonObject
                            .get("data");
                    data = new JSONObject(dataMap);
                    HashMap extraData = (HashMap) data.get("extra");
                    extra = new JSONObject(extraData);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                extra = data.optJSONObject("extra");
            }

            FYUserData userData = FYUserData.getInstence();
            userData.setUid(data.optString("uid"));
            userData.setUuid(data.optString("uuid"));
            userData.setAccount(data.optString("username"));
            userData.setUsername(data.optString("username"));
            userData.setNickname(data.optString("username"));
            userData.setTime(FYPlatformUtils.getSystemTime());
            userData.setToken(data.optString("token"));
            userData.setSessionid(data.optString("session_id"));
            // Defaults to "1" when the server gives no app_login_times, so a missing count is
            // treated as a first login.
            userData.setLogincount(extra.optString("app_login_times","1"));
            userData.setIsvisitor(data.optString("is_visitor"));
            // Defaults to "1" when is_identity_authed is absent, which takes the authenticated
            // branch below.
            userData.setIsRealName(data.optString("is_identity_authed","1"));
            // Saved both as the current user and as the fast-login user, so the next quick login
            // uses this WeChat account.
            FYUserDataStorage.saveUser(activity, userData);
            FYUserDataStorage.saveFastLoginUser(activity, userData);

            FYUserInfo userInfo = new FYUserInfo();

            userInfo.setUuid(userData.getUuid());
            userInfo.setAccount(userData.getAccount());
            userInfo.setUsername(userData.getUsername());
            userInfo.setSessionid(userData.getSessionid());
            userInfo.setNickname(userData.getNickname());
            userInfo.setIsvistor(userData.getIsvisitor());
            userInfo.setRealname(userData.getIsRealName());
            userInfo.setUid(userData.getUid());
            // the user logined ok
            SharedPreferences sp = activity.getSharedPreferences("weblogintype", Activity.MODE_PRIVATE);
            sp.edit().putString("weblogin", "weixin").apply();

            // Logins up to identityauth_times are let through without a real-name check; e.g. a
            // limit of 3 with app_login_times "2" goes straight to loginSuccess.
            int identityauth_times = Integer.valueOf(FYToolBarConfigHolder.getInstance().getIdentityauth_times());
            String logincount = userData.getLogincount();
            // Both counts are parsed as integers, so a non-numeric value from config or the server
            // throws here.
            if(identityauth_times>=Integer.parseInt(logincount)){

                if (activity != null) {
                    FYHelloBar.show(activity, activity.getApplicationContext(),
                            userData.getNickname());
                }

                if (activity != null) {
                    activity.finish();
                }

                FYListenerHolder.getInstence().getListener().loginSuccess(userInfo);
            }else if(identityauth_times<Integer.parseInt(logincount)){

                if(userInfo.getRealname().equals("1")){

                    if (activity != null) {
                        FYHelloBar.show(activity, activity.getApplicationContext(),
                                userData.getNickname());
                    }

                    if (activity != null) {
                        activity.finish();
                    }

                    FYListenerHolder.getInstence().getListener().loginSuccess(userInfo);

                }else if(userInfo.getRealname().equals("0")){

                    int force_identityauth = Integer.valueOf(FYToolBarConfigHolder.getInstance().getForce_identityauth());
                    // Forced mode: e.g. limit 3, app_login_times "5", authed "0" and force 1
                    // report loginCancel and open the FYRename page after 500 ms, so the game
                    // never gets a login until the user verifies.
                    if(force_identityauth==1){

                        FYConfig.getInstance(activity).setIsRealName(false);
                        if (activity != null){
                            FYHelloBar.show(activity, activity.getApplicationContext(),
                                    userData.getNickname());
                        }
                        FYListenerHolder.getInstence().getListener().loginCancel();

                        // The Handler is created in onPostExecute, so it posts to the main thread;
                        // finish() below runs before the delayed page opens.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (activity != null){
                                    FYNativePageActivityManage.getInstance().gotoFragment(activity,"FYRename",null);
                                }

                            }
                        },500);
                        activity.finish();

                    }else if(force_identityauth ==0){
                        FYConfig.getInstance(activity).setIsRealName(false);
                        FYListenerHolder.getInstence().getListener().loginSuccess(userInfo);

                        if (activity != null) {
                            FYHelloBar.show(activity, activity.getApplicationContext(),
                                    userData.getNickname());
                        }
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                if (activity != null) {
                                    FYNativePageActivityManage.getInstance().gotoFragment(activity, "FYRename", null);
                                }
                            }
                        }, 850);

                        activity.finish();
                    }

                }

            }

        }

        /**
         * The toast shows the server's message when the map has one; the network-error map has no
         * message key, so its default text appears.
         */
        protected void failure(Map result) {
            JSONObject data = new JSONObject(result);
            FYToast.show(activity,data.optString("message", "网络不给力"));
            if (activity != null) {
                activity.finish();
            }
            FYListenerHolder.getInstence().getListener().loginFailure();
        }
    }


    /**
     * Stores the activity in mActivity before execute(), because getParameterStr reads config
     * through it on the background thread.
     */
    public void checkWxBind(Activity activity, String code, String appid,
                            String channelid) {
        WXBindReq wxbind = new WXBindReq(activity, code, appid, channelid);
        mActivity = activity;
        wxbind.execute();
    }

    /**
     * Binds the current account to WeChat with the code, sending the saved login token so the
     * server knows which account to bind.
     */
    class WXBindReq extends AsyncTask<Void, Void, Map> {

        private Activity activity;

        private String channelId = "";
        private String deviceId = "";
        private String appId = "";
        private String code = "";
        private String appversion = "";

        public WXBindReq(Activity activity, String code, String appId,
                         String channelId) {
            this.code = code;
            this.activity = activity;
            this.channelId = channelId;
            this.deviceId = FYConfig.getInstance(activity.getApplicationContext())
                    .getDeviceId();
            this.appId = appId;
            this.appversion = FYConfig.getInstance(activity.getApplicationContext())
                    .getAppversion();

        }

        /**
         * Records the binding in the shared action and in user-center info, then closes the
         * screen.
         */
        protected void success(Map result) {
            FYToast.show(activity, "成功");
            FYweixinControl.getInstance().setAction("BindSuccess");
            FYUserCenterInfo.getInstance().setWechat_bind("1");
            activity.finish();


        }

        @Override
        protected void onPostExecute(Map result) {
            super.onPostExecute(result);
            // Same status handling as the login task: status 0 is success, anything else or an
            // empty reply goes to failure.
            if (result != null && !result.isEmpty()) {
                if ((Integer) result.get("status") == 0) {
                    success(result);
                } else {
                    result.put("code", result.get("status"));
                    result.put("desc", result.get("message"));
                    failure(result);
                }

            } else {
                Map info = new HashMap();
                info.put("code", "1");
                info.put("desc", "网络异常，请重试");
                failure(info);
            }

        }

        /**
         * A failed bind marks WeChat as unbound in both places, so callers reading getAction() see
         * "UnBindSuccess" even though no unbind happened.
         */
        protected void failure(Map result) {
            FYUserCenterInfo.getInstance().setWechat_bind("0");
            FYweixinControl.getInstance().setAction("UnBindSuccess");
            JSONObject data = new JSONObject(result);
            FYToast.show(activity, data.optString("message", "网络不给力"));
            activity.finish();
        }

        @Override
        protected Map doInBackground(Void... params) {
            String action = "https://passport.sdk.example/" + getAction();
            FYUrlConnection conn = new FYUrlConnection();
            String dataStr = conn.doPost(action, getParameterStr());
            return FYJsonUtil.jsonStringToMap(dataStr);
        }

        protected String getAction() {
            return "wechat/bind";
        }

        /**
         * The token is URL-encoded before signing and before it is added to the body, so both use
         * the same encoded text.
         */
        protected String getParameterStr() {
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("code", code);
            param.put("app_id", appId);
            param.put("sub_channel_id", channelId);
            param.put("channel_id", channelId);
            // This put replaces the sub_channel_id set two lines above, so the configured
            // sub-channel is what gets signed.
            param.put("sub_channel_id", FYConfig.getInstance(mActivity).getSub_channel_id());
            param.put("device_id", FYConfig.getInstance(mActivity).getDeviceId());
            param.put("os", "android");
            param.put("platform", FYConfig.getInstance(mActivity).getPlatform());
            param.put("from_channel", "1");
            param.put("token", FYPlatformUtils.urlEncoding(FYUserData
                    .getInstence().getToken()));
            String sign = FYPlatformUtils.generateSign(param, FYConfig
                    .getInstance(mActivity).getAppKey());

            // Unlike the other two bodies, this one starts with "&".
            return "&code=" + code + "&app_id=" + appId + "&channel_id="
                    + channelId + "&sub_channel_id=" + FYConfig.getInstance(mActivity).getSub_channel_id()
                    + "&device_id=" + deviceId + "&os=android&sign="
                    + sign + "&token="
                    + FYPlatformUtils.urlEncoding(FYUserData.getInstence()
                    .getToken()) + "&from_channel=1&platform="
                    + FYConfig.getInstance(mActivity).getPlatform();
        }
    }

    class WXUnbindreq extends AsyncTask<Void, Void, Map> {

        @Override
        protected Map doInBackground(Void... params) {
            return null;
        }

    }

    /**
     * Mirrors checkWxBind: mActivity must be set before execute() because the task reads config
     * through it in its constructor and in the background.
     */
    public void checkUnBind(Activity activity, String code, String appid,
                            String channelid) {
        mActivity = activity;
        WXUnbinLoginReq wxUnbind = new WXUnbinLoginReq(activity, code, appid, channelid);
        wxUnbind.execute();
    }

    /**
     * Unbinds WeChat from the current account, sending the code, the type "unbind" and the saved
     * token.
     */
    class WXUnbinLoginReq extends AsyncTask<Void, Void, Map> {

        private Activity activity;

        private String channelId = "";
        private String deviceId = "";
        private String appId = "";
        private String code = "";
        private String appversion = "";
        private String platform = "";

        public WXUnbinLoginReq(Activity activity, String code, String appId, String channelId) {
            this.code = code;
            this.activity = activity;
            this.channelId = channelId;
            this.deviceId = FYConfig.getInstance(activity.getApplicationContext()).getDeviceId();
            this.appId = appId;
            this.appversion = FYConfig.getInstance(activity.getApplicationContext()).getAppversion();
            // Reads the platform name through mActivity, which checkUnBind sets before creating
            // this task.
            this.platform =  FYSDKMetaDataUtils.getStringMetaData(mActivity,"FY_PLATFORM_NAME");
        }

        @Override
        protected void onPostExecute(Map result) {
            super.onPostExecute(result);
            // Status handling matches the other tasks: status 0 goes to success, anything else or
            // an empty reply goes to failure.
            if (result != null && !result.isEmpty()) {
                if ((Integer) result.get("status") == 0) {
                    success(result);
                } else {
                    result.put("code", result.get("status"));
                    result.put("desc", result.get("message"));
                    failure(result);
                }

            } else {
                Map info = new HashMap();
                info.put("code", "1");
                info.put("desc", "网络异常，请重试");
                failure(info);
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected Map doInBackground(Void... params) {
            String action = "https://passport.sdk.example/" + getAction();
            FYUrlConnection conn = new FYUrlConnection();
            String dataStr = conn.doPost(action, getParameterStr());
            return FYJsonUtil.jsonStringToMap(dataStr);
        }

        protected String getAction() {
            return "wechat/unbind";
        }

        protected String getParameterStr() {
            HashMap<String, String> param = new HashMap<String, String>();
            // Encoded once and reused, so the signed value and the sent value are the same string.
            String token = FYPlatformUtils.urlEncoding(FYUserData.getInstence().getToken());
            param.put("code", code);
            param.put("type", "unbind");
            param.put("app_id", appId);
            param.put("channel_id", channelId);
            // The signed map takes the same sub_channel_id that the body below sends.
            param.put("sub_channel_id", FYConfig.getInstance(mActivity).getSub_channel_id());
            param.put("device_id", FYConfig.getInstance(mActivity).getDeviceId());
            param.put("os", "android");
            param.put("platform", FYConfig.getInstance(mActivity).getPlatform());
            param.put("from_channel", "1");
            param.put("token", token);

            String sign = FYPlatformUtils.generateSign(param, FYConfig.getInstance(mActivity).getAppKey());

            return  "code=" + code + "&app_id=" + appId + "&channel_id="
                    + channelId + "&sub_channel_id=" + FYConfig.getInstance(mActivity).getSub_channel_id()
                    + "&device_id=" + deviceId + "&os=android&type=unbind&sign="
                    + sign + "&token=" + token
                    + "&from_channel=1&platform=" + FYConfig.getInstance(mActivity).getPlatform();
        }

        /**
         * Marks the account as unbound and shows the server's message, falling back to "成功" when
         * there is none.
         */
        protected void success(Map result) {
            FYweixinControl.getInstance().setAction("UnBindSuccess");
            FYUserCenterInfo.getInstance().setWechat_bind("0");

            JSONObject jsonObject = new JSONObject(result);
            FYToast.show(activity, jsonObject.optString("message", "成功"));
            if (activity != null) {
                activity.finish();
            }
        }

        /**
         * A failed unbind restores the bound state, the reverse of WXBindReq.failure, so shared
         * state always says the binding is still in place.
         */
        protected void failure(Map result) {
            JSONObject data = new JSONObject(result);
            FYweixinControl.getInstance().setAction("BindSuccess");
            FYUserCenterInfo.getInstance().setWechat_bind("1");
            FYToast.show(activity,data.optString("message", "网络不给力"));
            if (activity != null) {
                activity.finish();
            }
        }
    }

    /**
     * Returns the last value set by WXLogin or by a bind or unbind task, or "action" if none has
     * run.
     */
    public String getAction() {
        return this.action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    // true when every character is an ASCII digit '0'..'9'
    public static boolean isNumeric(String str) {
        // Scans from the last character backward; e.g. "12a" fails at once on 'a', while "123"
        // checks 3, 2, 1 and then --i reaches -1 and returns true.
        int i = str.length();
        do {
            if (--i < 0)
                return true;
        } while (str.charAt(i) >= '0' && str.charAt(i) <= '9');
        return false;
    }

}
