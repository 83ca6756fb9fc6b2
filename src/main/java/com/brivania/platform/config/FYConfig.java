/*
 * Singleton of the app, channel, device and login-provider settings that requests read;
 * FYBaseReq.getParameterStr builds its common parameters from appId, channelId, sub_channel_id,
 * deviceId and platform. There is one instance per process and setters overwrite in place, so a
 * later fyInit call changes the values for every request made after it.
 */
package com.brivania.platform.config;

import android.content.Context;

/**
 * The SDK settings in memory, one per process: set by FYPlatform.fyInit, read by every request.
 */
public class FYConfig {

	/**
	 * This class never resets it, so the settings last as long as the process.
	 */
	private static FYConfig instance;

	/**
	 * The one instance; the context is not used, so any value, null included, is accepted.
	 */
	public static FYConfig getInstance(Context context) {
		if (instance == null) {
			instance = new FYConfig();
		}
		return instance;
	}

	/**
	 * Starting at "" keeps early requests from sending the word null: before fyInit the common
	 * parameters read "app_id=&channel_id=...", while setAppId(null) would give "app_id=null"
	 * through string concatenation.
	 */
	private String appId = "";
	private String appKey = "";
	private String channelId = "";
	private String sub_channel_id = "";
	private String deviceId = "";
	private String platform = "";
	private String appversion = "";
	private String oritation = "";
	private String qqappid = "";
	private String weixinappid = "";
	private String weiboappid = "";
	/**
	 * Both flags are false until their setters run.
	 */
	private boolean userLoginout;
	private boolean isRealName;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getSub_channel_id() {
		return sub_channel_id;
	}

	public void setSub_channel_id(String sub_channel_id) {
		this.sub_channel_id = sub_channel_id;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public String getAppversion() {
		return appversion;
	}

	public void setAppversion(String appversion) {
		this.appversion = appversion;
	}

	public void setOritation(String oritation) {
		this.oritation = oritation;
	}

	public String getQqappid() {
		return qqappid;
	}

	public void setQqappid(String qqappid) {
		this.qqappid = qqappid;
	}

	public String getWeixinappid() {
		return weixinappid;
	}

	public void setWeixinappid(String weixinappid) {
		this.weixinappid = weixinappid;
	}

	public void setWeiboappid(String weiboappid) {
		this.weiboappid = weiboappid;
	}

	public void setUserLoginout(boolean userLoginout) {
		this.userLoginout = userLoginout;
	}

	public void setIsRealName(boolean isRealName) {
		this.isRealName = isRealName;
	}
}
