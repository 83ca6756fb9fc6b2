/*
 * Holds one shared set of SDK option values as strings: ad, announcement, welfare and service
 * switches, binding and identity-check flags, and login options. `initToolConfig` first writes
 * local defaults, then starts a background GET to the config endpoint that carries app, channel,
 * device and platform parameters. The parsed reply reaches `onPostExecute` on the main thread. A
 * status of "0" sends it to `setPlatformConfig`, which copies the "data" object's fields into the
 * holder; any other status, or an empty or missing reply, resets the fields to failure values.
 * Callers read through the getters and see the defaults until the request completes.
 */
package com.brivania.platform.control;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.brivania.platform.config.FYConfig;
import com.brivania.platform.help.FYJsonUtil;
import com.brivania.platform.help.FYSDKMetaDataUtils;
import com.brivania.platform.help.FYUrlConnection;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FYToolBarConfigHolder {
    private String status;
    private String message;
    private String ad_switch;
    private String ad_url;
    private String ad_version;
    private String announce_switch;
    private String welfare_switch;
    private String service_switch;
    private String force_mobile_bind;
    private String force_identityauth;
    //充值是否需要实名认证
    private String pay_identityauth;
    //游客登录要不要弹认证
    private String visitor_identityauth;
    //认证次数
    private String identityauth_times = "999";
    private String wechat_login;
    private String qq_login;
    private String visitor_login;
    private Context context;
    private String annouce_uri = "";
    private String welfare_uri = "";
    /**
     * Created lazily by `getInstance` and then shared, so every caller reads and writes the same
     * field values.
     */
    private static FYToolBarConfigHolder instance;

    private FYToolBarConfigHolder() {
    }

    public static FYToolBarConfigHolder getInstance() {
        // The first call creates the instance; every later call returns that same object.
        if (FYToolBarConfigHolder.instance == null) {
            FYToolBarConfigHolder.instance = new FYToolBarConfigHolder();
        }

        return FYToolBarConfigHolder.instance;
    }

    /**
     * @param context 上下文环境
     * @desc 初始化工具栏
     */
    public void initToolConfig(Context context) {
        this.context = context;
        // Defaults are written before the request starts, so the getters return defined values
        // while it is in flight. A status of "99" stays until a reply is applied.
        setStatus("99");
        setMessage("error");
        setAd_switch("0");
        setAd_url("0");
        setAd_version("00");
        setAnnounce_switch("0");
        setWelfare_switch("0");
        setService_switch("0");
        setForce_mobile_bind("0");
        setForce_identityauth("0");
        setPay_identityauth("0");
        setVisitor_identityauth("0");
        setIdentityauth_times("999");
        // Here the login options start at "1", while `failure()` sets wechat and qq to "0", so a
        // failed request turns them off after startup had them on.
        setWechat_login("1");
        setQq_login("1");
        // `visitor_identityauth` was set to "0" four lines above; this second write makes "1" the
        // value that holds after init.
        setVisitor_identityauth("1");
        setVisitor_login("1");
        // Runs asynchronously, so `initToolConfig` returns before the server values replace the
        // defaults. Each call starts a new request.
        FYToolBarReq fyToolBarReq = new FYToolBarReq(context);
        fyToolBarReq.execute();
    }

    /**
     * @param result 用户数据
     * @desc 配置用户数据
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private void setPlatformConfig(Map result) {

        if (result == null) {
            Log.w("FYPlatform", "----result is null----");
        } else {
            // Wrapping the map lets the `opt*` accessors supply fallbacks for keys that are
            // missing or of the wrong type.
            JSONObject data = new JSONObject(result);
            JSONObject userdata = data.optJSONObject("data");
            // `optInt` accepts both a number and a numeric string, so 0 and "0" both give "0".
            setStatus(String.valueOf(data.optInt("status")));
            setMessage(data.optString("message"));
            // If "data" is absent or not an object, only status and message change, and every
            // other field keeps its earlier value.
            if (userdata != null) {
                // The ad fields keep the server's string as given and fall back to "1" when the
                // key is missing. `ad_url` is set to "1` whatever the reply holds.
                setAd_switch(userdata.optString("ad_switch", "1"));
                setAd_url("1");
                setAd_version(userdata.optString("ad_version", "1"));
                // Numeric flags go through `optInt` and then `String.valueOf`. For example,
                // `{"identityauth_times":3}` gives "3", while a missing or non-numeric value gives
                // the fallback, "999" for that key.
                setAnnounce_switch(String.valueOf(userdata.optInt("announce_switch", 0)));
                setWelfare_switch(String.valueOf(userdata.optInt("welfare_switch", 0)));
                setService_switch(String.valueOf(userdata.optInt("service_switch", 1)));
                setForce_mobile_bind(String.valueOf(userdata.optInt("force_mobile_bind", 0)));
                setForce_identityauth(String.valueOf(userdata.optInt("force_identityauth", 0)));
                setPay_identityauth(String.valueOf(userdata.optInt("pay_identityauth", 0)));
                setVisitor_identityauth(String.valueOf(userdata.optInt("visitor_identityauth", 0)));
                setIdentityauth_times(String.valueOf(userdata.optInt("identityauth_times", 999)));
                setWechat_login(String.valueOf(userdata.optInt("wechat_login", 0)));
                setQq_login(String.valueOf(userdata.optInt("qq_login", 0)));
                // `optString` without a fallback yields "" when the key is missing.
                setAnnouce_uri(userdata.optString("announce_uri"));
                setWelfare_uri(userdata.optString("welfare_uri"));
                // A missing `visitor_login` leaves visitor login on ("1"), while missing wechat
                // and qq keys turn those logins off ("0").
                setVisitor_login(String.valueOf(userdata.optInt("visitor_login", 1)));
            }
        }
    }

    /**
     * An inner class, so its callbacks call the holder's setters directly on the single instance.
     */
    class FYToolBarReq extends AsyncTask<Void, Void, Map> {
        private String appId;
        private String channelId;
        private String deviceId;
        private String appversion;
        private String platform;
        private String sub_channel_id;
        private Context context;

        /**
         * The ids come from `FYConfig` and the platform name from the manifest meta-data key
         * `FY_PLATFORM_NAME`; `sub_channel_id` stays "".
         */
        public FYToolBarReq(Context context) {
            this.appId = "";
            this.channelId = "";
            this.deviceId = "";
            this.appversion = "";
            this.platform = "";
            this.appId = FYConfig.getInstance(context).getAppId();
            this.sub_channel_id = "";
            this.channelId = FYConfig.getInstance(context).getChannelId();
            this.deviceId = FYConfig.getInstance(context).getDeviceId();
            this.appId = FYConfig.getInstance(context).getAppId();
            platform = FYSDKMetaDataUtils.getStringMetaData(context, "FY_PLATFORM_NAME");
            this.context = context;
        }

        @Override
        protected void onPostExecute(Map result) {
            super.onPostExecute(result);
            // A null or empty map is treated as a network error. `failure()` resets the fields the
            // same way whatever map it receives.
            if (result == null || result.isEmpty()) {
                Map networkError = new HashMap();
                networkError.put("code", "1");
                networkError.put("desc", "网络异常，请重试");
                failure(networkError);
            } else {
                // Only a status equal to 0 counts as success. Any other value, or none, goes to
                // failure().
                if ("0".equals(String.valueOf(result.get("status")))) {
                    success(result);
                } else {
                    failure(result);
                }
            }

        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        /**
         * desc:获取提示调用的接口
         *
         * @return
         */
        protected String getAction() {
            return "";
        }

        @Override
        @SuppressWarnings("rawtypes")
        protected Map doInBackground(Void... params) {
            // A plain GET whose body `FYJsonUtil` turns into a Map; the result goes to
            // `onPostExecute`.
            String action = "https://passport.sdk-host.example/api/config";
            FYUrlConnection conn = new FYUrlConnection();
            // For example, appId A and channel C give
            // "...?app_id=A&channel_id=C&sub_channel_id=&device_id=...&os=android&platform=...".
            String url = action + "?" + getParameterStr();
            String dataStr = conn.doGet(url);
            return FYJsonUtil.jsonStringToMap(dataStr);
        }

        /**
         * @return 参数列表
         */
        protected String getParameterStr() {
            // `os` is fixed to android, and `sub_channel_id` is sent empty because the constructor
            // leaves it "".
            return "app_id=" + appId
                    + "&channel_id=" + channelId
                    + "&sub_channel_id=" + sub_channel_id
                    + "&device_id=" + deviceId
                    + "&os=android"
                    + "&platform=" + platform;
        }

        /**
         * @param result 成功
         */
        protected void success(Map result) {
            // Passes the whole reply; `setPlatformConfig` reads its "status", "message" and "data"
            // keys.
            setPlatformConfig(result);
        }

        /**
         * @param result 失败
         */
        protected void failure(@SuppressWarnings("rawtypes") Map result) {
            // Failure sets every switch to "0", disables wechat and qq login, clears both URIs and
            // restores `identityauth_times` to "999". It does not touch `visitor_login`, so that
            // keeps its earlier value.
            setStatus("99");
            setMessage("error");
            setAd_switch("0");
            setAd_url("0");
            setAd_version("00");
            setAnnounce_switch("0");
            setWelfare_switch("0");
            setService_switch("0");
            setForce_mobile_bind("0");
            setForce_identityauth("0");
            setPay_identityauth("0");
            setVisitor_identityauth("0");
            setIdentityauth_times("999");
            setWechat_login("0");
            setQq_login("0");
            setAnnouce_uri("");
            setWelfare_uri("");
            // As in `initToolConfig`, this second write leaves `visitor_identityauth` at "1"
            // rather than the "0" set above.
            setVisitor_identityauth("1");
        }
    }

    /**
     * Every value is kept and returned as a String such as "0" or "1"; callers compare strings,
     * not numbers.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getAd_switch() {
        return ad_switch;
    }

    public void setAd_switch(String ad_switch) {
        this.ad_switch = ad_switch;
    }

    public String getAd_url() {
        return ad_url;
    }

    public void setAd_url(String ad_url) {
        this.ad_url = ad_url;
    }

    public String getAd_version() {
        return ad_version;
    }

    public void setAd_version(String ad_version) {
        this.ad_version = ad_version;
    }

    public String getAnnounce_switch() {
        return announce_switch;
    }

    public void setAnnounce_switch(String announce_switch) {
        this.announce_switch = announce_switch;
    }

    public String getWelfare_switch() {
        return welfare_switch;
    }

    public void setWelfare_switch(String welfare_switch) {
        this.welfare_switch = welfare_switch;
    }

    public String getService_switch() {
        return service_switch;
    }

    public void setService_switch(String service_switch) {
        this.service_switch = service_switch;
    }

    public String getForce_mobile_bind() {
        return force_mobile_bind;
    }

    public void setForce_mobile_bind(String force_mobile_bind) {
        this.force_mobile_bind = force_mobile_bind;
    }

    public String getForce_identityauth() {
        return force_identityauth;
    }

    public void setForce_identityauth(String force_identityauth) {
        this.force_identityauth = force_identityauth;
    }

    public String getPay_identityauth() {
        return pay_identityauth;
    }

    public void setPay_identityauth(String pay_identityauth) {
        this.pay_identityauth = pay_identityauth;
    }

    public String getVisitor_identityauth() {
        return visitor_identityauth;
    }

    public void setVisitor_identityauth(String visitor_identityauth) {
        this.visitor_identityauth = visitor_identityauth;
    }

    public String getIdentityauth_times() {
        return identityauth_times;
    }

    public void setIdentityauth_times(String identityauth_times) {
        this.identityauth_times = identityauth_times;
    }

    public String getWechat_login() {
        return wechat_login;
    }

    public void setWechat_login(String wechat_login) {
        // Each call also writes the new value to logcat under the tag FYSDK.
        Log.e("FYSDK", wechat_login);
        this.wechat_login = wechat_login;
    }

    public String getQq_login() {
        return qq_login;
    }

    public void setQq_login(String qq_login) {
        this.qq_login = qq_login;
    }

    public String getVisitor_login() {
        return visitor_login;
    }

    public void setVisitor_login(String visitor_login) {
        this.visitor_login = visitor_login;
    }

    /**
     * Stays "" until a successful reply supplies `announce_uri`. `initToolConfig` does not reset
     * it, but `failure()` clears it.
     */
    public String getAnnouce_uri() {
        return annouce_uri;
    }

    public void setAnnouce_uri(String annouce_uri) {
        this.annouce_uri = annouce_uri;
    }

    public String getWelfare_uri() {
        return welfare_uri;
    }

    public void setWelfare_uri(String welfare_uri) {
        this.welfare_uri = welfare_uri;
    }
}
