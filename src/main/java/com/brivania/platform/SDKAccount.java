/*
 * Acts as the single entry point that passes game calls through two layers and reports results
 * back to one listener. Each public call goes to base, which is built with baseCallback; its
 * methods pass each result and the original arguments on to container. Container is built with
 * containerCallback, whose methods pass selected results to listener. Login makes a round trip: a
 * successful container login goes back to base.checkLogin, and only the result that arrives at
 * checkLoginCallback reaches listener. doInit or bridgeDoInit must run first to set listener,
 * because until then every result meant for it is dropped.
 */
package com.brivania.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.brivania.platform.base.SDKBase;
import com.brivania.platform.base.bean.SDKDataInfo;
import com.brivania.platform.base.bean.SDKGameInfo;
import com.brivania.platform.base.bean.SDKInitInfo;
import com.brivania.platform.base.bean.SDKMissionInfo;
import com.brivania.platform.base.bean.SDKPayInfo;
import com.brivania.platform.base.bean.SDKUserCenterInfo;
import com.brivania.platform.base.helper.SDKJsonUtil;
import com.brivania.platform.base.listener.SDKBaseCallback;
import com.brivania.platform.base.listener.SDKBridgeCallback;
import com.brivania.platform.base.listener.SDKContainerCallback;
import com.brivania.platform.base.listener.SDKListener;
import com.brivania.platform.replace.SDKContainer;
import com.brivania.platform.service.SDKResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKAccount {

    /**
     * Volatile, so a thread that sees a non-null value in the unlocked first check also sees a
     * fully constructed object.
     */
    private static volatile SDKAccount instance;

    /**
     * Double-checked locking: the lock is taken only while instance is still null, and the second
     * check inside it stops two racing threads from each creating an instance.
     */
    public static SDKAccount getInstance() {
        if (instance == null) {
            synchronized (SDKAccount.class) {
                if (instance == null) {
                    instance = new SDKAccount();
                }
            }
        }
        return instance;
    }

    private SDKAccount() {

    }

    /**
     * Defaults to false. It only changes through setDev, which also pushes the value into base.
     */
    private boolean isDev;

    /**
     * Set by doInit or replaced by bridgeDoInit, and the last of these calls wins. Every use is
     * null-checked, so results that arrive before either call are silently discarded.
     */
    private SDKListener listener;

    /**
     * Receives results from base and, for almost every operation, forwards them with the same
     * activity and arguments to the matching container method. The second stage of each operation
     * therefore runs only after base has reported back.
     */
    private SDKBaseCallback baseCallback = new SDKBaseCallback() {
        @Override
        public void initCallback(Activity activity, SDKInitInfo initInfo, SDKResponse baseInfo) {
            // Reads the container field at call time. It is assigned during construction, after
            // this object is built, so it is in place once construction has finished.
            container.doInit(activity, initInfo, baseInfo);
        }

        @Override
        public void loginCallback(Activity activity, SDKResponse baseInfo) {
            container.doLogin(activity, baseInfo);
        }

        @Override
        public void logoutCallback(Activity activity, SDKResponse baseInfo) {
            container.doLogout(activity, baseInfo);
        }

        @Override
        public void switchAccountCallback(Activity activity, SDKResponse baseInfo) {
            container.doSwitchAccount(activity, baseInfo);
        }

        @Override
        public void payCallback(Activity activity, SDKPayInfo payInfo, SDKResponse baseInfo) {
            // Only a successful base result continues to container.doPay. A failure skips the
            // container and goes straight to listener, so the caller receives exactly one pay
            // result either way.
            if (baseInfo.getCode() == SDKResponse.SUCCESS) {
                container.doPay(activity, payInfo, baseInfo);
            } else {
                if (listener != null) {
                    listener.payCallback(baseInfo);
                }
            }
        }

        @Override
        public void settingCallback(Activity activity, boolean isLand, SDKResponse baseInfo) {
            container.doSetting(activity, isLand, baseInfo);
        }

        @Override
        public void userCenterCallback(Activity activity, SDKResponse baseInfo) {
            container.doUserCenter(activity, baseInfo);
        }

        @Override
        public void antiAddictionCallback(Activity activity, SDKResponse baseInfo) {
            container.doAntiAddiction(activity, baseInfo);
        }

        @Override
        public void collectInfoCallback(Activity activity, HashMap data, SDKResponse baseInfo) {
            container.doCollectInfo(activity, data, baseInfo);
        }

        @Override
        public void exitGameCallback(Activity activity, SDKResponse baseInfo) {
            container.doExitGame(activity, baseInfo);
        }

        @Override
        public void onCreateCallback(Activity activity, SDKResponse baseInfo) {
            container.onCreate(activity, baseInfo);
        }

        @Override
        public void onStartCallback(Activity activity, SDKResponse baseInfo) {
            container.onStart(activity, baseInfo);
        }

        @Override
        public void onResumedCallback(Activity activity, SDKResponse baseInfo) {
            container.onResumed(activity, baseInfo);
        }

        @Override
        public void onPausedCallback(Activity activity, SDKResponse baseInfo) {
            container.onPaused(activity, baseInfo);
        }

        @Override
        public void onStopCallback(Activity activity, SDKResponse baseInfo) {
            container.onStop(activity, baseInfo);
        }

        @Override
        public void onDestroyCallback(Activity activity, SDKResponse baseInfo) {
            container.onDestroy(activity, baseInfo);
        }

        @Override
        public void onActivityResultCallback(Activity activity, int requestCode, int resultCode, Intent data, SDKResponse baseInfo) {
            container.onActivityResult(activity, requestCode, resultCode, data, baseInfo);
        }

        @Override
        public void onNewIntentCallback(Activity activity, Intent intent, SDKResponse baseInfo) {
            container.onNewIntent(activity, intent, baseInfo);
        }

        @Override
        public void onRestartCallback(Activity activity, SDKResponse baseInfo) {
            container.onRestart(activity, baseInfo);
        }

        @Override
        public void doUserCenterWithInfoCallback(Activity activity, SDKUserCenterInfo userCenterInfo, SDKResponse baseInfo) {
            container.doUserCenterWithInfo(activity, userCenterInfo, baseInfo);
        }

        //无需外提供的回调方法
        @Override
        public void checkLoginCallback(SDKResponse baseInfo) {
            // Final step of login. It arrives after containerCallback.loginCallback has handed a
            // successful container login to base.checkLogin, so listener receives a successful
            // login only once base has checked it.
            if (listener != null) {
                listener.loginCallback(baseInfo);
            }
        }
    };

    /**
     * Receives container results and decides which ones reach listener. Lifecycle, setting,
     * user-center, switch-account and collect-info results stop here, while init, logout, pay,
     * anti-addiction, exit and check-charge results are forwarded.
     */
    private SDKContainerCallback containerCallback = new SDKContainerCallback() {
        @Override
        public void initCallback(SDKResponse conInfo) {
            if (listener != null) {
                listener.initCallback(conInfo);
            }
        }

        @Override
        public void loginCallback(SDKResponse conInfo) {
            // A successful container login is not reported yet. It goes back to base for checking,
            // and the final answer comes through baseCallback.checkLoginCallback. A failed login
            // is reported at once.
            if (conInfo.getCode() == SDKResponse.SUCCESS) {
                base.checkLogin(conInfo);
            } else {
                if (listener != null) {
                    listener.loginCallback(conInfo);
                }
            }
        }

        @Override
        public void logoutCallback(SDKResponse conInfo) {
            if (listener != null) {
                listener.logoutCallback(conInfo);
            }
        }

        @Override
        public void switchAccountCallback(SDKResponse conInfo) {
            // 无需向外回调
        }

        @Override
        public void payCallback(SDKResponse conInfo) {
            if (listener != null) {
                listener.payCallback(conInfo);
            }
        }

        @Override
        public void settingCallback(SDKResponse conInfo) {
            // 无需向外回调
        }

        @Override
        public void userCenterCallback(SDKResponse conInfo) {
            // 无需向外回调
        }

        @Override
        public void antiAddictionCallback(SDKResponse conInfo) {
            if (listener != null) {
                listener.antiAddictionCallback(conInfo);
            }
        }

        @Override
        public void collectInfoCallback(SDKResponse conInfo) {
            // 无需向外回调
        }

        @Override
        public void exitGameCallback(SDKResponse conInfo) {
            if (listener != null) {
                listener.exitGameCallback(conInfo);
            }
        }

        @Override
        public void onCreateCallback(SDKResponse conInfo) {
            // 无需向外回调
        }

        @Override
        public void onStartCallback(SDKResponse conInfo) {
            // 无需向外回调
        }

        @Override
        public void onResumedCallback(SDKResponse conInfo) {
            // 无需向外回调
        }

        @Override
        public void onPausedCallback(SDKResponse conInfo) {
            // 无需向外回调
        }

        @Override
        public void onStopCallback(SDKResponse conInfo) {
            // 无需向外回调
        }

        @Override
        public void onDestroyCallback(SDKResponse conInfo) {
            // 无需向外回调
        }

        @Override
        public void onActivityResultCallback(SDKResponse conInfo) {
            // 无需向外回调
        }

        @Override
        public void onNewIntentCallback(SDKResponse conInfo) {
            // 无需向外回调
        }

        @Override
        public void onRestartCallback(SDKResponse conInfo) {
            // 无需向外回调
        }

        @Override
        public void checkChargeCallback(SDKResponse conInfo) {
            if (listener != null) {
                listener.checkChargeCallback(conInfo);
            }
        }

        @Override
        public void userCenterWithInfo(SDKResponse conInfo) {
            // 无需向外回调
        }
    };

    /**
     * Field initializers run in textual order, so both callback objects already exist when they
     * are passed here. Declaring these two lines above the callbacks would hand null to both
     * constructors.
     */
    private SDKBase base = new SDKBase(baseCallback);
    private SDKContainer container = new SDKContainer(containerCallback);

    /**
     * Stores the listener before starting base initialization, so the init result, which travels
     * through base, container and containerCallback, has somewhere to go.
     */
    public void doInit(Activity activity, SDKInitInfo initInfo, SDKListener listener) {
        this.listener = listener;
        base.doInit(activity, initInfo);
    }

    public void doLogin(Activity activity) {
        base.doLogin(activity);
    }

    public void doLogout(Activity activity) {
        base.doLogout(activity);
    }

    public void doSwitchAccount(Activity activity) {
        base.doSwitchAccount(activity);
    }

    /**
     * Pay runs in two stages. Base handles it first, then baseCallback.payCallback passes a
     * successful result to container.doPay, and containerCallback.payCallback finally reports to
     * listener.
     */
    public void doPay(Activity activity, SDKPayInfo payInfo) {
        base.doPay(activity, payInfo);
    }

    public void doSetting(Activity activity, boolean isLand) {
        base.doSetting(activity, isLand);
    }

    public void doUserCenter(Activity activity) {
        base.doUserCenter(activity);
    }

    public void doUserCenterWithInfo(Activity activity, SDKUserCenterInfo userCenterInfo) {
        base.doUserCenterWithInfo(activity, userCenterInfo);
    }

    public void doAntiAddiction(Activity activity) {
        base.doAntiAddiction(activity);
    }

    public void doCollectInfo(Activity activity, HashMap data) {
        base.doCollectInfo(activity, data);
    }

    public void doExitGame(Activity activity) {
        base.doExitGame(activity);
    }

    public void doApplication(Context ctx) {
        base.doApplication(ctx);
    }

    /**
     * Each lifecycle method starts in base and continues through baseCallback to the container
     * method of the same name. containerCallback drops their results, so nothing reaches listener.
     */
    public void onCreate(Activity activity) {
        base.onCreate(activity);
    }

    public void onStart(Activity activity) {
        base.onStart(activity);
    }

    public void onResumed(Activity activity) {
        base.onResumed(activity);
    }

    public void onPaused(Activity activity) {
        base.onPaused(activity);
    }

    public void onStop(Activity activity) {
        base.onStop(activity);
    }

    public void onDestroy(Activity activity) {
        base.onDestroy(activity);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        base.onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        base.onNewIntent(activity, intent);
    }

    public void onRestart(Activity activity) {
        base.onRestart(activity);
    }

    /*****统计相关******/

    public void activate(Context ctx, SDKDataInfo dataInfo) {
        base.activate(ctx, dataInfo);
    }

    public void enterGame(SDKDataInfo dataInfo) {
        base.enterGame(dataInfo);
    }

    public void createUser(SDKDataInfo dataInfo) {
        base.createUser(dataInfo);
    }

    public void createRole(SDKDataInfo dataInfo) {
        base.createRole(dataInfo);
    }

    /**
     * @see #updateRole(SDKDataInfo)
     */
    @Deprecated
    public void updateRole(String level) {
        // Builds a data object carrying only the level, with pname set to the empty string, and
        // every other field left at whatever SDKDataInfo's constructor gives. It then takes the
        // same base path as the overload that accepts a full SDKDataInfo.
        SDKDataInfo dataInfo = new SDKDataInfo();
        dataInfo.setLevel(level);
        dataInfo.setPname("");
        base.updateRole(dataInfo);
    }

    public void updateRole(SDKDataInfo dataInfo) {
        base.updateRole(dataInfo);
    }

    public void recordEvent(String event, HashMap<String, String> mapData) {
        base.recordEvent(event, mapData);
    }

    public void logError(String errorName, String errorReason, String errorStack) {
        base.logError(errorName, errorReason, errorStack);
    }

    public void logIap(String currency, String productId, String itemNumber, String price) {
        base.logIap(currency, productId, itemNumber, price);
    }

    public String getDiviceId(Context ctx) {
        return base.getDiviceId(ctx);
    }

    public void recordGame(SDKGameInfo gameInfo) {
        base.recordGame(gameInfo);
    }

    public void recordMission(SDKMissionInfo missionInfo) {
        base.recordMission(missionInfo);
    }

    public void logout() {
        base.logout();
    }

    public void bridgeDoInit(Activity activity, String InitJsonObjectString, SDKBridgeCallback bridgeCallback) {
        // Replaces any listener set by doInit with one that turns each result into a named event,
        // such as "PayCallback", plus the response's formatString text. The bridgeCallback
        // parameter is captured by these methods and used for every later result.
        listener = new SDKListener() {
            public void initCallback(SDKResponse resp) {
                bridgeCallback.callback("InitCallback", resp.formatString());
            }

            public void loginCallback(SDKResponse loginInfo) {
                bridgeCallback.callback("LoginCallback", loginInfo.formatString());
            }

            public void logoutCallback(SDKResponse logoutInfo) {
                bridgeCallback.callback("LogoutCallback", logoutInfo.formatString());
            }

            public void payCallback(SDKResponse payInfo) {
                bridgeCallback.callback("PayCallback", payInfo.formatString());
            }

            @Override
            public void pausePageCallback(SDKResponse baseInfo) {
                bridgeCallback.callback("PausePageCallback", baseInfo.formatString());
            }


            @Override
            public void exitGameCallback(SDKResponse exitInfo) {
                bridgeCallback.callback("ExitGameCallback", exitInfo.formatString());
            }

            @Override
            public void antiAddictionCallback(SDKResponse antiInfo) {
                bridgeCallback.callback("AntiAddictionCallback", antiInfo.formatString());
            }

            @Override
            public void checkChargeCallback(SDKResponse payInfo) {
                bridgeCallback.callback("CheckChargeCallback", payInfo.formatString());
            }
        };
        // Starts initialization through the bridge path with the raw JSON string. The string is
        // not parsed here, and the value returned by base.bridgeCallFunc is ignored.
        base.bridgeCallFunc(activity, "doInit", InitJsonObjectString);
    }

    public String bridgeCallFunc(Activity activity, String funcName, String parameterString) {
        // Only "doPay" is rewritten: product_name is copied into a nested SpecialParam object
        // before the call goes on. For example, {"product_name":"Gem","amount":"6"} becomes
        // {"product_name":"Gem","amount":"6","SpecialParam":{"product_name":"Gem"}}. All other
        // function names pass through unchanged.
        if ("doPay".equals(funcName)) {
            try {
                JSONObject jsonObject = SDKJsonUtil.stringToJson(parameterString);
                Map<String, Object> specialParam = new HashMap<>();
                // A missing product_name becomes the empty string, so SpecialParam is always added
                // once parsing succeeds.
                specialParam.put("product_name", jsonObject.optString("product_name", ""));
                JSONObject specialObj = new JSONObject(specialParam);
                jsonObject.put("SpecialParam", specialObj);
                // parameterString is reassigned only after every step has succeeded. If a
                // JSONException is thrown earlier, the stack trace is printed and the original
                // string goes to base unchanged.
                parameterString = SDKJsonUtil.JsonToString(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return base.bridgeCallFunc(activity, funcName, parameterString);
    }

    /**
     * Returns this class's own copy of the flag, set only through setDev. It does not read
     * anything back from base.
     */
    public boolean isDev() {
        return isDev;
    }

    /**
     * Keeps the local copy and base in step, so isDev matches the value that base was last given
     * through this method.
     */
    public void setDev(boolean isDev) {
        this.isDev = isDev;
        base.setDev(isDev);
    }

}
