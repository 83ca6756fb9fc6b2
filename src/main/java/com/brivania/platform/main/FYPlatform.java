/*
 * Acts as a single shared entry point to the SDK, and fyInit must run first. fyInit stores the
 * activity, copies the FYInitConfig values into FYConfig, registers the listener and reports
 * initFinish. Most later calls log and return when no activity is stored. Otherwise they open a
 * named native page through FYNativePageActivityManage, or the web pay page, picking the page from
 * the login, visitor and real-name flags in FYUserData and from the saved-user strings in
 * FYUserDataStorage. The toolbar object, its shown flag and its counter live in this one instance,
 * so every caller sees the same toolbar state.
 */
package com.brivania.platform.main;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.brivania.platform.callback.FYPlatformListener;
import com.brivania.platform.config.FYConfig;
import com.brivania.platform.control.FYListenerHolder;
import com.brivania.platform.control.FYNativePageActivityManage;
import com.brivania.platform.control.FYToolBarConfigHolder;
import com.brivania.platform.control.FYWebPageActivityManage;
import com.brivania.platform.help.FYLogUtils;
import com.brivania.platform.help.FYUserCenterInfo;
import com.brivania.platform.help.FYUserDataStorage;
import com.brivania.platform.model.FYInitConfig;
import com.brivania.platform.model.FYPayInfo;
import com.brivania.platform.model.FYUserData;
import com.brivania.platform.model.FYUsercentData;
import com.brivania.platform.model.FYWareWithData;
import com.brivania.platform.view.widget.BottomFloatContorl;
import com.brivania.platform.view.widget.FYToolBar;

import java.util.Map;

public class FYPlatform {

	private static FYPlatform instance;

	/**
	 * Builds the instance on the first call and returns that same object afterwards, so every
	 * method here works on one shared activity and toolbar.
	 */
	public static FYPlatform getInstance() {

		if (instance == null)
			instance = new FYPlatform();
		return instance;

	}

	/**
	 * Set only by fyInit; fyUserCenter(Activity) and bindUserVistor use their own parameter
	 * instead.
	 */
	private Activity activity;
	private BottomFloatContorl bottomFloatContorl;
	private SharedPreferences isHideToolBar;
	@SuppressWarnings("rawtypes")
	private Map toolconfigMap;
	/**
	 * fyInit resets it to 0, and hiding an existing toolbar sets it to 1.
	 */
	private int fyToolbarCount = 0;
	private boolean isCustomShow;
	private Context context;

	/**
	 * Starts true, becomes true again only when a new toolbar is built, and becomes false only
	 * when an existing toolbar is hidden.
	 */
	private Boolean ishowToolBar = true;

	public void fyInit(Activity activity, FYInitConfig fyInitConfig,
			final FYPlatformListener fyPlatformListener) {

		this.activity = activity;

		// Returning here skips storing the listener and never calls initFinish, so later calls
		// also find no activity and return.
		if (this.activity == null) {
			FYLogUtils.d("----" + "activity is null" + "----");
			return;
		}

		// Stored first because fyLogout later reaches the listener through FYListenerHolder.
		FYListenerHolder.getInstence().setListener(fyPlatformListener);
		FYConfig.getInstance(activity.getApplicationContext()).setPlatform(
				fyInitConfig.getPlatform());
		FYConfig.getInstance(activity.getApplicationContext()).setAppversion(
				fyInitConfig.getAppversion());
		FYConfig.getInstance(activity.getApplicationContext()).setAppId(
				fyInitConfig.getAppId());
		FYConfig.getInstance(activity.getApplicationContext()).setAppKey(
				fyInitConfig.getAppKey());
		FYConfig.getInstance(activity.getApplicationContext()).setChannelId(
				fyInitConfig.getChannelId());
		FYConfig.getInstance(activity.getApplicationContext()).setDeviceId(
				fyInitConfig.getDeviceId());
		FYConfig.getInstance(activity.getApplicationContext()).setOritation(
				fyInitConfig.getOrientation());
		// Loads the toolbar config that fyPay reads pay_identityauth from and FYPayInfo reads
		// welfare_switch from.
		FYToolBarConfigHolder.getInstance().initToolConfig(
				activity.getApplicationContext());
		FYConfig.getInstance(activity.getApplicationContext()).setIsRealName(
				true);
		FYConfig.getInstance(activity.getApplicationContext())
				.setUserLoginout(true);
		FYConfig.getInstance(activity.getApplicationContext()).setSub_channel_id(fyInitConfig.getSub_channel_id());
		FYConfig.getInstance(activity.getApplicationContext()).setQqappid(fyInitConfig.getQqAppId());
		FYConfig.getInstance(activity.getApplicationContext()).setWeixinappid(fyInitConfig.getWeixinAppId());
		FYConfig.getInstance(activity.getApplicationContext()).setWeiboappid(fyInitConfig.getWeiboAppId());
		this.setFyToolbarCount(0);
		// Called on the caller's thread before fyInit returns, so the listener sees init as
		// finished right away.
		fyPlatformListener.initFinish();
	}

	/**
	 * 登陆的方法，初始化成功之后调用
	 */
	public void fyLogin() {

		if (activity == null) {
			FYLogUtils.d("----" + "activity is null" + "----");
			return;
		}
		setRealNameType("login");

		// A non-empty string such as "a" opens FYFastLogin; null or "" falls through to
		// FYWelcomeView.
		String savedUsers = FYUserDataStorage.loadAutoLoginUsers(activity);
		if(savedUsers!=null&&!savedUsers.equals("")){

			FYNativePageActivityManage.getInstance().gotoFragment(activity,
					"FYFastLogin", null);

		}else {
			FYNativePageActivityManage.getInstance().gotoFragment(activity,
					"FYWelcomeView", null);
		}


	}

	/**
	 * 退出登录的方法，初始化成功之后调用
	 */
	public void fyLogout() {
		if (activity == null) {
			FYLogUtils.d("----" + "activity is null" + "----");
			return;
		}
		FYLogUtils.d("logout");
		// User data is cleared and the toolbar hidden before logoutFinish, so the listener sees a
		// logged-out state.
		FYUserData.getInstence().clear();
		FYConfig.getInstance(activity.getApplicationContext()).setIsRealName(
				true);
		fyToolbar(false);
		// The activity check above means fyInit got past its null check, so a listener was stored
		// by then.
		FYListenerHolder.getInstence().getListener().logoutFinish();
	}

	/**
	 * 切换账号的方法，初始化成功之后调用
	 */
	public void fySwitchAccount() {
		if (activity == null) {
			FYLogUtils.d("----" + "activity is null" + "----");
			return;
		}

		setRealNameType("login");
		fyToolbar(false);

		// Uses all saved users, not only the auto-login ones, to choose between the account list
		// and the welcome page.
		String savedUsers = FYUserDataStorage.loadAllUsers(activity);
		if (savedUsers != null && !savedUsers.equals("")) {
			FYNativePageActivityManage.getInstance().gotoFragment(activity,
					"FYSwitchAccount", null);
		} else {
			FYNativePageActivityManage.getInstance().gotoFragment(activity,
					"FYWelcomeView", null);
		}
	}

	public void fyUserSwitch() {
		if (activity == null) {
			FYLogUtils.d("----" + "activity is null" + "----");
			return;
		}
		setRealNameType("login");
		fyToolbar(false);

		// Opens FYWelcomeView whatever the saved users hold.
		FYUserDataStorage.loadAllUsers(activity);
		FYNativePageActivityManage.getInstance().gotoFragment(activity,
				"FYWelcomeView", null);
	}

	public void fyUserSwitch(String username) {
		if (activity == null) {
			FYLogUtils.d("----" + "activity is null" + "----");
			return;
		}
		setRealNameType("login");
		fyToolbar(false);

		FYUserDataStorage.loadAllUsers(activity);
		Log.e("FYSDK", "username:"+username);
		// The username is passed as an extra argument to the "MFYWelcomeView" page.
		FYNativePageActivityManage.getInstance().gotoFragment(activity,
				"MFYWelcomeView", null,username);

	}

	/**
	 * 用户中心的方法，初始化成功之后调用
	 */
	public void fyUserCenter() {
		if (activity == null) {
			FYLogUtils.d("----" + "activity is null" + "----");
			return;
		}
		// Logged in with isvisitor "0" opens the full user center, and any other visitor value
		// opens the visitor one. A logged-out user gets the account list if saved users exist, or
		// else the welcome page.
		if (FYUserData.getInstence().isLogin()) {
			// 用户中心
			if (FYUserData.getInstence().getIsvisitor().equals("0")) {
				FYNativePageActivityManage.getInstance().gotoFragment(activity,
						"FYUserCenter", null, true);
			} else {
				FYNativePageActivityManage.getInstance().gotoFragment(activity,
						"FYVistorUserCenter", null, true);
			}
		} else {
			// 切换账号
			String savedUsers = FYUserDataStorage.loadAllUsers(activity);
			if (savedUsers!=null&&!savedUsers.equals("")) {
				FYNativePageActivityManage.getInstance().gotoFragment(activity,
						"FYSwitchAccount", null);
			} else {
				FYNativePageActivityManage.getInstance().gotoFragment(activity,
						"FYWelcomeView", null);
			}
		}

	}

	/**
	 * 用户中心的方法，初始化成功之后调用
	 */
	public void fyUserCenter(FYUsercentData fyUsercentData) {
		if (activity == null) {
			FYLogUtils.d("----" + "activity is null" + "----");
			return;
		}
		// Player details are stored in FYUserCenterInfo before the page opens, so the page can
		// read them.
		FYUserCenterInfo.getInstance().setPlayer_level(
				fyUsercentData.getPlayerLevel());
		FYUserCenterInfo.getInstance().setVipvel(fyUsercentData.getVipLevel());
		FYUserCenterInfo.getInstance().setServer_id(
				fyUsercentData.getServerId());
		FYUserCenterInfo.getInstance().setPlayer_name(
				fyUsercentData.getPlayerName());
		FYUserCenterInfo.getInstance().setPlayer_id(
				fyUsercentData.getPlayerId());

		if (FYUserData.getInstence().isLogin()) {
			// 用户中心
			if (FYUserData.getInstence().getIsvisitor().equals("0")) {
				FYNativePageActivityManage.getInstance().gotoFragment(activity,
						"FYUserCenter", null, true);
			} else {
				FYNativePageActivityManage.getInstance().gotoFragment(activity,
						"FYVistorUserCenter", null, true);
			}

		} else {
			// 切换账号
			String savedUsers = FYUserDataStorage.loadAllUsers(activity);
			if (savedUsers!=null&&!savedUsers.equals("")) {
				FYNativePageActivityManage.getInstance().gotoFragment(
						activity, "FYSwitchAccount", null);
			} else {
				FYNativePageActivityManage.getInstance().gotoFragment(
						activity, "FYWelcomeView", null);
			}

		}

	}

	/**
	 * Non-null only while a toolbar is shown; hiding it drops the reference.
	 */
	FYToolBar fyToolBar = null;

	public void fyToolbar(boolean isShow) {
		if (activity == null) {
			FYLogUtils.d("----" + "activity is null" + "----");
			return;
		}
		if (isShow) {

			// Built lazily, so repeated show calls reuse one toolbar until it is hidden.
			if (fyToolBar == null) {
				FYLogUtils.d("----" + "activity is fytoolbar1" + "----");
				fyToolBar = new FYToolBar(activity);
				FYLogUtils.d("----" + "activity is fytoolbar2" + "----");
				ishowToolBar = true;

			}

			// The bottom float control gets show(false) before the toolbar is shown.
			BottomFloatContorl.getInstance(activity).show(false);
			fyToolBar.show();

		} else {

			if (fyToolBar != null) {
				fyToolBar.hide();
				fyToolbarCount = 1;
				FYLogUtils.d("----" + "activity is fytoolbars" + "----");
				ishowToolBar = false;

			}
			// Nulled even when nothing was shown, so the next show always builds a fresh
			// FYToolBar.
			fyToolBar = null;
		}

	}

	public void fyRemoveUsers() {
		if (activity == null) {
			FYLogUtils.d("----" + "activity is null" + "----");
			return;
		}

		FYUserDataStorage.removeAllUsers(activity);

	}

	/**
	 * True lets a user who is not verified go straight to the pay page; false sends that user to
	 * FYRename first.
	 */
	private Boolean isPayRealname = false;

	public void fyPay(FYPayInfo fyPayInfo) {
		Log.e("FYSDK", "pay1");
		if (activity == null) {
			FYLogUtils.d("----" + "activity is null" + "----");
			return;
		}
		// postString is reset to the text "null" at the start of each pay call.
		FYWareWithData.getInstence().setPostString("null");
		// With pay_identityauth 1, isPayRealname becomes false; with any other number, for example
		// 0, it becomes true.
		if (Integer.valueOf(FYToolBarConfigHolder.getInstance()
				.getPay_identityauth()) == 1) {
			if (Integer.valueOf(FYToolBarConfigHolder.getInstance()
					.getPay_identityauth()) == 1) {
				isPayRealname = false;
			} else {
				isPayRealname = true;
			}
		} else {
			isPayRealname = true;
		}

		// isRealName "1" always opens the pay page, and "0" depends on isPayRealname. Any other
		// value, such as "", opens nothing.
		if (FYUserData.getInstence().getIsRealName().equals("1")) {
			FYWebPageActivityManage.gotoPayPage(activity, fyPayInfo);

		} else if (FYUserData.getInstence().getIsRealName().equals("0")) {

			if (isPayRealname) {

				FYWebPageActivityManage.gotoPayPage(activity, fyPayInfo);

			} else if (!isPayRealname) {
				FYNativePageActivityManage.getInstance().gotoFragment(activity,
						"FYRename", null);
			}

		}

	}

	/**
	 * Uses the given activity rather than the stored one, so it does not depend on fyInit having
	 * stored one.
	 */
	public void fyUserCenter(Activity activity) {
		if (activity == null) {
			FYLogUtils.d("----" + "activity is null" + "----");
			return;
		}

		if (FYUserData.getInstence().isLogin()) {
			// 用户中心
			if (FYUserData.getInstence().getIsvisitor().equals("0")) {
				FYNativePageActivityManage.getInstance().gotoFragment(activity,
						"FYUserCenter", null, true);
			} else {
				FYNativePageActivityManage.getInstance().gotoFragment(activity,
						"FYVistorUserCenter", null, true);
			}

		} else {
			// 切换账号
			String savedUsers = FYUserDataStorage.loadAllUsers(activity);
			if (savedUsers!=null&&!savedUsers.equals("")) {
				FYNativePageActivityManage.getInstance().gotoFragment(activity,
						"FYSwitchAccount", null);
			} else {
				FYNativePageActivityManage.getInstance().gotoFragment(activity,
						"FYWelcomeView", null);
			}
		}

	}

	public Boolean isShowToolBar() {

		return ishowToolBar;
	}

	public boolean isCustomShow() {
		return isCustomShow;
	}

	public void setCustomShow(boolean isCustomShow) {
		this.isCustomShow = isCustomShow;
	}

	public int getFyToolbarCount() {
		return fyToolbarCount;
	}

	public void setFyToolbarCount(int fyToolbarCount) {
		this.fyToolbarCount = fyToolbarCount;
	}

	/**
	 * fyLogin, fySwitchAccount and both fyUserSwitch calls set it to "login"; only the setter
	 * changes it otherwise.
	 */
	private String RealNameType = "login";

	public String getRealNameType() {
		return RealNameType;
	}

	public void setRealNameType(String realNameType) {
		RealNameType = realNameType;
	}

	/**
	 * Has no null check; it opens FYVistorBindUser on the activity it is given.
	 */
	public void bindUserVistor(Activity mActivity) {
		FYNativePageActivityManage.getInstance().gotoFragment(mActivity,
				"FYVistorBindUser", null);

	}

}
