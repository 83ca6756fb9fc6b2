/*
 * Adapts the container's generic calls to FYPlatform. doInit builds the platform config from
 * SDKConfig and registers a listener that turns each platform event into an SDKResponse for the
 * SDKContainerCallback given to the constructor. The fyPlatform field is set only in doInit, so
 * doInit must run before doLogin, doLogout, doSwitchAccount, doPay or doSetting. doPay records the
 * order id that the pay callbacks send back. doCollectInfo stores role and zone values that
 * doUserCenter uses for one app id. Of the lifecycle methods, only onCreate does any work.
 */
package com.brivania.platform.replace;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.brivania.android.api.FYData;
import com.brivania.platform.SDKAccount;
import com.brivania.platform.base.bean.SDKInitInfo;
import com.brivania.platform.base.bean.SDKPayInfo;
import com.brivania.platform.base.bean.SDKUser;
import com.brivania.platform.base.bean.SDKUserCenterInfo;
import com.brivania.platform.base.config.SDKConfig;
import com.brivania.platform.base.listener.SDKContainerCallback;
import com.brivania.platform.callback.FYPlatformListener;
import com.brivania.platform.config.FYConfig;
import com.brivania.platform.main.FYPlatform;
import com.brivania.platform.model.FYInitConfig;
import com.brivania.platform.model.FYPayInfo;
import com.brivania.platform.model.FYUserData;
import com.brivania.platform.model.FYUserInfo;
import com.brivania.platform.model.FYUsercentData;
import com.brivania.platform.service.SDKResponse;
import com.brivania.platform.view.widget.FYToast;
import com.brivania.platform.view.widget.ShakeListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * stars SDK对容器的具体适配
 * 
 *
 */
public class SDKContainer {

	SDKResponse baseInfo;

	private ShakeListener listener;
	private FYPlatform fyPlatform = null;
	/**
	 * Holds the order id from the latest doPay, which every pay callback reports as order_id; it
	 * is empty until the first payment.
	 */
	private String lastOrderId = "";
	private Activity activity;
	private String roleId = "";
	private String roleName = "";
	/**
	 * Role and zone fields keep these defaults until doCollectInfo overwrites them.
	 */
	private String roleLevel = "1";
	private String zoneId = "";
	private String zone_name = "1";

	private SDKContainerCallback containerCallback;

	public SDKContainer(SDKContainerCallback containerCallback) {
		this.containerCallback = containerCallback;
	}

	public void doInit(Activity activity, SDKInitInfo initInfo, SDKResponse baseInfo) {
		// Kept in a field so the later do* methods can reach the same platform instance.
		fyPlatform = FYPlatform.getInstance();

		FYInitConfig fInitConfig = new FYInitConfig();
		fInitConfig.setAppId(SDKConfig.FY_PLATFORM_APPID);
		fInitConfig.setAppKey(SDKConfig.FY_PLATFORM_APPKEY);
		fInitConfig.setChannelId(SDKConfig.FY_DATA_CHANNELID);
		fInitConfig.setDeviceId(FYData.getInstance().getDeviceId(activity));
		// The orientation is always passed as "0".
		fInitConfig.setOrientation("0");
		fInitConfig.setPlatform(SDKConfig.FY_PLATFORM_NAME);
		// The QQ, Weibo and WeChat app ids come from the platform extras by key.
		fInitConfig.setQqAppId(SDKConfig.getPlatformExtra("qqid"));
		fInitConfig.setWeiboAppId(SDKConfig.getPlatformExtra("weiboid"));
		fInitConfig.setWeixinAppId(SDKConfig.getPlatformExtra("weixinid"));
		fInitConfig.setAppversion(initInfo.getGameVersion());

		fyPlatform.fyInit(activity, fInitConfig, new FYPlatformListener() {
			@Override
			public void paySuccess() {
				SDKResponse resp = new SDKResponse();
				resp.setCode(SDKResponse.SUCCESS);
				// This reports the id of the most recent doPay call, not an id delivered with the
				// event.
				resp.setData("order_id", lastOrderId);
				containerCallback.payCallback(resp);
			}

			@Override
			public void payFailure() {
				SDKResponse resp = new SDKResponse();
				resp.setData("order_id", lastOrderId);
				resp.setCode(SDKResponse.PAY_FAILURE);
				containerCallback.payCallback(resp);
			}

			@Override
			public void payCancel() {
				SDKResponse resp = new SDKResponse();
				resp.setData("order_id", lastOrderId);
				resp.setCode(SDKResponse.PAY_CANCEL);
				containerCallback.payCallback(resp);
			}

			@Override
			public void logoutFinish() {
				SDKResponse resp = new SDKResponse();
				resp.setCode(SDKResponse.SUCCESS);
				containerCallback.logoutCallback(resp);
			}

			@Override
			public void loginSuccess(FYUserInfo userinfo) {

				// Only when the data app id equals this fixed value, a login event with step 22 is
				// recorded before the result is forwarded.
				if (SDKConfig.FY_DATA_APPID.equals("10010")) {

					Map<String, String> mStringMap = new HashMap<String, String>();
					mStringMap.put("step", "22");
					FYData.getInstance().doRecordEvent("event_login", mStringMap);
				}
				JSONObject obj = new JSONObject();
				try {
					obj.put("benefits", "1");
					obj.put("customer", "1");
					obj.put("questionnaire", "1");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				SDKResponse resp = new SDKResponse();
				// The session id is sent under the key "code", and the uuid appears both as uuid
				// and as param_ext.
				resp.setData("code", userinfo.getSessionid());
				resp.setData("uid", userinfo.getUid());
				resp.setData("uuid", userinfo.getUuid());
				resp.setData("platform", SDKConfig.FY_PLATFORM_NAME);
				resp.setData("nickname", userinfo.getNickname());
				resp.setData("username", userinfo.getUsername());
				resp.setData("param_ext", userinfo.getUuid());
				resp.setCode(SDKResponse.SUCCESS);
				containerCallback.loginCallback(resp);
			}

			@Override
			public void loginFailure() {
				// Failures record the same step-22 event as successes, so the event alone does not
				// tell the two apart.
				if (SDKConfig.FY_DATA_APPID.equals("10010")) {
					Map<String, String> mStringMap = new HashMap<String, String>();
					mStringMap.put("step", "22");
					FYData.getInstance().doRecordEvent("event_login", mStringMap);
				}
				SDKResponse resp = new SDKResponse();
				resp.setCode(SDKResponse.LOGIN_FAILURE);
				containerCallback.loginCallback(resp);
			}

			@Override
			public void loginCancel() {
				SDKResponse resp = new SDKResponse();
				resp.setCode(SDKResponse.LOGIN_CANCEL);
				containerCallback.loginCallback(resp);
			}

			@Override
			public void initFinish() {
				SDKResponse resp = new SDKResponse();
				resp.setCode(SDKResponse.SUCCESS);
				containerCallback.initCallback(resp);
			}
		});
	}

	/**
	 * Static, so the two-second window is shared by every instance; it starts at 0.
	 */
	private static long lastClickTime;

	/**
	 * 是否为2秒内的重复点击
	 */
	public static boolean isFastClick() {
		boolean flag = true;

		long currentClickTime = System.currentTimeMillis();

		// Example: a call at time T after a long gap is accepted and stored. A call at T+1500 is
		// rejected and leaves lastClickTime unchanged, and a call at T+2500 is accepted again. The
		// window therefore runs from the last accepted call. Two calls in the same millisecond
		// give a difference of 0, so the second one is accepted too.
		if ((currentClickTime - lastClickTime) > 0 && (currentClickTime - lastClickTime) < 2000) {
			flag = true;
		} else {
			lastClickTime = currentClickTime;
			flag = false;
		}

		return flag;
	}

	public void doLogin(Activity activity, SDKResponse baseInfo) {
		// Calls rejected as repeats within two seconds do nothing at all.
		if (!isFastClick()) {
			// In debug builds a toast is shown on every accepted login.
			if (SDKConfig.FY_GAME_DEBUG.equals("1")) {
				FYToast.show(activity, "调试中!正式版请使用打包工具");
			}

			// new Handler() binds to the calling thread's Looper, so this must run on a thread
			// that has one. The login itself starts 2400 ms later.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					fyPlatform.fyLogin();
				}
			}, 2400);

		}
	}

	public void doLogout(Activity activity, SDKResponse baseInfo) {

		fyPlatform.fyLogout();
	}

	public void doSwitchAccount(Activity activity, SDKResponse baseInfo) {
		Log.e("FYSDK", "SDK调用切换账号");
		fyPlatform.fySwitchAccount();
	}

	public void doPay(Activity activity, SDKPayInfo payInfo, SDKResponse baseInfo) {
		// baseInfo must provide order_id and notify_uri, plus a JSONObject under data that is
		// dereferenced here.
		String orderId = (String) baseInfo.getData("order_id");
		String notifyUrl = (String) baseInfo.getData("notify_uri");
		@SuppressWarnings("unused")
		String publish_company = ((JSONObject) baseInfo.getData("data")).optString("publish_company");

		// Stored before fyPay so the pay callbacks can report this order.
		lastOrderId = orderId;
		FYPayInfo fyPayInfo = new FYPayInfo();
		fyPayInfo.setAppid(SDKConfig.FY_PLATFORM_APPID);
		fyPayInfo.setAmount(payInfo.getAmount());
		// The uuid and platform user id come from SDKUser, while setUid below takes the uid from
		// FYUserData.
		fyPayInfo.setUuid(SDKUser.getInstance().getUuid());
		fyPayInfo.setCallbackExt(payInfo.getExt());
		fyPayInfo.setCoinType(payInfo.getCoinType());
		fyPayInfo.setCallbackUri(notifyUrl);
		fyPayInfo.setChannelid(SDKConfig.FY_DATA_CHANNELID);
		fyPayInfo.setDeviceid(SDKAccount.getInstance().getDiviceId(activity));
		fyPayInfo.setOid(orderId);
		fyPayInfo.setPlatformUserid(SDKUser.getInstance().getUid());
		fyPayInfo.setRid(payInfo.getRoleId());
		fyPayInfo.setRname(payInfo.getRoleName());
		fyPayInfo.setPublish_company(SDKConfig.getPlatformExtra("FY_PLATFORM_PUBLISH_COMPANY"));
		fyPayInfo.setUid(FYUserData.getInstence().getUid());
		fyPayInfo.setVipLevel(payInfo.getVipLevel());
		fyPayInfo.setZid(payInfo.getServerId());
		fyPayInfo.setZname(payInfo.getServerName());
		fyPayInfo.setLevel(payInfo.getRoleLevel());
		fyPayInfo.setPid(payInfo.getProductId());
		fyPayInfo.setPlatform(SDKConfig.FY_PLATFORM_NAME);
		fyPayInfo.setProduct_name(payInfo.getProductName());
		fyPayInfo.setCallbackExt(payInfo.getExt());
		fyPayInfo.setSubchild(FYConfig.getInstance(activity).getSub_channel_id());

		fyPlatform.fyPay(fyPayInfo);

	}

	public void doSetting(Activity activity, boolean visable, SDKResponse baseInfo) {
		// The toolbar is shown only when a visible toolbar is requested and the platform's
		// isCustomShow is true; every other case hides it.
		if (visable && FYPlatform.getInstance().isCustomShow()) {
			Log.d("FYSDK", "isvisable" + visable);
			fyPlatform.fyToolbar(true);
		} else {
			fyPlatform.fyToolbar(false);
		}

	}

	public void doUserCenter(Activity activity, SDKResponse baseInfo) {
		if (activity != null) {
			// For this one app id, the role data stored by doCollectInfo is sent with VIP level
			// "0". zone_name, the server name, is used as the server id, and the defaults apply if
			// doCollectInfo never ran.
			if (SDKConfig.FY_PLATFORM_APPID.equals("20023")) {
				FYUsercentData playerinfo = new FYUsercentData();
				playerinfo.setPlayerId(roleId);
				playerinfo.setPlayerLevel(roleLevel);
				playerinfo.setPlayerName(roleName);
				playerinfo.setVipLevel("0");
				playerinfo.setServerId(zone_name);
				Log.e("FYSDK",
						"roleId=" + roleId + "roleLevel=" + roleLevel + "roleName=" + roleName + "zname" + zone_name);
				FYPlatform.getInstance().fyUserCenter(playerinfo);
			} else {
				FYPlatform.getInstance().fyUserCenter(activity);
			}
		}

	}

	public void doUserCenterWithInfo(Activity activity, SDKUserCenterInfo userCenterInfo, SDKResponse baseInfo) {

		// Uses the caller's values directly rather than the stored role fields.
		FYUsercentData playerinfo = new FYUsercentData();
		playerinfo.setPlayerId(userCenterInfo.getPlayerId());
		playerinfo.setPlayerLevel(userCenterInfo.getPlayerLevel());
		playerinfo.setPlayerName(userCenterInfo.getPlayerName());
		playerinfo.setVipLevel(userCenterInfo.getVipLevel());
		playerinfo.setServerId(userCenterInfo.getServerId());
		FYPlatform.getInstance().fyUserCenter(playerinfo);

	}

	public void doAntiAddiction(Activity activity, SDKResponse baseInfo) {

	}

	@SuppressWarnings("unused")
	public void doCollectInfo(Activity activity, HashMap info, SDKResponse baseInfo) {
		// Every value is cast to String, so the map must hold strings under these keys.
		roleId = (String) info.get("roleId");
		roleName = (String) info.get("roleName");
		roleLevel = (String) info.get("roleLevel");
		// An empty level becomes "1", so parseLong yields 1. A non-numeric level makes parseLong
		// throw before the zone fields are stored.
		if (roleLevel.equals("")) {
			roleLevel = "1";
		}
		Long level = Long.parseLong(roleLevel);
		zoneId = (String) info.get("serverId");
		zone_name = (String) info.get("serverName");
		String rolecTime = (String) info.get("roleTime");
		// An empty roleTime is replaced by the current time in milliseconds.
		if (rolecTime.equals(""))
			rolecTime = String.valueOf(System.currentTimeMillis());

	}

	public void doExitGame(Activity activity, SDKResponse baseInfo) {

		// Exit always reports FAILURE to the callback and never calls the platform.
		SDKResponse resp = new SDKResponse();
		resp.setCode(SDKResponse.FAILURE);
		containerCallback.exitGameCallback(resp);
	}

	/*************************** 生命周期部分 ***************************/

	public void onCreate(Activity activity, SDKResponse baseInfo) {
		// The activity is kept, and baseInfo is passed on unchanged.
		this.activity = activity;
		containerCallback.onCreateCallback(baseInfo);
	}

	@SuppressWarnings("unused")
	public void onStart(Activity activity, SDKResponse baseInfo) {
	}

	@SuppressWarnings("unused")
	public void onResumed(Activity activity, SDKResponse baseInfo) {
	}

	@SuppressWarnings("unused")
	public void onPaused(Activity activity, SDKResponse baseInfo) {
	}

	@SuppressWarnings("unused")
	public void onStop(Activity activity, SDKResponse baseInfo) {
	}

	@SuppressLint("NewApi")
	public void onDestroy(Activity activity, SDKResponse baseInfo) {
	}

	@SuppressWarnings("unused")
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data,
			SDKResponse baseInfo) {

	}

	public void onNewIntent(Activity activity, Intent intent, SDKResponse baseInfo) {

	}

	public void onRestart(Activity activity, SDKResponse baseInfo) {

	}
}
