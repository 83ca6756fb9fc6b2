/*
 * Reads manifest settings into SDKConfig, then gives each call from the game or from Unity a
 * response object and passes it to the matching SDKBaseCallback method. Most calls do no work of
 * their own and answer SUCCESS at once; only doPay can fail. Statistics calls turn their arguments
 * into string maps and record one named event each. bridgeCallFunc takes a function name and a
 * JSON string, and callFunc turns them into the same public calls on the UI thread. doPay reads
 * the publish company that doInit stores in SDKConfig's extras, so doInit has to run first for
 * that value to be filled.
 */
package com.brivania.platform.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.brivania.android.api.FYData;
import com.brivania.platform.base.bean.SDKDataInfo;
import com.brivania.platform.base.bean.SDKGameInfo;
import com.brivania.platform.base.bean.SDKInitInfo;
import com.brivania.platform.base.bean.SDKMissionInfo;
import com.brivania.platform.base.bean.SDKPayInfo;
import com.brivania.platform.base.bean.SDKUser;
import com.brivania.platform.base.bean.SDKUserCenterInfo;
import com.brivania.platform.base.config.SDKConfig;
import com.brivania.platform.base.helper.SDKJsonUtil;
import com.brivania.platform.base.listener.SDKBaseCallback;
import com.brivania.platform.help.FYSDKMetaDataUtils;
import com.brivania.platform.service.SDKResponse;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base layer under SDKAccount: reads the SDK settings, checks calls and reports each result
 * through the SDKBaseCallback on the calling thread. Statistics go to FYData.
 */
public class SDKBase {

    /**
     * Log tag for the pay check and for bridge errors.
     */
    private static final String TAG = "FYSDK";

    /**
     * Every lifecycle, account and pay result leaves this class only through this callback.
     */
    private SDKBaseCallback cb;

    /**
     * Set only through setDev.
     */
    private boolean isDev;

    /**
     * Only keeps cb: SDKAccount builds this before its container exists, so nothing is fired here.
     */
    public SDKBase(SDKBaseCallback cb) {
        this.cb = cb;
    }

    /**
     * A new object on each call, so a caller can add data to it without touching other responses;
     * it carries only the SUCCESS code.
     */
    private SDKResponse success() {
        SDKResponse resp = new SDKResponse();
        resp.setCode(SDKResponse.SUCCESS);
        return resp;
    }

    /**
     * A manifest meta-data value, "" when absent.
     */
    private String meta(Context context, String key) {
        String value = FYSDKMetaDataUtils.getStringMetaData(context, key);
        // Turning null into "" keeps null out of the SDKConfig values that doInit sets.
        return value == null ? "" : value;
    }

    /**
     * Each call overwrites the SDKConfig values, so a second init reloads the manifest. initInfo
     * is not read here and goes to the callback unchanged.
     */
    public void doInit(Activity activity, SDKInitInfo initInfo) {
        SDKConfig.FY_PLATFORM_APPID = meta(activity, "FY_PLATFORM_APPID");
        SDKConfig.FY_PLATFORM_APPKEY = meta(activity, "FY_PLATFORM_APPKEY");
        SDKConfig.FY_PLATFORM_NAME = meta(activity, "FY_PLATFORM_NAME");
        SDKConfig.FY_DATA_APPID = meta(activity, "FY_DATA_APPID");
        SDKConfig.FY_DATA_CHANNELID = meta(activity, "FY_DATA_CHANNELID");
        SDKConfig.FY_GAME_DEBUG = meta(activity, "FY_GAME_DEBUG");
        // The third-party ids and the publish company go into the extras map rather than into
        // named fields; doPay reads the publish company back from there.
        SDKConfig.setPlatformExtra("qqid", meta(activity, "qqid"));
        SDKConfig.setPlatformExtra("weiboid", meta(activity, "weiboid"));
        SDKConfig.setPlatformExtra("weixinid", meta(activity, "weixinid"));
        SDKConfig.setPlatformExtra("FY_PLATFORM_PUBLISH_COMPANY", meta(activity, "FY_PLATFORM_PUBLISH_COMPANY"));
        // Fires only after every setting is stored, so callback code can read SDKConfig.
        cb.initCallback(activity, initInfo, success());
    }

    /**
     * doLogin, doLogout, doSwitchAccount and the other plain do-calls below follow one pattern:
     * each answers its own callback at once with a fresh SUCCESS response.
     */
    public void doLogin(Activity activity) {
        cb.loginCallback(activity, success());
    }

    public void doLogout(Activity activity) {
        cb.logoutCallback(activity, success());
    }

    public void doSwitchAccount(Activity activity) {
        cb.switchAccountCallback(activity, success());
    }

    /**
     * The order id comes from the game's server and is required: without it the result is
     * PAY_FAILURE, which SDKAccount passes straight to the game.
     */
    public void doPay(Activity activity, SDKPayInfo payInfo) {
        // Built by hand instead of with success(), because the code depends on the order id.
        SDKResponse resp = new SDKResponse();
        String orderId = payInfo.getOrderId();
        // order_id is set before the check, so even a failed response names the order, or holds
        // null if there was none.
        resp.setData("order_id", orderId);
        // Null or "" means no order. For example, order_id "" gives PAY_FAILURE with only order_id
        // in the data; "A100" gives SUCCESS with amount, notify_uri and data added.
        if (orderId == null || orderId.equals("")) {
            Log.e(TAG, "doPay: order id is required");
            resp.setCode(SDKResponse.PAY_FAILURE);
        } else {
            resp.setCode(SDKResponse.SUCCESS);
            // amount and notify_uri are passed on as the strings the game gave.
            resp.setData("amount", payInfo.getAmount());
            resp.setData("notify_uri", payInfo.getNotifyUri());
            // The nested "data" object holds a single key, publish_company, taken from the
            // manifest value that doInit stored.
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put("publish_company", SDKConfig.getPlatformExtra("FY_PLATFORM_PUBLISH_COMPANY"));
            resp.setData("data", new JSONObject(data));
        }
        // The callback gets the original payInfo on success and on failure.
        cb.payCallback(activity, payInfo, resp);
    }

    public void doSetting(Activity activity, boolean show) {
        cb.settingCallback(activity, show, success());
    }

    public void doUserCenter(Activity activity) {
        cb.userCenterCallback(activity, success());
    }

    public void doUserCenterWithInfo(Activity activity, SDKUserCenterInfo userCenterInfo) {
        cb.doUserCenterWithInfoCallback(activity, userCenterInfo, success());
    }

    public void doAntiAddiction(Activity activity) {
        cb.antiAddictionCallback(activity, success());
    }

    /**
     * The map is passed unchanged; from the bridge it has the keys roleId, roleName, roleLevel,
     * serverId, serverName and roleTime.
     */
    public void doCollectInfo(Activity activity, HashMap data) {
        cb.collectInfoCallback(activity, data, success());
    }

    public void doExitGame(Activity activity) {
        cb.exitGameCallback(activity, success());
    }

    /**
     * Does nothing here and reports nothing.
     */
    public void doApplication(Context ctx) {
    }

    /*****生命周期******/

    public void onCreate(Activity activity) {
        // The lifecycle methods keep no state; each one forwards its event, with its activity and
        // arguments, to the matching callback as a SUCCESS response.
        cb.onCreateCallback(activity, success());
    }

    public void onStart(Activity activity) {
        cb.onStartCallback(activity, success());
    }

    public void onResumed(Activity activity) {
        cb.onResumedCallback(activity, success());
    }

    public void onPaused(Activity activity) {
        cb.onPausedCallback(activity, success());
    }

    public void onStop(Activity activity) {
        cb.onStopCallback(activity, success());
    }

    public void onDestroy(Activity activity) {
        cb.onDestroyCallback(activity, success());
    }

    /**
     * requestCode, resultCode and data reach the callback unchanged.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        cb.onActivityResultCallback(activity, requestCode, resultCode, data, success());
    }

    public void onNewIntent(Activity activity, Intent intent) {
        cb.onNewIntentCallback(activity, intent, success());
    }

    public void onRestart(Activity activity) {
        cb.onRestartCallback(activity, success());
    }

    /**
     * Last step of login: keeps the user's ids and reports the login with the session id as
     * token.
     */
    public void checkLogin(SDKResponse conInfo) {
        // The casts need String values: a value of another type under "uid" or "uuid" throws
        // ClassCastException before any state changes.
        String uid = (String) conInfo.getData("uid");
        String uuid = (String) conInfo.getData("uuid");
        // The ids are stored before the callback runs, so callback code already sees them in
        // SDKUser.
        SDKUser.getInstance().setUid(uid);
        SDKUser.getInstance().setUuid(uuid);

        SDKResponse resp = success();
        resp.setData("uuid", uuid);
        resp.setData("token", conInfo.getData("code"));
        resp.setData("platform", conInfo.getData("platform"));
        resp.setData("uid", uid);
        resp.setData("nickname", conInfo.getData("nickname"));
        resp.setData("username", conInfo.getData("username"));
        // There is no failure branch: checkLogin always reports success.
        cb.checkLoginCallback(resp);
    }

    /*****统计相关******/

    private HashMap<String, String> dataMap(SDKDataInfo dataInfo) {
        // Always the same four keys. An SDKDataInfo field that was never set is sent as "",
        // because the bean starts with "".
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("pid", dataInfo.getPid());
        map.put("sid", dataInfo.getSid());
        map.put("level", dataInfo.getLevel());
        map.put("pname", dataInfo.getPname());
        return map;
    }

    public void activate(Context ctx, SDKDataInfo dataInfo) {
        // Each statistics method differs only in its event name; the map comes from dataMap.
        FYData.getInstance().doRecordEvent("event_activate", dataMap(dataInfo));
    }

    public void enterGame(SDKDataInfo dataInfo) {
        FYData.getInstance().doRecordEvent("event_enter_game", dataMap(dataInfo));
    }

    public void createUser(SDKDataInfo dataInfo) {
        FYData.getInstance().doRecordEvent("event_create_user", dataMap(dataInfo));
    }

    public void createRole(SDKDataInfo dataInfo) {
        FYData.getInstance().doRecordEvent("event_create_role", dataMap(dataInfo));
    }

    public void updateRole(SDKDataInfo dataInfo) {
        FYData.getInstance().doRecordEvent("event_update_role", dataMap(dataInfo));
    }

    /**
     * The caller's map is passed on as it is, with no key check.
     */
    public void recordEvent(String event, HashMap<String, String> mapData) {
        FYData.getInstance().doRecordEvent(event, mapData);
    }

    public void logError(String errorName, String errorReason, String errorStack) {
        // The three error strings go under fixed keys, null values included.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("error_name", errorName);
        map.put("error_reason", errorReason);
        map.put("error_stack", errorStack);
        FYData.getInstance().doRecordEvent("event_error", map);
    }

    public void logIap(String currency, String productId, String itemNumber, String price) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("currency", currency);
        map.put("product_id", productId);
        map.put("item_number", itemNumber);
        map.put("price", price);
        FYData.getInstance().doRecordEvent("event_iap", map);
    }

    public void recordGame(SDKGameInfo gameInfo) {
        // recordGame and recordMission record only the event name, with an empty map.
        FYData.getInstance().doRecordEvent("event_game", new HashMap<String, String>());
    }

    public void recordMission(SDKMissionInfo missionInfo) {
        FYData.getInstance().doRecordEvent("event_mission", new HashMap<String, String>());
    }

    /**
     * A statistics event only; it is a separate call from doLogout and does not trigger
     * logoutCallback.
     */
    public void logout() {
        FYData.getInstance().doRecordEvent("event_logout", new HashMap<String, String>());
    }

    /**
     * The statistics device id; it needs an Activity (the only caller passes one), else "".
     */
    public String getDiviceId(Context ctx) {
        // Any other Context, such as an Application, gets "" rather than a call into FYData.
        if (ctx instanceof Activity) {
            return FYData.getInstance().getDeviceId((Activity) ctx);
        }
        return "";
    }

    /*****Unity桥接******/

    /**
     * Unity string bridge. Unity calls on its own thread, so the named call runs on the UI thread
     * and its result comes back through the callbacks; the String returned here is "" except for
     * "getDiviceId", which returns the id.
     */
    public String bridgeCallFunc(final Activity activity, final String funcName, final String json) {
        // Answered at once on the caller's thread, because this is the only call whose result is
        // the return value; json is not read.
        if ("getDiviceId".equals(funcName)) {
            return getDiviceId(activity);
        }
        // The call is queued, so bridgeCallFunc returns "" before the named function has run.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A JSONException from parsing, or from a missing SpecialParam in doPay, ends
                    // up here: the call is logged and dropped, and no callback fires.
                    callFunc(activity, funcName, SDKJsonUtil.stringToJson(json));
                } catch (JSONException e) {
                    Log.e(TAG, "bridgeCallFunc " + funcName + ": bad json " + json);
                }
            }
        });
        return "";
    }

    /**
     * org.json optString gives "" and optBoolean gives false for a missing key, so most missing
     * fields arrive as defaults rather than errors.
     */
    private void callFunc(Activity activity, String funcName, JSONObject obj) throws JSONException {
        switch (funcName) {
            case "doInit":
                SDKInitInfo initInfo = new SDKInitInfo();
                // Only game_version is taken from the payload for init.
                initInfo.setGameVersion(obj.optString("game_version"));
                doInit(activity, initInfo);
                break;
            case "doLogin":
                doLogin(activity);
                break;
            case "doLogout":
                doLogout(activity);
                break;
            case "doSwitchAccount":
                doSwitchAccount(activity);
                break;
            case "doUserCenter":
                doUserCenter(activity);
                break;
            case "doAntiAddiction":
                doAntiAddiction(activity);
                break;
            case "doExitGame":
                doExitGame(activity);
                break;
            case "doSetting":
                // A missing "show" counts as false.
                doSetting(activity, obj.optBoolean("show"));
                break;
            case "doPay":
                SDKPayInfo payInfo = new SDKPayInfo();
                payInfo.setUserId(obj.optString("user_id"));
                payInfo.setUsername(obj.optString("username"));
                payInfo.setRoleId(obj.optString("role_id"));
                payInfo.setRoleName(obj.optString("role_name"));
                payInfo.setRoleLevel(obj.optString("role_level"));
                payInfo.setServerId(obj.optString("server_id"));
                payInfo.setServerName(obj.optString("server_name"));
                payInfo.setProductId(obj.optString("product_id"));
                // SDKAccount copies product_name into SpecialParam.
                payInfo.setProductName(obj.getJSONObject("SpecialParam").optString("product_name"));
                payInfo.setAmount(obj.optString("amount"));
                // A missing order_id becomes "", so doPay reports PAY_FAILURE for it.
                payInfo.setOrderId(obj.optString("order_id"));
                payInfo.setNotifyUri(obj.optString("notify_uri"));
                payInfo.setExt(obj.optString("ext"));
                payInfo.setVipLevel(obj.optString("vip_level"));
                payInfo.setCoinType(obj.optString("coin_type"));
                doPay(activity, payInfo);
                break;
            case "activate":
                // The activity also serves as the Context that activate takes.
                activate(activity, dataInfo(obj));
                break;
            case "enterGame":
                enterGame(dataInfo(obj));
                break;
            case "createUser":
                createUser(dataInfo(obj));
                break;
            case "createRole":
                createRole(dataInfo(obj));
                break;
            case "updateRole":
                updateRole(dataInfo(obj));
                break;
            case "logout":
                logout();
                break;
            case "recordEvent":
                HashMap<String, String> eventData = new HashMap<String, String>();
                // optJSONObject gives null when "data" is missing or is not an object; the event
                // is then recorded with an empty map.
                JSONObject values = obj.optJSONObject("data");
                if (values != null) {
                    java.util.Iterator<String> keys = values.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // optString turns each value into text; for example {"level":5} gives
                        // "level" -> "5".
                        eventData.put(key, values.optString(key));
                    }
                }
                recordEvent(obj.optString("event"), eventData);
                break;
            case "logError":
                logError(obj.optString("error_name"), obj.optString("error_reason"), obj.optString("error_stack"));
                break;
            case "logIap":
                logIap(obj.optString("currency"), obj.optString("product_id"), obj.optString("item_number"), obj.optString("price"));
                break;
            case "recordGame":
                // recordGame and recordMission get new empty beans; the payload is not read for
                // them.
                recordGame(new SDKGameInfo());
                break;
            case "recordMission":
                recordMission(new SDKMissionInfo());
                break;
            case "doCollectInfo":
                // The snake_case JSON keys are renamed to camelCase; for example role_id becomes
                // roleId.
                HashMap<String, String> role = new HashMap<String, String>();
                role.put("roleId", obj.optString("role_id"));
                role.put("roleName", obj.optString("role_name"));
                role.put("roleLevel", obj.optString("role_level"));
                role.put("serverId", obj.optString("server_id"));
                role.put("serverName", obj.optString("server_name"));
                role.put("roleTime", obj.optString("role_time"));
                doCollectInfo(activity, role);
                break;
            case "doUserCenterWithInfo":
                SDKUserCenterInfo player = new SDKUserCenterInfo();
                player.setPlayerId(obj.optString("player_id"));
                player.setPlayerName(obj.optString("player_name"));
                player.setPlayerLevel(obj.optString("player_level"));
                player.setVipLevel(obj.optString("vip_level"));
                player.setServerId(obj.optString("server_id"));
                doUserCenterWithInfo(activity, player);
                break;
            default:
                // An unknown name is only logged; no callback fires.
                Log.e(TAG, "bridgeCallFunc: unknown function " + funcName);
        }
    }

    /**
     * Any missing key leaves that field as "".
     */
    private SDKDataInfo dataInfo(JSONObject obj) {
        SDKDataInfo dataInfo = new SDKDataInfo();
        dataInfo.setPid(obj.optString("pid"));
        dataInfo.setSid(obj.optString("sid"));
        dataInfo.setLevel(obj.optString("level"));
        dataInfo.setPname(obj.optString("pname"));
        return dataInfo;
    }

    /**
     * Stores the flag.
     */
    public void setDev(boolean isDev) {
        this.isDev = isDev;
    }
}
